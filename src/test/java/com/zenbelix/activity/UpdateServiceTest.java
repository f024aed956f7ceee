/*
 * Runs UpdateService for one download from the local portal and checks its notifications. While
 * the request is held there must be a progress notification with the notification_item layout.
 * After the service stops itself there must be a saved package file and a notification whose
 * content intent offers to install it.
 */
package com.zenbelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrovio.util.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import portal.PortalServer;

/** The update download from the portal, with its notification and the offer to install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	private PortalServer portal;

	@Before
	public void setUp() {
		portal = AppTestSupport.startPortal();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopPortal(portal);
	}

	@Test
	public void downloadsPackageThenOffersInstall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, UpdateService.class).putExtra("app_name", "领导者");
		ServiceController<UpdateService> controller = Robolectric.buildService(UpdateService.class, intent);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// PortalServer.handle takes this same lock before answering. The service's request
		// therefore waits until this block ends, so the progress notification is always checked
		// before any answer arrives.
		synchronized (portal.data()) { // the portal answers only after the progress notification was seen
			controller.create().startCommand(0, 1);
			assertEquals(R.layout.notification_item, shadowOf(manager).getAllNotifications().get(0).contentView.getLayoutId());
		}

		// The file name comes from the app_name extra, under the ddgzapk folder of the external
		// cache.
		final File file = new File(app.getExternalCacheDir(), "ddgzapk/领导者.apk");
		assertTrue(AppTestSupport.waitFor(() -> shadowOf(controller.get()).isStoppedBySelf()));
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(file.toPath()))) {
			// A first entry named version.json matches the zip that the portal's apk() builds, so
			// the file holds the bytes the portal served.
			assertEquals("version.json", zip.getNextEntry().getName());
		}
		Notification done = shadowOf(manager).getAllNotifications().get(0);
		// getSavedIntent gives the intent wrapped by the notification's PendingIntent, which must
		// view the saved file as an Android package.
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
