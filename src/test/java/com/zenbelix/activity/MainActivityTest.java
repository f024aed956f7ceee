/*
 * Robolectric tests of MainActivity against the in-process portal: the pager's page order and head
 * title, opening and closing the sliding pane, the search button, the double back-key exit, the
 * menu grid's tiles, and a recreate. showPictureColumn edits the portal's column list before the
 * activity starts, so tests that call it build their expectations from the same data the app
 * receives. start() returns only after the pager has an adapter.
 */
package com.zenbelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovio.adapter.MainListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

/** The main screen's pager, head, pane and back key, and the menu grid. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private PortalServer portal;

	@Before
	public void setUp() {
		portal = AppTestSupport.startPortal();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopPortal(portal);
	}

	private MainActivity start() {
		// The adapter may not yet be set when setup returns, so the helper waits for it.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_test);
		assertTrue(AppTestSupport.waitFor(() -> pager.getAdapter() != null));
		return activity;
	}

	/** Shows the hidden column "图片" and returns the names of the columns then visible. */
	private List<String> showPictureColumn() {
		List<String> names = new ArrayList<>();
		for (JsonElement e : portal.data().getAsJsonArray("columns")) {
			JsonObject column = e.getAsJsonObject();
			if (column.get("catname").getAsString().equals("图片")) {
				column.addProperty("hide", "0");
			}
			// Only columns with hide "0" are collected, in the portal's order, which the tests
			// match against the pager pages after home and the grid tiles.
			if (column.get("hide").getAsString().equals("0")) {
				names.add(column.get("catname").getAsString());
			}
		}
		return names;
	}

	@Test
	public void pagerHoldsHomeThenEachVisibleColumnAndTitleFollowsPage() {
		List<String> names = showPictureColumn();
		MainActivity activity = start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_test);
		MainListView adapter = (MainListView) pager.getAdapter();
		// One page per visible column plus the home page at index 0.
		assertEquals(names.size() + 1, adapter.getCount());
		assertTrue(adapter.getItem(0) instanceof IndexFragment);
		for (int i = 0; i < names.size(); i++) {
			// The picture column gets a PicVideoFragment; every other column gets a
			// ColumnFragment.
			assertEquals(names.get(i).equals("图片") ? PicVideoFragment.class : ColumnFragment.class,
					adapter.getItem(i + 1).getClass());
		}
		TextView title = (TextView) activity.findViewById(R.id.common_head_title);
		// Page 3 is the third column, names index 2, because page 0 is home.
		pager.setCurrentItem(3);
		assertEquals(names.get(2), title.getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility());
		pager.setCurrentItem(0);
		// On the home page the title is gone and the logo shows instead.
		assertEquals(View.GONE, title.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.common_head_logo).getVisibility());
	}

	/** Lets the pane's slide run its course and draws frames, as a screen would. */
	private static void frames(MainActivity activity) {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Three one-second steps give the slide time to finish, and drawing each frame lets the
		// pane advance as it would on screen.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			decor.draw(new Canvas(bitmap));
		}
	}

	@Test
	public void headButtonOpensMenuAndCloseMenuClosesIt() {
		MainActivity activity = start();
		View back = activity.findViewById(R.id.setbutton);
		View close = activity.findViewById(R.id.closeMenu);
		back.performClick();
		frames(activity);
		// Opening the pane swaps the head buttons: close becomes visible and the menu button
		// invisible, and closing reverses both.
		assertTrue(activity.getSlidingPaneLayout().isOpen());
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals(View.INVISIBLE, back.getVisibility());
		close.performClick();
		frames(activity);
		assertFalse(activity.getSlidingPaneLayout().isOpen());
		assertEquals(View.INVISIBLE, close.getVisibility());
		assertEquals(View.VISIBLE, back.getVisibility());
	}

	@Test
	public void searchButtonOpensSearch() {
		MainActivity activity = start();
		activity.findViewById(R.id.searchbutton).performClick();
		assertEquals(SearchActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceExits() throws InterruptedException {
		MainActivity activity = start();
		// MainActivity measures the 2 s with the wall clock.
		Thread.sleep(2100);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first press only shows the toast; the second, within 2 s, finishes the activity.
		assertEquals("再次点击退出领导者", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuListsVisibleColumnsAndTilesOpenThem() {
		List<String> names = showPictureColumn();
		MainActivity activity = start();
		GridView grid = (GridView) activity.findViewById(R.id.MenuGridView);
		// Waits for the adapter, the tile count and laid-out children, since the tiles are checked
		// through their child views.
		assertTrue(AppTestSupport.waitFor(() -> grid.getAdapter() != null
				&& grid.getAdapter().getCount() == names.size() && grid.getChildCount() > 0));
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertEquals(names.get(i), ((TextView) grid.getChildAt(i).findViewById(R.id.ItemCatName))
					.getText().toString());
		}
		// The first tile, catid 344, opens NewsActivity with the column's id, name and description
		// as extras.
		grid.getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("344", intent.getStringExtra("catid"));
		assertEquals("当代头条", intent.getStringExtra("catname"));
		assertEquals("高度影响方向", intent.getStringExtra("catdescription"));
		// The picture tile opens PicVideoActivity instead, with catid 8.
		grid.getChildAt(names.indexOf("图片")).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PicVideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("8", intent.getStringExtra("catid"));
		activity.findViewById(R.id.setting).performClick();
		assertEquals(SetActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recreatedMainScreenGetsItsPagerAndMenuBack() {
		List<String> names = showPictureColumn();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager before = (ViewPager) controller.get().findViewById(R.id.vp_test);
		assertTrue(AppTestSupport.waitFor(() -> before.getAdapter() != null));
		// Plus one because pager page 0 is the home page.
		int pictures = names.indexOf("图片") + 1;
		before.setCurrentItem(pictures); // the home page and the picture page are both kept
		// recreate destroys and rebuilds the activity; the test then waits until the new pager and
		// grid reach the same counts as before.
		MainActivity activity = controller.recreate().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_test);
		GridView grid = (GridView) activity.findViewById(R.id.MenuGridView);
		assertTrue(AppTestSupport.waitFor(() -> pager.getAdapter() != null
				&& pager.getAdapter().getCount() == names.size() + 1 && grid.getAdapter() != null
				&& grid.getAdapter().getCount() == names.size()));
		for (int page : new int[] {0, pictures}) {
			pager.setCurrentItem(page);
			// Kept fragments are found by the FragmentPagerAdapter tag form
			// "android:switcher:<pager id>:<position>".
			Fragment shown = activity.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.vp_test + ":" + page);
			assertTrue(AppTestSupport.waitFor(() -> shown.getView() != null));
			ListView list = (ListView) shown.getView().findViewById(R.id.friend_list);
			// More than the header count plus one means at least one data row besides the footer.
			assertTrue(AppTestSupport.waitFor(() -> list.getCount() > list.getHeaderViewsCount() + 1));
		}
		// The head title follows the last selected page, the picture page.
		assertEquals("图片", ((TextView) activity.findViewById(R.id.common_head_title)).getText().toString());
	}
}
