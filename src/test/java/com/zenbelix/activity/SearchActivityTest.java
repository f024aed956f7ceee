/*
 * Tests SearchActivity against the local portal, with Wi-Fi reported and the activity started
 * before each test. Expected results are worked out from the portal's own data by matching titles,
 * in portal order. They are compared with the titles in the wrapped result adapter after each
 * search or footer click. Paging continues until the end-of-list toast shows. A further click must
 * give a different toast, and a second keyword must restart paging from its own first page.
 */
package com.zenbelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrovio.entity.News;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

/** Search the portal, page through the results, open a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private PortalServer portal;
	private SearchActivity activity;

	@Before
	public void setUp() {
		portal = AppTestSupport.startPortal();
		AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
		activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopPortal(portal);
	}

	private ListAdapter results() {
		// Unwrapping the HeaderViewListAdapter keeps the header and footer out of the counts and
		// positions.
		return ((HeaderViewListAdapter) ((android.widget.ListView) activity.findViewById(R.id.serch_list))
				.getAdapter()).getWrappedAdapter();
	}

	private void search(String keyword) {
		((EditText) activity.findViewById(R.id.search_edit)).setText(keyword);
		activity.findViewById(R.id.searchclick).performClick();
	}

	/** Titles of the portal's items holding the keyword, in id order (the portal's order). */
	private List<String> matching(String keyword) {
		List<String> titles = new ArrayList<String>();
		for (JsonElement e : portal.data().getAsJsonArray("news")) {
			String title = e.getAsJsonObject().get("title").getAsString();
			if (title.contains(keyword)) {
				titles.add(title);
			}
		}
		return titles;
	}

	private List<String> shown() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < results().getCount(); i++) {
			titles.add(((News) results().getItem(i)).getTitle());
		}
		return titles;
	}

	/** Clicks the footer and waits until the list has finished loading. */
	private void footer() {
		activity.findViewById(R.id.loadmore_layout).performClick();
		final TextView text = (TextView) activity.findViewById(R.id.loadmore_text);
		// The click only starts the load; the load is done once the footer text is back on its
		// idle label.
		assertTrue(AppTestSupport.waitFor(() -> text.getText().toString().equals("点击加载更多")));
	}

	@Test
	public void keywordListsPortalMatchesAndFooterPagesUntilEmpty() {
		List<String> expected = matching("新闻");
		// More than 30 matches makes sure the paging loop runs past the second page.
		assertTrue(expected.size() > 30);
		search("新闻");
		assertTrue(AppTestSupport.waitFor(() -> results().getCount() == 10));
		assertEquals(expected.subList(0, 10), shown());

		footer();
		assertEquals(expected.subList(0, 20), shown());

		while (!"已加载完".equals(ShadowToast.getTextOfLatestToast())) {
			int before = results().getCount();
			footer();
			// Each pass must either add rows or end with the end-of-list toast, so a footer click
			// that loads nothing fails the test instead of looping forever.
			assertTrue(results().getCount() > before || "已加载完".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(expected, shown());
		footer();
		// Clicking again after the end must give a different toast.
		assertEquals("内容已发布完", ShadowToast.getTextOfLatestToast());

		// a new search pages from its own 11th result
		List<String> other = matching("当代头条");
		search("当代头条");
		// Waits for the new titles rather than for a count of 10, because the old list already
		// holds more rows than that.
		assertTrue(AppTestSupport.waitFor(() -> shown().equals(other.subList(0, 10))));
		footer();
		assertEquals(other.subList(0, 20), shown());
	}

	@Test
	public void emptyKeywordOnlyShowsToast() {
		search("   ");
		assertEquals("请填写搜索内容", ShadowToast.getTextOfLatestToast());
		final long end = System.currentTimeMillis() + 500;
		AppTestSupport.waitFor(() -> System.currentTimeMillis() > end);
		// A blank keyword only shows the toast, so half a second later the list is still empty.
		assertEquals(0, results().getCount());
	}

	@Test
	public void rowsOpenTheReaderByModel() {
		search("新闻");
		assertTrue(AppTestSupport.waitFor(() -> results().getCount() == 10));
		// The row view from the results adapter is clicked directly, which fires the row's own
		// click handler.
		results().getView(0, null, null).performClick();
		Intent read = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertFalse(read.getBooleanExtra("isPush", true));
		News news = (News) read.getBundleExtra("bundle").getSerializable("NewsEntity");
		assertEquals(((News) results().getItem(0)).getId(), news.getId());

		search("图集");
		// Waits for a picture set at the top, because the previous results stay on screen until
		// the new ones arrive.
		assertTrue(AppTestSupport.waitFor(() -> results().getCount() > 0
				&& ((News) results().getItem(0)).getTitle().contains("图集")));
		results().getView(0, null, null).performClick();
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReadImageActivity.class.getName(), image.getComponent().getClassName());
		// An item with model 3 opens ReadImageActivity.
		assertEquals("3", ((News) image.getBundleExtra("bundle").getSerializable("NewsEntity")).getModelid());
	}
}
