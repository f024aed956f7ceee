/*
 * Tests PicVideoActivity and PicColumnActivity against the local portal, with Wi-Fi reported
 * before each test. PicVideoActivity, started for column 8, shows two rows: a header item with a
 * grid of six pictures, and a row with a video button. Clicking the grid, the header item and the
 * two "more" buttons must start the picture reader, the text reader and PicColumnActivity.
 * PicColumnActivity gets a Column built from JSON. It uses PicColumnAdapter for column 8 and
 * VideoColumnAdapter for column 242, pages from 10 to 14 rows, and falls back to its cache when
 * offline. Row counting, footer clicks and reader checks come from NewsActivityTest.
 */
package com.zenbelix.activity;

import static com.zenbelix.activity.NewsActivityTest.assertReader;
import static com.zenbelix.activity.NewsActivityTest.clickFooter;
import static com.zenbelix.activity.NewsActivityTest.rows;
import static com.zenbelix.activity.NewsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovio.adapter.PicColumnAdapter;
import com.evrovio.adapter.VideoColumnAdapter;
import com.evrovio.entity.Column;
import com.evrovio.entity.News;
import com.google.gson.Gson;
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

/** PicVideoActivity (header item, pictures, "more" buttons) and PicColumnActivity (pictures or videos, paging). */
@RunWith(RobolectricTestRunner.class)
public class PicVideoTest {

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

