/*
 * Drives NewsActivity under Robolectric against a local portal that is started before each test
 * and stopped after it, with the network reported as Wi-Fi. Each test starts the activity with
 * column extras and waits for the first page of ten rows. It then clicks the footer to load page
 * two and opens the reader, or cuts the portal off to check the cached pages, or serves failing
 * replies to check that the pull and footer indicators go back to idle. PicVideoTest reuses the
 * static helpers rows, clickFooter, assertReader and text.
 */
package com.zenbelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovio.entity.News;
import com.evrovio.view.PullToRefreshTchListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** NewsActivity lists a column, pages at the footer, opens the reader, and works offline from its cache. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	private PortalServer portal;

	@Before
	public void setUp() {
		portal = AppTestSupport.startPortal();
		AppTestSupport.setNetwork(android.net.ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		AppTestSupport.stopPortal(portal);
	}

	/** Rows the ListView itself counts (it learns of new items only when its adapter is notified). */
	static int rows(ListView list) {
		// getCount includes header and footer views, so subtracting both leaves only data rows;
		// for example, 12 counted with one header and one footer gives 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * The click goes to the parent of the load-more text, not to the text view itself.
	 */
	static void clickFooter(View screen) {
		((View) screen.findViewById(R.id.loadmore_text).getParent()).performClick();
	}

	/** Lets the app's remaining replies arrive. */
	static void settle() {
		// The condition only becomes true once the deadline has passed, so this is a fixed wait of
		// about 800 ms and the result of waitFor is ignored.
		long until = System.currentTimeMillis() + 800;
		AppTestSupport.waitFor(() -> System.currentTimeMillis() > until);
	}

	/** The reader intent for the News: "bundle" -> "NewsEntity", modelid "3" -> ReadImageActivity. */
	static void assertReader(Intent next, String title, boolean image) {
		News news = (News) next.getBundleExtra("bundle").getSerializable("NewsEntity");
		assertEquals(title, news.getTitle());
		// When image is true the intent must target ReadImageActivity, otherwise ReadActivity.
		assertEquals((image ? ReadImageActivity.class : ReadActivity.class).getName(), next.getComponent().getClassName());
		if (!image) {
			// The default of true makes a missing extra fail, so only an explicit false passes.
			assertFalse(next.getBooleanExtra("isPush", true));
		}
	}

	private NewsActivity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)
				.putExtra("catid", "344").putExtra("catname", "当代头条").putExtra("catdescription", "高度影响方向");
		// setup() takes the activity through create, start and resume, so its first load has begun
		// when start returns.
		return Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
	}

	@Test
	public void listsColumnPagesAtFooterAndOpensReader() {
		NewsActivity activity = start();
		PullToRefreshTchListView list = (PullToRefreshTchListView) activity.findViewById(R.id.content_list);
		assertTrue(AppTestSupport.waitFor(() -> rows(list) == 10));
		// Lets the replies from the first load finish before the footer is clicked.
		settle();
		clickFooter(activity.getWindow().getDecorView());
		assertTrue(AppTestSupport.waitFor(() -> rows(list) == 20));
		// Position header count plus 10 is the 11th data row, the first row of page two.
		assertEquals("当代头条新闻第11条", ((News) list.getItemAtPosition(list.getHeaderViewsCount() + 10)).getTitle());

		// Builds the first data row from the adapter and clicks its item view, which fires the
		// row's own click handler.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.Commonitem).performClick();
		assertReader(shadowOf(activity).getNextStartedActivity(), "当代头条新闻第1条", false);
	}

	@Test
	public void offlineShowsCachedPagesThenSaysNoNetwork() {
		NewsActivity online = start();
		PullToRefreshTchListView onlineList = (PullToRefreshTchListView) online.findViewById(R.id.content_list);
		assertTrue(AppTestSupport.waitFor(() -> rows(onlineList) == 10));
		settle();
		clickFooter(online.getWindow().getDecorView());
		assertTrue(AppTestSupport.waitFor(() -> rows(onlineList) == 20));

		System.setProperty("http.proxyPort", "1"); // the portal can't be reached any more
		// With no network reported, the second activity can only read what the first one cached.
		AppTestSupport.setNetwork(null);
		NewsActivity activity = start();
		PullToRefreshTchListView list = (PullToRefreshTchListView) activity.findViewById(R.id.content_list);
		// Both cached pages are checked right away without waiting, because they come from the
		// cache and not from a reply.
		assertEquals(10, rows(list));
		clickFooter(activity.getWindow().getDecorView());
		assertEquals(20, rows(list));
		clickFooter(activity.getWindow().getDecorView()); // the next page was never fetched: no network, not the end
		assertEquals(activity.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
		// The failed page leaves the list at the 20 cached rows.
		assertEquals(20, rows(list));
	}

	/** Text of the view, as the screen shows it. */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void failedLoadsEndTheirIndicators() {
		// The failing server is stopped at the end of the test.
		HttpServer down = AppTestSupport.replyAll(500); // the portal fails
		NewsActivity activity = start();
		String idle = activity.getString(R.string.pull_to_refresh_pull_label);
		// The pull header is back on its idle label, which shows that the failed refresh ended its
		// indicator.
		assertTrue(AppTestSupport.waitFor(() -> text(activity, R.id.pull_to_refresh_text).equals(idle)));
		clickFooter(activity.getWindow().getDecorView());
		String more = activity.getString(R.string.loadmore_label);
		// The footer also has to go back to its load-more label after the failed page.
		assertTrue(AppTestSupport.waitFor(() -> text(activity, R.id.loadmore_text).equals(more)));
		down.stop(0);
	}
}
