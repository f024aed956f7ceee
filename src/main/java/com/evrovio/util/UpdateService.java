/*
 * Downloads the new app package in the background while a custom notification shows its progress.
 * onStartCommand names the target file after the app_name extra, posts the progress notification,
 * then starts an asynchronous GET. The GET's callbacks keep updating that same notification. On
 * success the bytes are written to the file and the notification becomes a tap-to-install entry;
 * on failure it reports the failed download. Each callback path ends by stopping the service.
 */
package com.evrovio.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.zenbelix.activity.R;
import com.evrovio.config.DdgzSetConfig;
import com.evrovio.http.AsyncHttpClient;
import com.evrovio.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

/**
 * 下载新版本：通知栏显示进度，下载完成后点击通知安装
 */
public class UpdateService extends Service {

	/**
	 * The progress, finished and failed notifications all share this id, so each replaces the
	 * previous one instead of stacking.
	 */
	private static final int NOTIFICATION_ID = 1;

	private String app_name;
	private File updateFile;
	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;
	private RemoteViews mRemoteViews;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The starting intent must carry app_name, which names both the saved file and the
		// notification texts.
		app_name = intent.getStringExtra("app_name");
		// 下载到 外部缓存目录/ddgzapk/应用名.apk
		File updateDir = new File(getExternalCacheDir(), DdgzSetConfig.APP_PHONEURL);
		// mkdirs does nothing when the folder already exists, so repeated downloads reuse it.
		updateDir.mkdirs();
		updateFile = new File(updateDir, app_name + ".apk");

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_item);
		mRemoteViews.setImageViewResource(R.id.notificationImage, R.drawable.ic_launcher);
		mRemoteViews.setTextViewText(R.id.notificationTitle, app_name + "正在下载");
		mRemoteViews.setTextViewText(R.id.notificationPercent, "0%");
		// The bar's maximum is 100, matching the percent that onProgress computes.
		mRemoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
		mBuilder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(app_name + "开始下载").setContent(mRemoteViews).setOngoing(true);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(DdgzSetConfig.APP_DOWNURL, new AsyncHttpResponseHandler() {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// Multiplying before dividing keeps integer precision: 512000 of 2048000 bytes
				// gives 51200000 / 2048000 = 25.
				int percent = (int) (bytesWritten * 100 / totalSize);
				mRemoteViews.setTextViewText(R.id.notificationPercent, percent + "%");
				mRemoteViews.setProgressBar(R.id.notificationProgress, 100, percent, false);
				mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The whole response is held in memory and written in one call; an existing
					// file of the same name is overwritten.
					FileOutputStream out = new FileOutputStream(updateFile);
					out.write(responseBody);
					out.close();
					// 点击通知安装
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(Uri.fromFile(updateFile),
							"application/vnd.android.package-archive");
					// The new-task flag is needed because the install screen is started from a
					// notification rather than from an activity.
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
					Notification notification = new Notification.Builder(UpdateService.this)
							.setSmallIcon(R.drawable.ic_launcher).setContentTitle(app_name)
							.setContentText("下载完成，点击安装").setContentIntent(pendingIntent)
							.setAutoCancel(true).build();
					mNotificationManager.notify(NOTIFICATION_ID, notification);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs after a saved file and after a write error alike, so the service stops
				// whether or not the file could be written.
				stopSelf();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Notification notification = new Notification.Builder(UpdateService.this)
						.setSmallIcon(R.drawable.ic_launcher).setContentTitle(app_name)
						.setContentText("下载失败").setAutoCancel(true).build();
				mNotificationManager.notify(NOTIFICATION_ID, notification);
				stopSelf();
			}
		});
		// The download goes on in the client's callbacks after this returns; the return value is
		// the base Service's default.
		return super.onStartCommand(intent, flags, startId);
	}

}
