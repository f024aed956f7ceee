/*
 * Tests the settings screens against the local portal, with Wi-Fi reported. SetActivity's list is
 * walked row by row: tag rows must be disabled, and every other row is clicked and must start its
 * screen. The share row must start an intent that carries a plain-text ACTION_SEND under
 * EXTRA_INTENT. The update screen depends only on the version stored in StringCache. The cache
 * screen is checked with files written into the two folders it measures. The feedback screen is
 * checked on its input rules and then on a post that the portal records under feedback.
 */
package com.zenbelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovio.config.DdgzSetConfig;
import com.evrovio.util.CacheCleanUtils;
import com.evrovio.util.StringCache;
import com.evrovio.util.UpdateService;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import portal.PortalServer;

/** Settings list, share, update check, clear cache, feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private PortalServer portal;
	private Application app;

	@Before
	public void setUp() {
		portal = AppTestSupport.startPortal();
		AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopPortal(portal);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Looks up from the decor view so that one helper serves both activities and list rows.
		return text(activity.getWindow().getDecorView(), id);
	}

	@Test
	public void setActivityListsGroupsAndEachItemOpensItsScreen() {
		SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.set_list);
		ListAdapter adapter = list.getAdapter();
		String[] rows = { "B", "我的收藏", "推荐给好友", "C", "检查更新", "清除缓存", "意见反馈", "关于我们" };
		// null marks a tag row, an empty string marks the share row, and any other value is the
		// simple name of the activity that row must start.
		String[] screens = { null, "CollecttionActivity", "", null, "SetUpAppActivity", "CleanCacheActivity",
				"FeedbackActivity", "AboutMeActivity" };
		assertEquals(rows.length, adapter.getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = adapter.getView(i, null, list);
			if (screens[i] == null) {
				assertEquals(rows[i], text(row, R.id.set_list_tag));
				// Tag rows are disabled, so the loop skips clicking them.
				assertFalse(adapter.isEnabled(i));
				continue;
			}
			assertEquals(rows[i], text(row, R.id.addexam_list_item_text));
			row.performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (screens[i].isEmpty()) {
				// The send intent is carried inside the started intent as its EXTRA_INTENT.
				Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_SEND, send.getAction());
				assertEquals("text/plain", send.getType());
				assertEquals(DdgzSetConfig.APP_DOWNURL, send.getStringExtra(Intent.EXTRA_TEXT));
			} else {
				assertEquals("com.zenbelix.activity." + screens[i], started.getComponent().getClassName());
			}
		}
	}

	@Test
	public void setUpAppOffersCachedNewerVersionElseSaysCurrent() {
		// the key IndexFragment stores the portal's version under
		String key = "http://www.news-portal.example/index.php?m=pversion&c=pversion&a=phone_version&siteid=6";
		// With version 9.5 cached, the screen must offer the update and show the cached
		// description.
		new StringCache(app).setStringData(key, "{\"version\":\"9.5\",\"description\":\"新功能\"}");
		SetUpAppActivity newer = Robolectric.buildActivity(SetUpAppActivity.class).setup().get();
		assertEquals("可更新版本至v9.5", text(newer, R.id.upappversion));
		assertEquals("新功能", text(newer, R.id.upappcontent));
		newer.findViewById(R.id.upappbut).performClick();
		Intent service = shadowOf(newer).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(app.getString(R.string.app_name), service.getStringExtra("app_name"));
		// Starting the update service also finishes the screen.
		assertTrue(newer.isFinishing());

		// With the portal's own version cached, the screen must report the app as current and hide
		// the button.
		new StringCache(app).setStringData(key, portal.data().get("version").toString());
		SetUpAppActivity same = Robolectric.buildActivity(SetUpAppActivity.class).setup().get();
		assertEquals("您的版本已经是最新版", text(same, R.id.upappversion));
		assertEquals(View.GONE, same.findViewById(R.id.upappbut).getVisibility());
	}

	@Test
	public void cleanCacheShowsSizeOfBothFoldersAndDeletesThem() throws Exception {
		CacheCleanUtils utils = new CacheCleanUtils(app);
		File html = new File(utils.getFILESPATH() + "/webviewCache");
		File images = new File(utils.getSDPATH() + "/Android/data/" + utils.getPackageName() + "/cache/");
		new File(images, "sub").mkdirs();
		html.mkdirs();
		Files.write(new File(html, "a").toPath(), new byte[1024]);
		// 1024 plus 2048 bytes, one of the files in a subfolder, add up to 3072 bytes, shown as
		// 3.00K.
		Files.write(new File(images, "sub/b").toPath(), new byte[2048]);

		CleanCacheActivity activity = Robolectric.buildActivity(CleanCacheActivity.class).setup().get();
		assertEquals("3.00K", text(activity, R.id.cleancache1));
		activity.findViewById(R.id.cachebut).performClick();
		assertFalse(html.exists());
		assertFalse(images.exists());
		// An emptied cache shows 0.0M, which is not what FormetFileSize gives for zero.
		assertEquals("0.0M", text(activity, R.id.cleancache1));
	}

	@Test
	public void formetFileSizeUnits() {
		CacheCleanUtils utils = new CacheCleanUtils(app);
		assertEquals(".00B", utils.FormetFileSize(0));
		// Values below 1024 stay in bytes with two decimals. 1536 / 1024 = 1.5 gives 1.50K, 1024 ×
		// 1024 gives 1.00M, and 3 × 1024³ gives 3.00G.
		assertEquals("1023.00B", utils.FormetFileSize(1023));
		assertEquals("1.50K", utils.FormetFileSize(1536));
		assertEquals("1.00M", utils.FormetFileSize(1048576));
		assertEquals("3.00G", utils.FormetFileSize(3L * 1073741824));
	}

	@Test
	public void feedbackChecksInputThenReachesPortalAndClearsFields() {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText content = (EditText) activity.findViewById(R.id.feedback_content);
		EditText email = (EditText) activity.findViewById(R.id.feedback_email);
		View send = activity.findViewById(R.id.feedback_button);
		content.setText("很好用");
		email.setText("reader@mail");
		send.performClick();
		// The email check fails here even though the content is filled in.
		assertEquals("请填写正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		content.setText("");
		email.setText("zhang.san@mail.example.com");
		send.performClick();
		// Empty content fails even when the email is valid.
		assertEquals("请您输入反馈意见", ShadowToast.getTextOfLatestToast());

		content.setText("很好用");
		send.performClick();
		final JsonArray feedback = portal.data().getAsJsonArray("feedback");
		assertTrue(AppTestSupport.waitFor(() -> "感谢您的参与".equals(ShadowToast.getTextOfLatestToast())));
		// Holds the lock on the portal's data while reading what the portal stored for the post.
		synchronized (portal.data()) {
			assertEquals(1, feedback.size());
			assertEquals("很好用", feedback.get(0).getAsJsonObject().get("description").getAsString());
			assertEquals("zhang.san@mail.example.com", feedback.get(0).getAsJsonObject().get("phoneoremail").getAsString());
		}
		// A successful post clears both fields.
		assertEquals("", content.getText().toString());
		assertEquals("", email.getText().toString());
	}

	@Test
	public void aboutMeShowsItsTextsAndHeadCloses() {
		AboutMeActivity activity = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
		assertEquals(app.getString(R.string.about_us_text), text(activity, R.id.about_us_text));
		assertEquals(app.getString(R.string.contact_phone), text(activity, R.id.contact_phone));
		assertEquals(app.getString(R.string.contact_net), text(activity, R.id.about_us_phone));
		assertEquals(app.getString(R.string.gzcpc_phone), text(activity, R.id.gzcpc_phone));
		// The header's set button must finish the screen.
		activity.findViewById(R.id.setbutton).performClick();
		assertTrue(activity.isFinishing());
	}
}
