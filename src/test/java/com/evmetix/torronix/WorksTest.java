/*
 * Exercises a work's detail page and the pages that list works against the test server. Tests seed
 * server state through my, which sends each call as the current Global.userInfo user, and several
 * call fresh() first. The UI is then driven with taps, and results are checked both on screen and
 * with works/detail or list calls. The row helpers build each row from the adapter rather than
 * from the screen, and toasted clears the toast record after each match, so a later check cannot
 * pass on an old toast.
 */
package com.evmetix.torronix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evmetix.torronix.photo.ViewPagerActivity;
import com.evmetix.torronix.utils.CommonFunc;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: a work's detail, comments, tips, follow, favourite, praise, viewer; publish, my works, bought and favourites, new comments. */
public class WorksTest extends AppTestBase {

	/**
	 * Puts the logged-in user's uid and auth before the pairs: my("works/detail", "id", "1") sends
	 * uid, u, auth, a, id, 1. Global.userInfo must already be set, so a login comes first.
	 */
	private JSONObject my(String action, String... kv) throws Exception {
		String[] a = new String[kv.length + 4];
		System.arraycopy(kv, 0, a, 4, kv.length);
		a[0] = "uid"; a[1] = Global.userInfo.getString("uid"); a[2] = "auth"; a[3] = Global.userInfo.getString("auth");
		return server.call(action, a);
	}

	private JSONObject detail(String id) throws Exception {
		return my("works/detail", "id", id).getJSONObject("data");
	}

	/** Asserts that text was toasted since the last check. */
	private static void toasted(String text) {
		assertTrue(text, ShadowToast.showedToast(text));
		// Resetting makes the next check see only toasts shown after this one.
		ShadowToast.reset();
	}

	private static View row(AdapterView<?> v, int i) {
		// Built with no recycled view, so any row can be read whether it is on screen or not.
		return rows(v).getView(i, null, v);
	}

	private static String rowText(AdapterView<?> v, int i, int id) {
		return ((TextView) row(v, i).findViewById(id)).getText().toString();
	}

	/** Index of the row whose view id shows text, -1 when none. */
	private static int find(AdapterView<?> v, int id, String text) {
		// Indexes are adapter positions without header rows, so callers add getHeaderViewsCount
		// before clicking.
		for (int i = 0; i < rows(v).getCount(); i++)
			if (rowText(v, i, id).equals(text)) return i;
		return -1;
	}

	/** Taps the carousel page tagged tag ("img" / "video") while page current shows. */
	private void tapPage(Activity d, int current, String tag) {
		ViewPager p = (ViewPager) d.findViewById(R.id.viewPager_menu);
		// Jumps to page current without smooth scrolling, so that page is in place when the tagged
		// view is looked up and clicked.
		p.setCurrentItem(current, false);
		p.findViewWithTag(tag).performClick();
		settle();
	}

