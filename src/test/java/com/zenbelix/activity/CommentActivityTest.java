/*
 * Tests the comment screen against the in-process portal: a thread seeded in the portal's data is
 * listed with its HTML stripped, a comment posted through the popup is stored and then listed, an
 * empty reply leaves only header and footer, and Html2Text is checked directly. setUp builds the
 * reader intent for news 1 and derives the thread key from its catid and id, so each test reads
 * and writes the same thread in portal.data().
 */
package com.zenbelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovio.entity.News;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	private PortalServer portal;
	private Intent intent;
	private String commentid;

	@Before
	public void setUp() {
		portal = AppTestSupport.startPortal();
		AppTestSupport.setNetwork(android.net.ConnectivityManager.TYPE_WIFI);
		intent = ReadActivityTest.readerIntent(portal, 1);
		News news = (News) intent.getBundleExtra("bundle").get("NewsEntity");
		// Thread key for the news, e.g. catid 344 and id 7 give "content_344-7-1"; tests seed or
		// inspect the portal's comments under it.
		commentid = "content_" + news.getCatid() + "-" + news.getId() + "-1";
	}

	@After
	public void tearDown() {
		AppTestSupport.stopPortal(portal);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens the comments and waits until the portal's list has been loaded (rows besides header and footer). */
	private ListView open(int rows) {
		Activity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.comment_list);
		// The adapter wraps the rows in a header and a footer, so the wait compares count minus 2
		// with the expected rows; the list fills asynchronously, hence the polling.
		assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() - 2 == rows));
		return list;
	}

	@Test
	public void listsThePortalsCommentsForTheNews() {
		JsonObject comment = new JsonObject();
		comment.addProperty("username", "读者乙");
		comment.addProperty("content", "<div class=\"c\">好<br/>很好</div>");
		comment.addProperty("support", "5");
		JsonArray thread = new JsonArray();
		thread.add(comment);
		portal.data().getAsJsonObject("comments").add(commentid, thread);

		ListView list = open(1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("读者乙", text(row, R.id.comment_username));
		// The markup is stripped to plain text with CRLF line ends, as the expected value shows.
		assertEquals("好\r\n很好\r\n", text(row, R.id.comment_content));
	}

	@Test
	public void postingThroughThePopupStoresACommentThatIsListed() {
		Activity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		comments.findViewById(R.id.comment_edit).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();

		((EditText) content.findViewById(R.id.msg_content)).setText("   ");
		content.findViewById(R.id.msg_btn_post).performClick();
		assertEquals("请填写留言内容", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		assertFalse(portal.data().getAsJsonObject("comments").has(commentid));

		((EditText) content.findViewById(R.id.msg_content)).setText("说得对");
		content.findViewById(R.id.msg_btn_post).performClick();
		// A successful post closes the popup only once the portal's reply has been handled, so the
		// test polls for it.
		assertTrue(AppTestSupport.waitFor(() -> !popup.isShowing()));
		assertEquals("评论成功,请等待小编审核。谢谢您的参与", ShadowToast.getTextOfLatestToast());

		ListView list = open(1);
		View row = list.getAdapter().getView(1, null, list);
		// The stored comment is listed under the fixed client-user name, not a name the test
		// supplied.
		assertEquals("领导者客户端用户", text(row, R.id.comment_username));
		assertEquals("说得对", text(row, R.id.comment_content));
	}

	@Test
	public void anEmptyReplyShowsNoComments() {
		HttpServer empty = AppTestSupport.replyAll(200);
		Activity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.comment_list);
		assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null));
		empty.stop(0);
		assertEquals(2, list.getAdapter().getCount()); // header and footer only
		// With no rows the footer's load-more text is hidden.
		assertEquals(View.GONE, comments.findViewById(R.id.loadmore_text).getVisibility());
	}

	@Test
	public void html2TextStripsTheTagsCommentBodiesCarry() {
		// The expected result keeps the trailing unescaped </span>, so only the opening tags and
		// the escaped closing tags are removed, and <br/> becomes CRLF.
		assertEquals("a\r\nb\r\nc</span>",
				CommentActivity.Html2Text("<div class=\"x\"><span style=\"y\">a<br/>b<\\/span><\\/div>c</span>"));
	}
}
