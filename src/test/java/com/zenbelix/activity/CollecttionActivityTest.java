/*
 * Robolectric tests of the favourites screen: with nothing saved it shows a toast and hides its
 * footer, and twelve saved items load ten at a time, newest first, through the footer, with a tap
 * on a row opening the reader.
 */
package com.zenbelix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evrovio.entity.News;
import com.evrovio.util.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollecttionActivityTest {

	@Test
	public void emptyFavouritesShowToastAndNoFooter() {
		// Nothing is saved beforehand, so the screen must report that there are no records.
		Activity saved = Robolectric.buildActivity(CollecttionActivity.class).setup().get();
		assertEquals("无收藏记录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, saved.findViewById(R.id.loadmore_text).getVisibility());
	}

	@Test
	public void favouritesPageInTensNewestFirstAndOpenTheReader() {
		DatabaseUtils db = new DatabaseUtils(RuntimeEnvironment.getApplication());
		db.opWriteDatabase();
		// The table is created and filled here, before the screen is built, so its first query
		// sees all twelve rows.
		db.createTable();
		for (int i = 1; i <= 12; i++) {
			News news = new News();
			news.setId(String.valueOf(i));
			news.setCatid("344");
			news.setTitle("收藏" + i);
			news.setModelid("1");
			news.setUrl("http://www.news-portal.example/html/344/" + i + ".html");
			db.saveNews(news);
		}
		db.closeDatabase();
		Activity saved = Robolectric.buildActivity(CollecttionActivity.class).setup().get();
		ListView list = (ListView) saved.findViewById(R.id.conllecttion_list);
		// The adapter counts a header and a footer besides the rows, hence the minus 2; twelve
		// stored rows give a first page of 10.
		assertEquals(10, list.getAdapter().getCount() - 2);
		// Position 1 is the first data row after the header; newest first puts id 12 there.
		assertEquals("收藏12", ((News) list.getAdapter().getItem(1)).getTitle());

		View footer = saved.findViewById(R.id.loadmore_layout);
		footer.performClick();
		assertEquals(12, list.getAdapter().getCount() - 2);
		assertEquals("收藏1", ((News) list.getAdapter().getItem(12)).getTitle());
		// A third page finds nothing left, so the toast reports that loading is finished and the
		// count stays at 12.
		footer.performClick();
		assertEquals("加载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(12, list.getAdapter().getCount() - 2);

		// Tapping the first data row must start ReadActivity with that row's News, id 12, in the
		// bundle.
		list.getAdapter().getView(1, null, list).performClick();
		Intent read = shadowOf(saved).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("12", ((News) read.getBundleExtra("bundle").get("NewsEntity")).getId());
	}
}