	@Test
	public void newCommentOpensItsWorkWithDetailsAndComments() throws Exception {
		mine("13800000001").findViewById(R.id.r_comment).performClick();
		CommentActivity c = next(CommentActivity.class);
		ListView lv = (ListView) c.findViewById(R.id.id_listview);
		// Comment rows are found by their content, so other comments in the list do not matter.
		int i = find(lv, R.id.txt_content, "真漂亮！");
		assertTrue(i >= 0);
		assertEquals("春日花园", rowText(lv, i, R.id.txt_title));
		assertEquals("小红", rowText(lv, i, R.id.txt_nickname));
		// Clicks use list positions, which count the header rows before the adapter rows.
		lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
		DetailActivity d = next(DetailActivity.class);
		assertEquals("春日花园", text(d, R.id.title_text));
		assertEquals("小明", text(d, R.id.txt_nickname));
		assertEquals("标签：风景,花卉", text(d, R.id.txt_tags));
		assertEquals(detail("1").getString("commentnum"), text(d, R.id.txt_comment));
		tap(d, R.id.tab1);
		ListView comments = (ListView) d.findViewById(R.id.id_listview);
		assertEquals(View.VISIBLE, comments.getVisibility());
		assertTrue(find(comments, R.id.txt_content, "真漂亮！") >= 0);
		d.onShare(null);
		// The share goes through a chooser whose wrapped send intent sits in EXTRA_INTENT.
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("春日花园 http.*1"));
	}

	/** Taps the "more" row at the end of the list. */
	private void more(ListView lv) {
		// The last adapter position is the load-more footer.
		View f = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		if (f instanceof ViewGroup) f = ((ViewGroup) f).getChildAt(0); // ListView wraps footers
		f.performClick();
		settle();
	}

	@Test
	public void newCommentsAndAWorksCommentsPageOnWithoutRepeats() throws Exception {
		fresh();
		// Sixteen new comments on uid 2's work 11 give the new-comment list more than one page of
		// 15.
		for (int i = 0; i < 16; i++)
			my("works/comment", "id", "11", "worksuid", "2", "content", "第" + i + "条");
		mine("13800000002").findViewById(R.id.r_comment).performClick();
		CommentActivity c = next(CommentActivity.class);
		// The total comes from the server, so the two-page count below holds whatever older
		// comments exist: a total of 16 gives 16, a total of 40 gives 30.
		int total = my("member/newcommentlist", "pageSize", "15", "pageNo", "2").getJSONObject("data").getInt("total");
		ListView lv = (ListView) c.findViewById(R.id.id_listview);
		assertEquals(15, rows(lv).getCount());
		// a load-more with an expired session fails; the next one gets page 2
		String auth = Global.userInfo.getString("auth");
		Global.userInfo.put("auth", "expired");
		// The failed load must not advance the page number, or the next load would skip page 2.
		more(lv);
		toasted("登录已失效，请重新登录");
		Global.userInfo.put("auth", auth);
		more(lv);
		assertEquals(Math.min(total, 30), rows(lv).getCount());
		// Row 15 is the first row of page 2 and must differ from row 0, so page 1 was not fetched
		// again.
		assertNotEquals(rowText(lv, 0, R.id.txt_content), rowText(lv, 15, R.id.txt_content));
		lv.performItemClick(null, 1, 0);
		DetailActivity d = next(DetailActivity.class);
		tap(d, R.id.tab1);
		lv = (ListView) d.findViewById(R.id.id_listview);
		// A work's comments load 10 per page.
		assertEquals(10, rows(lv).getCount());
		// a load-more with the API down fails; the next one gets page 2
		apiUp(false);
		more(lv);
		toasted("网络连接失败");
		apiUp(true);
		more(lv);
		// The same rule holds for comments: min(count, 20) after two pages.
		assertEquals(Math.min(detail("11").getInt("commentnum"), 20), rows(lv).getCount());
	}

	@Test
	public void commentIsPostedOnceAndAnEmptyOneIsNotSent() throws Exception {
		main();
		fresh();
		DetailActivity d = start(DetailActivity.class, "7", "2", "街头美食");
		int before = detail("7").getInt("commentnum");
		tap(d, R.id.tab1);
		// r1 is the comment box shown on the comments tab.
		assertEquals(View.VISIBLE, d.findViewById(R.id.r1).getVisibility());
		tap(d, R.id.comment_btn);
		// Empty content is not sent: the count stays and the button remains.
		assertEquals(before, detail("7").getInt("commentnum"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.comment_btn).getVisibility());
		((EditText) d.findViewById(R.id.txt_content_content)).setText("看着就好吃");
		tap(d, R.id.comment_btn);
		assertEquals(before + 1, detail("7").getInt("commentnum"));
		// Posting closes the box and adds the new comment to the list.
		assertEquals(View.GONE, d.findViewById(R.id.r1).getVisibility());
		assertTrue(find((ListView) d.findViewById(R.id.id_listview), R.id.txt_content, "看着就好吃") >= 0);
	}

	@Test
	public void tipUnlocksThePicturesAndTheViewer() throws Exception {
		main();
		login("13800000001");
		int gold = Global.userInfo.getInt("glod");
		DetailActivity d = start(DetailActivity.class, "9", "2", "咖啡时光");
		// Work 9 asks 2 gold, shown in the button text.
		assertEquals("立即打赏(2)", text(d, R.id.reward_btn));
		tapPage(d, 0, "img");
		toasted("请先打赏");
		// A locked picture starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		tap(d, R.id.reward_btn);
		toasted("打赏成功");
		// The tip is taken from both the local user data and the stored member record.
		assertEquals(gold - 2, Global.userInfo.getInt("glod"));
		assertEquals(gold - 2, my("member/get").getJSONObject("data").getInt("glod"));
		assertEquals(View.GONE, d.findViewById(R.id.reward_btn).getVisibility());
		tapPage(d, 0, "img");
		ViewPagerActivity v = next(ViewPagerActivity.class);
		// The viewer's pager, the first child of the content view, holds exactly one page.
		assertEquals(1, ((ViewPager) ((ViewGroup) v.findViewById(android.R.id.content)).getChildAt(0)).getAdapter().getCount());
	}

	@Test
	public void videoPageComesFirstAndThePictureViewerOpensTheTappedPicture() throws Exception {
		main();
		login("13800000002");
		DetailActivity d = start(DetailActivity.class, "3", "2", "海边日落");
		// Page 0 holds the video and page 1 the picture.
		tapPage(d, 1, "img");
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("0", i.getStringArrayListExtra("ListString").get(0));
		tapPage(d, 0, "video");
		i = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoViewBuffer.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringArrayListExtra("ListString").get(0).endsWith("sea.mp4"));
	}

	@Test
	public void followFavouriteAndPraiseToggle() throws Exception {
		main();
		fresh();
		DetailActivity d = start(DetailActivity.class, "5", "2", "小猫日常");
		int fav = detail("5").getInt("favoritenum"), praise = detail("5").getInt("praisenum");
		tap(d, R.id.image_focus);
		toasted("关注成功");
		assertEquals(1, detail("5").getInt("isFollower"));
		// the tap's own works/detail answer may land after the follow's, so the page is opened anew
		d = start(DetailActivity.class, "5", "2", "小猫日常");
		tap(d, R.id.image_focus);
		toasted("已经取消关注");
		assertEquals(0, detail("5").getInt("isFollower"));
		((View) d.findViewById(R.id.btn_collect).getParent()).performClick();
		settle();
		toasted("收藏成功");
		// Counts on screen move by one at once, e.g. 4 favourites become "5".
		assertEquals(fav + 1 + "", text(d, R.id.txt_fav));
		assertEquals(1, detail("5").getInt("isFavorite"));
		((View) d.findViewById(R.id.img_praise).getParent()).performClick();
		settle();
		toasted("点赞成功");
		assertEquals(praise + 1 + "", text(d, R.id.txt_buy));
		((View) d.findViewById(R.id.img_praise).getParent()).performClick();
		settle();
		toasted("取消点赞");
		// A second praise tap removes the praise and brings the stored count back.
		assertEquals(praise, detail("5").getInt("praisenum"));
	}

	@Test
	public void loggedOutVisitorMustTip() throws Exception {
		main();
		DetailActivity d = start(DetailActivity.class, "3", "2", "海边日落");
		// Work 3 asks 10 gold; while logged out, the comment box stays hidden.
		assertEquals("立即打赏(10)", text(d, R.id.reward_btn));
		assertEquals(View.GONE, d.findViewById(R.id.r1).getVisibility());
		tapPage(d, 0, "video");
		toasted("请先打赏");
		tap(d, R.id.reward_btn);
		next(LoginActivity.class);
	}

	@Test
	public void aDetailPageKeepsItsWorkAfterAnotherOne() throws Exception {
		main();
		fresh();
		// Built through a controller so this page can be stopped while another detail runs, and
		// then brought back.
		ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent(DetailActivity.class, "7", "2", "街头美食")).setup();
		DetailActivity d = c.get();
		settle();
		tap(d, R.id.txt_nickname);
		OtherUserActivity o = next(OtherUserActivity.class);
		c.pause().stop();
		AdapterView<?> g = ((PullToRefreshGridView) o.findViewById(R.id.other_pull_refresh_grid)).getRefreshableView();
		tap(row(g, find(g, R.id.id_grid_item_text, "小猫日常")));
		assertEquals("小猫日常", text(next(DetailActivity.class), R.id.title_text));
		c.restart().start().resume();
		settle();
		// Back on screen it still shows work 7, and its tip and share go to 7, not to work 5,
		// which was opened last.
		assertEquals("街头美食", text(d, R.id.title_text));
		tap(d, R.id.reward_btn);
		toasted("打赏成功");
		assertEquals(1, detail("7").getInt("isReward"));
		assertEquals(0, detail("5").getInt("isReward"));
		d.onShare(null);
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("街头美食 http.*=7"));
	}

	@Test
	public void tipGate() throws Exception {
		main();
		// Logged out, a tip on work 2 leads to the login page.
		DetailActivity d = start(DetailActivity.class, "2", "1", "城市夜景");
		tap(d, R.id.reward_btn);
		next(LoginActivity.class);
		fresh();
		d = start(DetailActivity.class, "2", "1", "城市夜景");
		tap(d, R.id.reward_btn);
		// The fresh user cannot pay for work 2, so the button stays and the pictures stay locked.
		toasted("金币不足，请先充值");
		assertEquals(View.VISIBLE, d.findViewById(R.id.reward_btn).getVisibility());
		tapPage(d, 0, "img");
		toasted("请先打赏");
		d = start(DetailActivity.class, "10", "1", "老街故事");
		// A price of 0 is shown without brackets.
		assertEquals("立即打赏0", text(d, R.id.reward_btn));
		tap(d, R.id.reward_btn);
		toasted("打赏成功");
		// A free tip leaves gold at 0, so the fresh user starts with none.
		assertEquals(0, Global.userInfo.getInt("glod"));
		tapPage(d, 0, "img");
		next(ViewPagerActivity.class);
	}

	/** A file of that many bytes, decoded by the app as a w x h picture. */
	private File pic(int w, int h, int bytes) throws Exception {
		// The file holds only zeros: its size is real, while width and height come from
		// Robolectric's hints for its URI, so each can be set on its own.
		File f = File.createTempFile("pic", ".png");
		Files.write(f.toPath(), new byte[bytes]);
		ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(f), w, h);
		return f;
	}

	/** Taps slot i of the publish screen and answers the picker with file f. */
	private void pick(PublishActivity p, int i, File f) {
		AdapterView<?> h = (AdapterView<?>) p.findViewById(R.id.horizon_listview);
		row(h, i).findViewById(R.id.rContent).performClick();
		// The slot starts a picker for a result, and the test answers it with the file's URI as
		// the picked item.
		Intent req = shadowOf(p).getNextStartedActivityForResult().intent;
		shadowOf(p).receiveResult(req, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		settle();
	}

	@Test
	public void publishWithUploadThenListAndDeleteMyWork() throws Exception {
		mine("13800000001").findViewById(R.id.r_ziyuan).performClick();
		ResourceActivity res = next(ResourceActivity.class);
		res.pubClick(null);
		PublishActivity p = next(PublishActivity.class);
		String tag = text(p, R.id.bq_1);
		tap(p, R.id.bq_1);
		// Tapping a suggested tag appends it with a trailing comma.
		assertEquals(tag + ",", text(p, R.id.txt_tags));
		File video = File.createTempFile("clip", ".mp4");
		Files.write(video.toPath(), new byte[2048]);
		// Slot 0 takes a video and slot 1 a picture; afterwards the strip has three cells, the two
		// filled ones and one more.
		pick(p, 0, video);
		pick(p, 1, pic(600, 600, 4096));
		AdapterView<?> h = (AdapterView<?>) p.findViewById(R.id.horizon_listview);
		assertEquals(3, rows(h).getCount());
		// The time suffix keeps the title unique from run to run, since the server keeps its
		// works.
		String title = "上传测试" + System.nanoTime();
		((EditText) p.findViewById(R.id.txt_title)).setText(title);
		((EditText) p.findViewById(R.id.txt_desc)).setText("一段视频和一张图");
		((EditText) p.findViewById(R.id.txt_gold)).setText("3");
		p.pubClick(null);
		settle();
		toasted("发布成功");
		assertTrue(p.isFinishing());
		tap(res, R.id.r_tab2);
		ListView lv = (ListView) res.findViewById(R.id.id_listview);
		int i = find(lv, R.id.txt_title, title);
		assertTrue(i >= 0);
		JSONObject w = null;
		JSONArray mine = my("works/list", "validate", "0", "pageSize", "100").getJSONObject("data").getJSONArray("rows");
		for (int k = 0; k < mine.length(); k++)
			if (mine.getJSONObject(k).getString("title").equals(title)) w = mine.getJSONObject(k);
		// A videsize above 0 shows that the video upload reached the server.
		assertTrue(detail(w.getString("id")).getJSONObject("works").getLong("videsize") > 0);
		assertEquals("待审核", rowText(lv, i, R.id.txt_state));
		// The list shows the creation time as yyyy-MM-dd HH:mm, followed by the publish suffix.
		assertEquals(CommonFunc.timeStamp2Date(w.getString("createtime"), "yyyy-MM-dd HH:mm") + "发布", rowText(lv, i, R.id.txt_time));
		tap(res, R.id.txt_edit);
		// Children are indexed by what is on screen: position plus headers minus the first visible
		// position.
		View ck = lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition()).findViewById(R.id.ck);
		// In edit mode each row click flips the check box: on, off, on, read through the
		// drawable's resource id.
		for (int drawn : new int[] { android.R.drawable.checkbox_on_background, android.R.drawable.checkbox_off_background, android.R.drawable.checkbox_on_background }) {
			lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
			assertEquals(drawn, shadowOf(((CheckBox) ck).getButtonDrawable().getCurrent()).getCreatedFromResId());
		}
		// Deleting needs the confirm dialog, and it removes the work from the screen and from the
		// server list.
		tap(res, R.id.btn_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		toasted("删除成功");
		assertEquals(-1, find(lv, R.id.txt_title, title));
		assertFalse(my("works/list", "validate", "0", "pageSize", "100").toString().contains(title));
	}

	@Test
	public void boughtAndFavouritesListAndDelete() throws Exception {
		fresh();
		// The fresh user tips work 5 and favourites work 7, so each page has exactly one cell.
		my("works/reward", "id", "5");
		my("works/favorite", "id", "7");
		MineActivity m = mine(null);
		// The bought and favourite pages share BuyActivity, so each entry, title and list call is
		// checked the same way.
		int[] entries = { R.id.r_buy, R.id.r_shoucang };
		String[] titles = { "小猫日常", "街头美食" }, lists = { "member/rewardlist", "member/favoritelist" };
		for (int k = 0; k < 2; k++) {
			m.findViewById(entries[k]).performClick();
			BuyActivity b = next(BuyActivity.class);
			AdapterView<?> g = ((PullToRefreshGridView) b.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
			assertEquals(1, rows(g).getCount());
			assertEquals(titles[k], rowText(g, 0, R.id.id_grid_item_text));
			tap(b, R.id.txt_edit);
			// In edit mode, a tap on the cell selects it for the delete-all.
			row(g, 0).findViewById(R.id.layout).performClick();
			tap(b, R.id.btn_alldel);
			toasted("删除成功");
			assertEquals(0, rows(g).getCount());
			// The server list is empty as well.
			assertEquals(0, my(lists[k], "pageSize", "10", "pageNo", "1").getJSONObject("data").getJSONArray("rows").length());
		}
	}

	@Test
	public void boughtCellsShowTheirOwnSelectionAndAFailedPullEnds() throws Exception {
		fresh();
		my("works/reward", "id", "5");
		my("works/reward", "id", "7");
		mine(null).findViewById(R.id.r_buy).performClick();
		BuyActivity b = next(BuyActivity.class);
		PullToRefreshGridView pull = (PullToRefreshGridView) b.findViewById(R.id.pull_refresh_grid);
		AdapterView<?> g = pull.getRefreshableView();
		tap(b, R.id.txt_edit);
		// The cell is built once and then passed back as the recycled view.
		View cell = row(g, 0);
		cell.findViewById(R.id.layout).performClick();
		int check = R.id.checkTextViewFromMediaChooserGridItemRowView1;
		assertEquals(View.VISIBLE, cell.findViewById(check).getVisibility());
		// the cell reused for the other item shows that item's state, and back
		assertEquals(View.GONE, rows(g).getView(1, cell, g).findViewById(check).getVisibility());
		assertEquals(View.VISIBLE, rows(g).getView(0, cell, g).findViewById(check).getVisibility());
		// a pull-down with an expired session ends with the message
		Global.userInfo.put("auth", "expired");
		touch(pull, 10, 50, 10, 250);
		// The pull is taken as over once the pull view's first child is no longer shown.
		waitUntil(() -> !pull.getChildAt(0).isShown());
		toasted("登录已失效，请重新登录");
	}

	@Test
	public void publishLimits() throws Exception {
		main();
		fresh();
		PublishActivity p = start(PublishActivity.class);
		p.pubClick(null);
		// Publishing with nothing picked is refused.
		toasted("请选择上传的资源");
		CheckBox vip = (CheckBox) p.findViewById(R.id.ck_vip);
		vip.performClick();
		// The VIP option is refused for a user without VIP, and it stays unchecked.
		toasted("请先开通vip");
		assertFalse(vip.isChecked());
		AdapterView<?> h = (AdapterView<?>) p.findViewById(R.id.horizon_listview);
		pick(p, 1, pic(500, 800, 4096));
		// 500 x 800 is refused since one side is under 600; 600 x 600 is taken below, so 600
		// itself passes.
		toasted("图片的宽和高不能小于600");
		pick(p, 1, pic(640, 640, 1536 * 1024));
		// 640 x 640 passes the size rule, but 1.5 MB is over the file-size limit.
		toasted("图片大小超出限制");
		// Refused pictures add no cell.
		assertEquals(2, rows(h).getCount());
		pick(p, 1, pic(600, 600, 4096));
		assertEquals(3, rows(h).getCount());
		((EditText) p.findViewById(R.id.txt_tags)).setText("手写");
		tap(p, R.id.bq_1);
		// Tag taps append to text typed by hand.
		assertEquals("手写," + text(p, R.id.bq_1) + ",", text(p, R.id.txt_tags));
		((EditText) p.findViewById(R.id.txt_title)).setText("超价作品");
		((EditText) p.findViewById(R.id.txt_desc)).setText("描述");
		((EditText) p.findViewById(R.id.txt_gold)).setText("11");
		p.pubClick(null);
		// A price of 11 is over the limit of 10.
		toasted("价格不能高于10金豆");
	}
}
