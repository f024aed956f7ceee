/*
 * Robolectric tests of MainActivity's pager pages against the in-process portal: the home page
 * built from position lists, a column page, paging through the footer, pull-to-refresh, the
 * offline cache, failed replies and the version check. Expected ids are computed from the same
 * JSON the portal serves, so editing portal.data() in a test changes both what the app receives
 * and what the test expects. page() builds a new MainActivity on each call and runs the main
 * looper until the chosen fragment's list is filled.
 */
package com.zenbelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovio.adapter.MainListView;
import com.evrovio.entity.News;
import com.evrovio.util.UpdateService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

/** The home page and the column pages of MainActivity's pager. */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

	/**
	 * Set to null when a test stops the portal itself, so tearDown does not stop it a second time.
	 */
	private PortalServer portal;

	@Before
	public void setUp() {
		portal = AppTestSupport.startPortal();
	}

	@After
	public void tearDown() {
		if (portal != null) {
			AppTestSupport.stopPortal(portal);
		}
	}

	/** Starts MainActivity, shows the page and returns its list once it holds at least min rows. */
	private ListView page(int index, int min) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_test);
		assertTrue(AppTestSupport.waitFor(() -> pager.getAdapter() != null));
		pager.setCurrentItem(index);
		Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
		assertTrue(AppTestSupport.waitFor(() -> fragment.getView() != null));
		ListView list = (ListView) fragment.getView().findViewById(R.id.friend_list);
		// Waits for at least min rows rather than an exact count, so callers can compare the exact
		// ids afterwards.
		assertTrue(AppTestSupport.waitFor(() -> ids(list).size() >= min));
		return list;
	}

	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<>();
		// Skips header and footer views, so the result holds only the News rows.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((News) list.getItemAtPosition(i)).getId());
		}
		return ids;
	}

	/** Ids of the portal's items at a position, newest first, as the home page asks for them. */
	private List<String> position(String posid, int start, int num) {
		List<Integer> ids = new ArrayList<>();
		for (JsonElement e : portal.data().getAsJsonArray("news")) {
			JsonObject news = e.getAsJsonObject();
			// posids is matched as a quoted string within its JSON text, so "22" matches "\"22\""
			// but not an entry "122".
			if (news.has("posids") && news.get("posids").toString().contains("\"" + posid + "\"")) {
				ids.add(news.get("id").getAsInt());
			}
		}
		// Sorted by numeric id, descending, e.g. ids 3, 10, 7 become 10, 7, 3.
		ids.sort((a, b) -> b - a);
		List<String> page = new ArrayList<>();
		// The window is clipped to the list, so a start beyond the end gives an empty page.
		for (int i = start; i < Math.min(start + num, ids.size()); i++) {
			page.add(String.valueOf(ids.get(i)));
		}
		return page;
	}

	private List<String> home() {
		// Home order is two ids from position 22, three from position 23, then seven more from
		// position 22 starting after the first two, nine from 22 in all.
		List<String> ids = new ArrayList<>(position("22", 0, 2));
		ids.addAll(position("23", 0, 3));
		ids.addAll(position("22", 2, 7));
		return ids;
	}

	private static void tapFooter(ListView list) {
		// The footer is the adapter's last position; clicking the view returned by getView fires
		// the listener the adapter set on it.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String label(ListView list, int position, int view) {
		// The row view is built anew from the adapter, so the label reflects the adapter's current
		// state.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(view)).getText().toString();
	}

	@Test
	public void homeListsHeadlineHotCommonThenFooterPagesAndPullReloads() {
		List<String> home = home();
		ListView list = page(0, home.size());
		assertEquals(home, ids(list));

		tapFooter(list);
		List<String> more = new ArrayList<>(home);
		// The next page continues position 22 at index 9, since the first page used its items 0 to
		// 8.
		more.addAll(position("22", 9, 10));
		assertTrue(AppTestSupport.waitFor(() -> ids(list).equals(more)));

		String headline = home.get(0);
		for (JsonElement e : portal.data().getAsJsonArray("news")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(headline)) {
				// Removing posids takes the first headline out of every position, so the reloaded
				// home page differs from the first one.
				e.getAsJsonObject().remove("posids");
			}
		}
		List<String> reloaded = home();
		// The pull must replace the list with the fresh first page rather than append to it.
		AppTestSupport.pull(list);
		assertTrue(AppTestSupport.waitFor(() -> ids(list).equals(reloaded)));

		// the fresh first page pages on from its own end again
		tapFooter(list);
		reloaded.addAll(position("22", 9, 10));
		assertTrue(AppTestSupport.waitFor(() -> ids(list).equals(reloaded)));
	}

	@Test
	public void offlineHomeShowsWhatWasCachedOnline() {
		// These online visits fill the cache: the home page's first two pages and the first
		// column's first page.
		ListView online = page(0, home().size());
		tapFooter(online);
		List<String> more = new ArrayList<>(home());
		more.addAll(position("22", 9, 10));
		assertTrue(AppTestSupport.waitFor(() -> ids(online).equals(more)));
		page(1, 10); // the first column's first page is cached too
		AppTestSupport.stopPortal(portal);
		portal = null;
		AppTestSupport.setNetwork(null);

		// Offline, the home page first shows only its cached first page, every id but the last
		// ten, and the footer then brings back the cached second page.
		ListView list = page(0, more.size() - 10);
		assertEquals(more.subList(0, more.size() - 10), ids(list));
		tapFooter(list);
		assertTrue(AppTestSupport.waitFor(() -> ids(list).equals(more)));
		// past what was cached the footer says the network is missing and stops loading; online it pages on
		ListView[] lists = {list, page(1, 10)};
		for (ListView shown : lists) {
			tapFooter(shown);
			assertEquals(text(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
			// The footer label returns to the load-more text, so a later tap can try again.
			assertEquals(text(R.string.loadmore_label), label(shown, shown.getCount() - 1, R.id.loadmore_text));
		}
		portal = AppTestSupport.startPortal();
		// Back online, a tap on each footer must add rows beyond what was cached.
		AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
		for (ListView shown : lists) {
			int rows = ids(shown).size();
			tapFooter(shown);
			assertTrue(AppTestSupport.waitFor(() -> ids(shown).size() > rows));
		}
	}

	@Test
	public void unreadableOrFailedRepliesEndTheSpinners() {
		// Both lists load before the data is broken, so the failures reach only the pulls and
		// footer taps below.
		ListView[] lists = {page(0, home().size()), page(1, 10)};
		// a bad title makes replies the app can't read; a bad id makes the portal fail (500)
		for (String bad : new String[] {"title", "id"}) {
			for (JsonElement e : portal.data().getAsJsonArray("news")) {
				// Each item's field is replaced by an empty object; the second pass keeps the
				// first change, so during it both title and id are broken.
				e.getAsJsonObject().add(bad, new JsonObject());
			}
			for (ListView list : lists) {
				AppTestSupport.pull(list);
				// The test does not check what the list shows after a failure, only that the
				// header and footer labels go back to their idle texts.
				assertTrue(AppTestSupport.waitFor(() -> label(list, 0, R.id.pull_to_refresh_text)
						.equals(text(R.string.pull_to_refresh_pull_label))));
				tapFooter(list);
				assertTrue(AppTestSupport.waitFor(() -> label(list, list.getCount() - 1, R.id.loadmore_text)
						.equals(text(R.string.loadmore_label))));
			}
		}
	}

	@Test
	public void columnPageListsLeadPlusNineAndPagesOnAndPicturePageOpensPictures() {
		ListView list = page(1, 10);
		List<String> ids = ids(list);
		assertEquals(10, ids.size());
		// The column page opens with its lead item, id 1, followed by nine more.
		assertEquals("1", ids.get(0));
		List<String> all = new ArrayList<>(ids);
		for (int id = 11; id <= 20; id++) {
			all.add(String.valueOf(id)); // the column's items 10 to 19
		}
		tapFooter(list);
		assertTrue(AppTestSupport.waitFor(() -> ids(list).equals(all)));
		AppTestSupport.pull(list);
		// The pull resets the list to the first ten ids, and the next footer tap pages on from
		// there again.
		assertTrue(AppTestSupport.waitFor(() -> ids(list).equals(ids)));
		tapFooter(list);
		assertTrue(AppTestSupport.waitFor(() -> ids(list).equals(all)));
		// The second data row is clicked; the started intent must carry that row's News and an
		// isPush extra of false.
		list.getChildAt(list.getHeaderViewsCount() + 1).performClick();
		Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(ids.get(1), ((News) read.getBundleExtra("bundle").getSerializable("NewsEntity")).getId());
		assertEquals(false, read.getBooleanExtra("isPush", true));

		for (JsonElement e : portal.data().getAsJsonArray("columns")) {
			if (e.getAsJsonObject().get("catid").getAsString().equals("8")) {
				// The test expects the unhidden catid 8 column to appear at pager index 9.
				e.getAsJsonObject().addProperty("hide", "0");
			}
		}
		ListView pictures = page(9, 1);
		// Position 1 skips the header; the row must belong to catid 8, and clicking it opens
		// ReadImageActivity.
		assertEquals("8", ((News) pictures.getItemAtPosition(1)).getCatid());
		pictures.getChildAt(pictures.getHeaderViewsCount()).performClick();
		assertEquals(ReadImageActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerPortalVersionOnWifiRaisesUpdateDialog() throws InterruptedException {
		AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
		page(0, home().size());
		// About half a second of looper idling leaves time for a version reply; with the portal's
		// default version no dialog may appear.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A higher version makes the next MainActivity's check raise the dialog.
		portal.data().getAsJsonObject("version").addProperty("version", "2.0");
		page(0, 1);
		assertTrue(AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the dialog starts UpdateService, carrying the app name as an extra.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("领导者", service.getStringExtra("app_name"));
	}

	@Test
	public void versionReplyAfterTheUserLeftRaisesNothing() throws InterruptedException {
		AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
		portal.data().getAsJsonObject("version").addProperty("version", "2.0");
		// while the test holds the portal's data, the portal answers nothing
		ActivityController<MainActivity> controller;
		// Holding the data's monitor keeps the portal from answering, so no reply can arrive while
		// the activity is built.
		synchronized (portal.data()) {
			controller = Robolectric.buildActivity(MainActivity.class).setup();
		}
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.vp_test);
		ListView list = null;
		// Polls up to 1000 times, 10 ms apart; once the home fragment's view exists the activity
		// is torn down while the lock is still held, so the version reply can only arrive after
		// destroy.
		for (int i = 0; i < 1000 && list == null; i++) {
			synchronized (portal.data()) { // the home page's version check is answered after the user left
				shadowOf(Looper.getMainLooper()).idle();
				Fragment home = pager.getAdapter() == null ? null : ((MainListView) pager.getAdapter()).getItem(0);
				if (home != null && home.getView() != null) {
					list = (ListView) home.getView().findViewById(R.id.friend_list);
					controller.pause().stop().destroy();
				}
			}
			Thread.sleep(10);
		}
		ListView shown = list;
		// The home list still fills, with header and footer, but the late version reply must raise
		// no dialog.
		assertTrue(AppTestSupport.waitFor(() -> shown.getAdapter().getCount() == home().size() + 2));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
