/*
 * Tests the text reader and the picture reader using news items taken from the local portal's
 * data. readerIntent wraps an item the way the lists do, and the reader is started with it. Each
 * test then checks the shown title or page number and the comment button. It also checks that
 * collecting an item stores it, so that CollecttionActivity lists it. The picture test also pages
 * through the set and reopens it from favourites.
 */
package com.zenbelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovio.entity.News;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

	private PortalServer portal;

	@Before
	public void setUp() {
		portal = AppTestSupport.startPortal();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopPortal(portal);
	}

	/** The portal's news item at index i, as the lists hand it to the reader. */
	static Intent readerIntent(PortalServer portal, int i) {
		// Gson maps the portal's JSON item straight into News, so the reader gets the item's
		// fields from the portal data.
		News news = new Gson().fromJson(portal.data().getAsJsonArray("news").get(i), News.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NewsEntity", news);
		return new Intent().putExtra("bundle", bundle).putExtra("isPush", false);
	}

	@Test
	public void readerShowsPageOpensCommentsAndCollectsOnce() {
		Intent intent = readerIntent(portal, 0);
		News news = (News) intent.getBundleExtra("bundle").get("NewsEntity");
		Activity read = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
		assertEquals(news.getTitle(), ((TextView) read.findViewById(R.id.texttitle)).getText().toString());
		WebView web = (WebView) read.findViewById(R.id.readarticle_content);
		// The WebView must have been asked to load the item's url.
		assertEquals(news.getUrl(), shadowOf(web).getLastLoadedUrl());

		read.findViewById(R.id.msgbutton).performClick();
		Intent comment = shadowOf(read).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		// The comment screen gets the same item, compared by id.
		assertEquals(news.getId(), ((News) comment.getBundleExtra("bundle").get("NewsEntity")).getId());

		read.findViewById(R.id.collectionbutton).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已收藏", ((TextView) read.findViewById(R.id.collecttext)).getText().toString());
		read.findViewById(R.id.collectionbutton).performClick();
		// A second collect click must be refused with its own toast.
		assertEquals("您已收藏过该文章", ShadowToast.getTextOfLatestToast());

		Activity saved = Robolectric.buildActivity(CollecttionActivity.class).setup().get();
		ListView list = (ListView) saved.findViewById(R.id.conllecttion_list);
		assertEquals(1, list.getAdapter().getCount() - 2); // header and footer around one row
		// Position 1 is the single data row, just after the header.
		assertEquals(news.getTitle(), ((News) list.getAdapter().getItem(1)).getTitle());
	}

	/** Whether the page shows its loaded picture, not the loading or load-failure drawable. */
	private static boolean pictureShown(ViewPager pager, int page) {
		// Reads the ImageView from the pager's child at that index.
		ImageView image = (ImageView) pager.getChildAt(page).findViewById(R.id.imageview);
		return image.getDrawable() != null
				&& shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.empty_photo_black;
	}

	@Test
	public void pictureSetPagesAndCollects() {
		int index = 0;
		// Finds the first portal item whose modelid is 3. The loop has no bound, so the portal
		// data must hold such an item.
		while (!"3".equals(portal.data().getAsJsonArray("news").get(index).getAsJsonObject().get("modelid").getAsString())) {
			index++;
		}
		Intent intent = readerIntent(portal, index);
		News news = (News) intent.getBundleExtra("bundle").get("NewsEntity");
		int n = news.getPictures().size();
		Activity read = Robolectric.buildActivity(ReadImageActivity.class, intent).setup().get();
		TextView page = (TextView) read.findViewById(R.id.page_number);
		// The page label is the 1-based current page over the number of pictures in the set.
		assertEquals("1/" + n, page.getText().toString());
		ViewPager pager = (ViewPager) read.findViewById(R.id.read_new_scrollLayout);
		// The first two pages must show their pictures before the pager moves.
		assertTrue(AppTestSupport.waitFor(() -> pictureShown(pager, 0) && pictureShown(pager, 1)));
		pager.setCurrentItem(1);
		assertEquals("2/" + n, page.getText().toString());

		read.findViewById(R.id.imagecollectionbutton).performClick();
		assertEquals("已收藏", ((TextView) read.findViewById(R.id.imagecollecttext)).getText().toString());
		read.findViewById(R.id.imagemsgbutton).performClick();
		assertEquals(CommentActivity.class.getName(),
				shadowOf(read).getNextStartedActivity().getComponent().getClassName());

		// the saved set comes back from favourites with its pictures and opens the picture reader
		Activity saved = Robolectric.buildActivity(CollecttionActivity.class).setup().get();
		ListView list = (ListView) saved.findViewById(R.id.conllecttion_list);
		// Position 1 is the saved set's row after the header, and clicking its view must reopen
		// the picture reader.
		list.getAdapter().getView(1, null, list).performClick();
		Intent again = shadowOf(saved).getNextStartedActivity();
		assertEquals(ReadImageActivity.class.getName(), again.getComponent().getClassName());
		Activity reread = Robolectric.buildActivity(ReadImageActivity.class, again).setup().get();
		// The reopened reader counts the same number of pictures, so the set was stored with its
		// pictures.
		assertEquals("1/" + n, ((TextView) reread.findViewById(R.id.page_number)).getText().toString());
	}
}
