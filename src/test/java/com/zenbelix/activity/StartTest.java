/*
 * Drives the launch flow under Robolectric against a local portal. Each test sets the guide flag,
 * the network type and the portal's live data, starts MainGuideActivity through launch, and checks
 * which activity it hands off to and with which extras. The guide and advert screens are then
 * built from that intent to check their page counts and that their button opens MainActivity. The
 * splash is instead checked to wait on the main looper before it does so.
 */
package com.zenbelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.evrovio.entity.Advert;
import com.evrovio.entity.News;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import portal.PortalServer;

/** The launcher's guide, start adverts, splash and push click. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Tests change this portal's data() in place. The handler reads that same object on every
	 * request, so a change shows in the next answer the app gets.
	 */
	private PortalServer portal;

	@Before
	public void setUp() {
		portal = AppTestSupport.startPortal();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopPortal(portal);
	}

	private static Intent launch(Intent intent) {
		Activity activity = Robolectric.buildActivity(MainGuideActivity.class, intent).setup().get();
		// peekNextStartedActivity leaves the started intent queued. That way
		// getNextStartedActivity below can still take it once the launcher has both finished and
		// started something.
		AppTestSupport.waitFor(() -> activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void laterRun() {
		// Marks the guide as seen for MainGuideActivity, so the tests that call this expect the
		// advert or splash screens rather than GuideActivity.
		GuideBoolean.setIsGuided(RuntimeEnvironment.getApplication(), MainGuideActivity.class.getName());
	}

	private static void assertOpens(Class<?> expected, Intent intent) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void firstRunShowsGuidePagesAndItsButtonEntersMain() {
		Intent guide = launch(null);
		assertOpens(GuideActivity.class, guide);

		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.guidePages)).getAdapter().getCount());
		activity.findViewById(R.id.button_gotoindex).performClick();
		assertOpens(MainActivity.class, shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void guideStateHoldsOnANewerPlatform() {
		// Targets Android N before the first launch. The second launch below goes to the adverts
		// instead of the guide, which shows the first launch's guided state was kept.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		assertOpens(GuideActivity.class, launch(null));
		AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
		assertOpens(GuideAdvertActivity.class, launch(null));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void laterRunOnlineWithTwoAdvertsShowsBothThenMain() {
		laterRun();
		AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
		Intent adverts = launch(null);
		assertOpens(GuideAdvertActivity.class, adverts);
		assertEquals(2, adverts.getIntExtra("AdvNum", 0));
		ArrayList<Advert> content = (ArrayList<Advert>) adverts.getSerializableExtra("AdvContent");
		assertEquals("启动广告二", content.get(1).getTitle());

		GuideAdvertActivity activity = Robolectric.buildActivity(GuideAdvertActivity.class, adverts).setup().get();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.guidePages)).getAdapter().getCount());
		activity.findViewById(R.id.button_gotoindex).performClick();
		assertOpens(MainActivity.class, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void oneAdvertShowsSplashThenMainAfterTheDelay() {
		laterRun();
		AppTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
		((JsonArray) portal.data().get("adverts")).remove(1);
		Intent splash = launch(null);
		assertOpens(StarActivity.class, splash);

		StarActivity activity = Robolectric.buildActivity(StarActivity.class, splash).setup().get();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Nothing starts while the main looper is held; idling it for 3 seconds runs the splash's
		// delayed hand-off to MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertOpens(MainActivity.class, shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterRunOnlineWithoutUsableAdvertsShowsSplash() {
		laterRun();
		AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
		// First case: the advert list gains a plain string among its objects. Second case: with
		// the adverts key removed, getAsJsonArray gives null, list(null) throws, and the portal
		// answers 500. Both must still end on the splash.
		portal.data().getAsJsonArray("adverts").add("不是广告");
		assertOpens(StarActivity.class, launch(null));
		portal.data().remove("adverts");
		assertOpens(StarActivity.class, launch(null));
	}

	@Test
	public void offlineUsesTheCachedAdvertsElseShowsTheNoNetworkToast() {
		laterRun();
		// With no network and nothing fetched yet, the launcher shows the no-connection toast and
		// starts no activity.
		AppTestSupport.setNetwork(null);
		Activity first = Robolectric.buildActivity(MainGuideActivity.class).setup().get();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_network_connection_toast),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(first).getNextStartedActivity());

		AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
		// The result is not checked. This online launch only has to fetch the two adverts, which
		// the offline launch right after still hands to GuideAdvertActivity.
		launch(null);
		AppTestSupport.setNetwork(null);
		Intent cached = launch(null);
		assertOpens(GuideAdvertActivity.class, cached);
		assertEquals(2, cached.getIntExtra("AdvNum", 0));
	}

	@Test
	public void pushClickOpensThePushedNewsInReadActivity() {
		laterRun();
		JsonObject news = portal.data().getAsJsonArray("news").get(0).getAsJsonObject();
		JsonObject custom = new JsonObject();
		// The pushed news goes into the custom content as a JSON object under key1, alongside the
		// push's own title and content extras.
		custom.add("key1", news);
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MainGuideActivity.class)
				.putExtra(XGPushManager.EXTRA_TITLE, "推送标题")
				.putExtra(XGPushManager.EXTRA_CONTENT, "推送内容")
				.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, custom.toString());

		Intent read = launch(push);
		assertOpens(ReadActivity.class, read);
		assertTrue(read.getBooleanExtra("isPush", false));
		// The url comes from the pushed news, while the title and description come from the push's
		// title and content extras.
		News pushed = (News) read.getBundleExtra("bundle").getSerializable("NewsEntity");
		assertEquals(news.get("url").getAsString(), pushed.getUrl());
		assertEquals("推送标题", pushed.getTitle());
		assertEquals("推送内容", pushed.getDescription());
	}
}