	private PicVideoActivity startPicVideo() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicVideoActivity.class)
				.putExtra("catid", "8").putExtra("catname", "图片").putExtra("catdescription", "高度影响方向");
		return Robolectric.buildActivity(PicVideoActivity.class, intent).setup().get();
	}

	private static View row(ListView list, int position) {
		// Adds the header count so that position 0 is the first data row, and builds a fresh view
		// from the adapter each time.
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	/** The header item's title and the pictures' grid of the first row. */
	private static void assertHeaderAndPictures(ListView list) {
		View pictures = row(list, 0);
		assertEquals("当代头条新闻第1条", ((TextView) pictures.findViewById(R.id.pic_ToptextTitle)).getText().toString());
		// The grid adapter of the first row must hold six pictures.
		assertEquals(6, ((GridView) pictures.findViewById(R.id.PicGridView)).getAdapter().getCount());
	}

	private static Column columnOf(Intent next) {
		// Checks the target screen before reading the Column extra, so a wrong screen fails here
		// rather than on a missing bundle.
		assertEquals(PicColumnActivity.class.getName(), next.getComponent().getClassName());
		return (Column) next.getBundleExtra("bundle").getSerializable("ColumnEntity");
	}

	@Test
	public void picVideoShowsHeaderAndPicturesAndOpensColumns() {
		PicVideoActivity activity = startPicVideo();
		ListView list = (ListView) activity.findViewById(R.id.picvideocontent_list);
		// The two data rows are the picture row and the video row.
		assertTrue(AppTestSupport.waitFor(() -> rows(list) == 2));
		assertHeaderAndPictures(list);

		View pictures = row(list, 0);
		GridView grid = (GridView) pictures.findViewById(R.id.PicGridView);
		// Clicking the first grid cell must open the picture reader on the first picture set.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.pic_Item).performClick();
		assertReader(shadowOf(activity).getNextStartedActivity(), "图集1", true);
		pictures.findViewById(R.id.picvideoitem).performClick();
		assertReader(shadowOf(activity).getNextStartedActivity(), "当代头条新闻第1条", false);

		pictures.findViewById(R.id.pic_button).performClick();
		Column column = columnOf(shadowOf(activity).getNextStartedActivity());
		assertEquals("8", column.getCatid());
		assertEquals("图片", column.getCatname());
		// The second row's button must open the video column, catid 242.
		row(list, 1).findViewById(R.id.video_button).performClick();
		assertEquals("242", columnOf(shadowOf(activity).getNextStartedActivity()).getCatid());
	}

	@Test
	public void picVideoOfflineShowsCachedScreen() {
		// This first start fills the cache that the offline start then reads.
		ListView onlineList = (ListView) startPicVideo().findViewById(R.id.picvideocontent_list);
		assertTrue(AppTestSupport.waitFor(() -> rows(onlineList) == 2));

		System.setProperty("http.proxyPort", "1"); // the portal can't be reached any more
		AppTestSupport.setNetwork(null);
		ListView list = (ListView) startPicVideo().findViewById(R.id.picvideocontent_list);
		// Offline, the two rows come straight from the cache, so they are counted without waiting.
		assertEquals(2, rows(list));
		assertHeaderAndPictures(list);
	}

	@Test
	public void picVideoRefreshWithAnEmptyReplyKeepsTheScreen() {
		PicVideoActivity activity = startPicVideo();
		PullToRefreshTchListView list = (PullToRefreshTchListView) activity.findViewById(R.id.picvideocontent_list);
		assertTrue(AppTestSupport.waitFor(() -> rows(list) == 2));
		// From here on, every request gets a 200 reply; after the pull the screen must still hold
		// its two rows.
		HttpServer empty = AppTestSupport.replyAll(200);
		AppTestSupport.pull(list);
		String idle = activity.getString(R.string.pull_to_refresh_pull_label);
		// The refresh has ended once the header shows its idle label again; only then is the
		// server stopped and the row count checked.
		assertTrue(AppTestSupport.waitFor(() -> text(activity, R.id.pull_to_refresh_text).equals(idle)));
		empty.stop(0);
		assertEquals(2, rows(list));
	}

	private Activity startPicColumn(String catid, String catname) {
		// Builds a Column holding only catid and catname; the values are spliced into the JSON as
		// they are, so they must not contain quotes.
		Column column = new Gson().fromJson("{\"catid\":\"" + catid + "\",\"catname\":\"" + catname + "\"}", Column.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ColumnEntity", column);
		// PicColumnActivity reads the Column from the "bundle" extra under ColumnEntity, which is
		// the same shape columnOf expects from PicVideoActivity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicColumnActivity.class).putExtra("bundle", bundle);
		return Robolectric.buildActivity(PicColumnActivity.class, intent).setup().get();
	}

	@Test
	public void picColumnListsPicturesPagesAndRefreshes() {
		Activity activity = startPicColumn("8", "图片");
		PullToRefreshTchListView list = (PullToRefreshTchListView) activity.findViewById(R.id.pic_list);
		// The header and footer make the ListView wrap its adapter in a HeaderViewListAdapter, so
		// the test checks the wrapped adapter.
		assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof PicColumnAdapter);
		assertTrue(AppTestSupport.waitFor(() -> rows(list) == 10));
		clickFooter(activity.getWindow().getDecorView());
		// Fourteen rows are the ten of page one plus four on page two, so position 10 holds the
		// 11th picture set.
		assertTrue(AppTestSupport.waitFor(() -> rows(list) == 14));
		assertEquals("图集11", ((News) list.getItemAtPosition(list.getHeaderViewsCount() + 10)).getTitle());
		AppTestSupport.pull(list);
		// A pull refresh drops the list back to the first page of ten rows, and the footer then
		// loads page two again.
		assertTrue(AppTestSupport.waitFor(() -> rows(list) == 10));
		clickFooter(activity.getWindow().getDecorView());
		assertTrue(AppTestSupport.waitFor(() -> rows(list) == 14));

		row(list, 0).findViewById(R.id.pic_Item).performClick();
		assertReader(shadowOf(activity).getNextStartedActivity(), "图集1", true);
	}

	@Test
	public void picColumnOfflineReadsItsCacheAndPagesOnOnceOnline() {
		ListView online = (ListView) startPicColumn("8", "图片").findViewById(R.id.pic_list);
		assertTrue(AppTestSupport.waitFor(() -> rows(online) == 10));

		// Saved here so it can be restored after the failing server is stopped.
		String port = System.getProperty("http.proxyPort");
		HttpServer down = AppTestSupport.replyAll(500); // the portal fails from now on
		AppTestSupport.setNetwork(null);
		Activity activity = startPicColumn("8", "图片");
		ListView list = (ListView) activity.findViewById(R.id.pic_list);
		// The cached first page appears at once even though no network is reported.
		assertEquals(10, rows(list));
		clickFooter(activity.getWindow().getDecorView()); // the next page was never fetched
		assertEquals(activity.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());

		AppTestSupport.setNetwork(android.net.ConnectivityManager.TYPE_WIFI); // online, the portal still failing
		clickFooter(activity.getWindow().getDecorView());
		String more = activity.getString(R.string.loadmore_label);
		// After the failed request the footer is back on its load-more label, and the toast
		// carries the timeout message.
		assertTrue(AppTestSupport.waitFor(() -> text(activity, R.id.loadmore_text).equals(more)));
		assertEquals("请求超时，请稍后重试", ShadowToast.getTextOfLatestToast());
		down.stop(0);
		// With the proxy port restored, the portal answers again, and the same footer click now
		// loads page two.
		System.setProperty("http.proxyPort", port);
		clickFooter(activity.getWindow().getDecorView());
		assertTrue(AppTestSupport.waitFor(() -> rows(list) == 14));
	}

	@Test
	public void videoColumnListsVideos() {
		Activity activity = startPicColumn("242", "视频");
		PullToRefreshTchListView list = (PullToRefreshTchListView) activity.findViewById(R.id.pic_list);
		// Column 242 must be backed by VideoColumnAdapter.
		assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof VideoColumnAdapter);
		assertTrue(AppTestSupport.waitFor(() -> rows(list) == 10));

		row(list, 0).findViewById(R.id.Commonitem).performClick();
		// A video row must open the text reader, not the picture reader.
		assertReader(shadowOf(activity).getNextStartedActivity(), "视频1", false);
	}
}
