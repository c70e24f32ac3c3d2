/*
 * Drives the user-space screens end to end against the test server. Each test first sets follow
 * state on the server through follow, which reads the space info and flips the relation only when
 * it differs. It then walks the UI from the main screen, search, a work's detail or the my page,
 * and checks what the screens show against fresh getspaceinfo answers. Server state carries from
 * test to test, so tests that need a relation set it at their start, and the unfollow test puts it
 * back at its end.
 */
package com.evmetix.torronix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evmetix.torronix.utils.CommonFunc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Users: another user's space, follow, flowers, my fans and follows, suggested users. */
public class UsersTest extends AppTestBase {
	static final String P1 = "13800000001", P2 = "13800000002";

	/**
	 * Logs in anew on every call and returns the login data, whose uid and auth the other helpers
	 * send; the password goes as the MD5 of a fixed value.
	 */
	JSONObject user(String phone) throws Exception {
		return server.call("member/login", "phone", phone, "password", CommonFunc.md5("123456"), "device", "android", "code", "123456").getJSONObject("data");
	}

	/** uid's space info as phone's user sees it. */
	JSONObject space(String phone, int uid) throws Exception {
		// Counts and isFollower in the answer are as seen by phone's user, so isFollower tells
		// whether that user follows uid.
		return server.call("member/getspaceinfo", "auth", user(phone).getString("auth"), "spaceuid", "" + uid).getJSONObject("data");
	}

	/** Sets whether phone's user follows uid, on the server. */
	void follow(String phone, int uid, int on) throws Exception {
		JSONObject u = user(phone);
		// member/follower is only called when the state differs, so it is used as a toggle: with
		// on = 1, an isFollower of 0 sends one call and an isFollower of 1 sends none.
		if (space(phone, uid).getInt("isFollower") != on)
			server.call("member/follower", "uid", u.getString("uid"), "auth", u.getString("auth"), "touid", "" + uid);
	}

	/** Logs in from the main screen, opens "my" and taps the entry id there. */
	<T extends android.app.Activity> T fromMine(String phone, int id, Class<T> c) throws Exception {
		// Each next call takes the activity the previous tap started, so the main screen, login,
		// the "my" tab and the entry must come in this order.
		MainActivity m = main();
		login(phone);
		m.getWindow().getDecorView().findViewWithTag("my").performClick();
		next(MineActivity.class).findViewById(id).performClick();
		return next(c);
	}

	/** Searches 小红 from the running main screen. */
	SearchActivity searchHer() {
		// Needs a MainActivity already running, since it goes through getInstance; settle lets the
		// search answers arrive before the caller reads the result lists.
		MainActivity.getInstance().findViewById(R.id.img_search).performClick();
		SearchActivity s = next(SearchActivity.class);
		s.editText.setText("小红");
		s.editText.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		settle();
		return s;
	}

	/** 小明 searches 小红 and taps her in the users strip. */
	OtherUserActivity hersAsHim() throws Exception {
		main();
		login(P1);
		((AdapterView<?>) searchHer().findViewById(R.id.horizon_listview11)).performItemClick(null, 0, 0);
		return next(OtherUserActivity.class);
	}

	/** Taps the row showing name in list id and returns the space it opens. */
	OtherUserActivity open(Activity a, int id, String name) {
		ListView l = (ListView) a.findViewById(id);
		// Positions count one leading row before the data rows, so data index k is position k + 1;
		// a name not listed gives index -1, position 0, and the name check below fails.
		l.performItemClick(null, texts(l, R.id.txt_nickname).indexOf(name) + 1, 0);
		OtherUserActivity n = next(OtherUserActivity.class);
		assertEquals(name, text(n, R.id.account_name));
		return n;
	}

	View optImg(View list, int row) {
		AdapterView<?> l = (AdapterView<?>) list;
		// The row is built by the adapter with no recycled view rather than taken from the screen,
		// so rows scrolled out of view can be checked and tapped too.
		return rows(l).getView(row, null, l).findViewById(R.id.opt_img);
	}

	int bg(View v) {
		// Compares backgrounds by the drawable resource id Robolectric records, e.g.
		// R.drawable.btn_fans_state4 for a not-yet-followed row below.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void spaceShowsHeaderAndEachTab() throws Exception {
		// P2's user follows uid 1, so uid 1 shows in the follows tab checked below.
		follow(P2, 1, 1);
		OtherUserActivity o = hersAsHim();
		JSONObject info = space(P1, 2);
		assertEquals("小红", text(o, R.id.account_name));
		assertEquals(info.getString("worksnum"), text(o, R.id.a_t1));
		assertEquals(info.getString("flower"), text(o, R.id.txt_flower));
		// The works grid shows only its first page of at most 10 cells, e.g. 14 works give 10
		// cells.
		assertEquals(Math.min(10, info.getInt("worksnum")), texts(o.findViewById(R.id.other_pull_refresh_grid), R.id.id_grid_item_text).size());
		// with the API down a pull-down on the works ends with the message
		apiUp(false);
		View works = o.findViewById(R.id.other_pull_refresh_grid);
		touch(works, 10, 50, 10, 250);
		// The pull is taken as over once the grid's first child is no longer shown.
		waitUntil(() -> !((ViewGroup) works).getChildAt(0).isShown());
		assertEquals("网络连接失败", toast());
		apiUp(true);
		o.findViewById(R.id.r_guanzhu).performClick();
		settle();
		assertTrue(texts(o.findViewById(R.id.other_follows), R.id.txt_nickname).contains("小明"));
		o.findViewById(R.id.r_fans).performClick();
		settle();
		// r3_img marks the selected fans tab; the fans list holds one row per fan counted by
		// fansnum.
		assertEquals(View.VISIBLE, o.findViewById(R.id.r3_img).getVisibility());
		assertEquals(info.getInt("fansnum"), texts(o.findViewById(R.id.other_fans), R.id.txt_nickname).size());
	}

	@Test
	public void tabsListTheirOwnSpacesPeopleAfterANestedSpace() throws Exception {
		follow(P2, 1, 1);
		OtherUserActivity o = hersAsHim();
		tap(o, R.id.r_guanzhu);
		// Opening and closing a nested space must not leave that space's people in this one: the
		// fans tab still shows uid 2's fans, and uid 2 is never her own fan.
		open(o, R.id.other_follows, "小明").finish();
		tap(o, R.id.r_fans);
		List<String> fans = texts(o.findViewById(R.id.other_fans), R.id.txt_nickname);
		assertEquals(space(P1, 2).getInt("fansnum"), fans.size());
		assertFalse(fans.contains("小红"));
	}

	@Test
	public void loggedOutVisitorBrowsesSpacesWithoutFollowButton() throws Exception {
		// Both follow directions are set so each of uid 2's tabs lists uid 1.
		follow(P2, 1, 1);
		follow(P1, 2, 1);
		main();
		// No login here: the space is reached from work 5's detail by tapping its author's name.
		tap(start(DetailActivity.class, "5", "2", "小猫日常"), R.id.txt_nickname);
		OtherUserActivity o = next(OtherUserActivity.class);
		assertEquals(View.GONE, o.findViewById(R.id.btn_guanzhu).getVisibility());
		tap(o, R.id.r_guanzhu);
		open(o, R.id.other_follows, "小明");
		tap(o, R.id.r_fans);
		open(o, R.id.other_fans, "小明");
		SearchActivity s = searchHer();
		// searchbtn_2 switches the results to users.
		tap(s, R.id.searchbtn_2);
		open(s, R.id.search_yonghu, "小红");
	}

	@Test
	public void followFromSpaceAndFromUserResults() throws Exception {
		// Starts unfollowed so both follow paths have something to do.
		follow(P1, 2, 0);
		OtherUserActivity o = hersAsHim();
		View b = o.findViewById(R.id.btn_guanzhu);
		// The local follower count must rise by one without a reload from the server.
		int n = Global.userInfo.getInt("followernum");
		b.performClick();
		settle();
		assertEquals(1, space(P1, 2).getInt("isFollower"));
		assertEquals(View.GONE, b.getVisibility());
		assertEquals(n + 1, Global.userInfo.getInt("followernum"));
		// Unfollows on the server only; the search screen is still running behind the space, and
		// its users tab must then show the unfollowed state.
		follow(P1, 2, 0);
		SearchActivity s = SearchActivity.getInstance();
		s.findViewById(R.id.searchbtn_2).performClick();
		settle();
		View users = s.findViewById(R.id.search_yonghu);
		// In these rows btn_fans_state4 is the not-followed look and btn_guanzhu1 the followed
		// one.
		assertEquals(R.drawable.btn_fans_state4, bg(optImg(users, 0)));
		optImg(users, 0).performClick();
		settle();
		assertTrue(ShadowToast.showedToast("关注成功"));
		assertEquals(1, space(P1, 2).getInt("isFollower"));
		assertEquals(R.drawable.btn_guanzhu1, bg(optImg(users, 0)));
	}

	@Test
	public void sendFlowerCostsGold() throws Exception {
		OtherUserActivity o = hersAsHim();
		// Gold is read under the key "glod", as the user data spells it.
		int gold = Global.userInfo.getInt("glod"), flowers = Integer.parseInt(text(o, R.id.txt_flower));
		o.findViewById(R.id.btn_songhua).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否消耗1个金豆给该用户赠送一朵鲜花？", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(ShadowToast.showedToast("赠送成功"));
		// One flower costs one gold: gold drops by 1 locally and the flower count rises by 1 on
		// the server.
		assertEquals(gold - 1, Global.userInfo.getInt("glod"));
		assertEquals(flowers + 1, space(P1, 2).getInt("flower"));
	}

	@Test
	public void myFansOpenAFansSpace() throws Exception {
		follow(P2, 1, 1);
		FansActivity f = fromMine(P1, R.id.r_fans, FansActivity.class);
		assertEquals("我的粉丝", text(f, R.id.title_text));
		List<String> names = texts(f.findViewById(R.id.id_listview), R.id.txt_nickname);
		// One row per fan, matching the fansnum kept in Global.userInfo.
		assertEquals(names.size(), Global.userInfo.getInt("fansnum"));
		((ListView) f.findViewById(R.id.id_listview)).performItemClick(null, names.indexOf("小红") + 1, 0);
		assertEquals("小红", text(next(OtherUserActivity.class), R.id.account_name));
	}

	@Test
	public void myFollowsUnfollowInTheList() throws Exception {
		follow(P2, 1, 1);
		// P2 follows uid 1 (set above), so P2's follows list has that row with the followed
		// background.
		FansActivity f = fromMine(P2, R.id.r_guanzhu, FansActivity.class);
		assertEquals("我的关注", text(f, R.id.title_text));
		View l = f.findViewById(R.id.id_listview);
		int i = texts(l, R.id.txt_nickname).indexOf("小明");
		assertEquals(R.drawable.btn_guanzhu1, bg(optImg(l, i)));
		optImg(l, i).performClick();
		settle();
		assertTrue(ShadowToast.showedToast("已成功取消关注"));
		assertFalse(texts(l, R.id.txt_nickname).contains("小明"));
		assertEquals(0, space(P2, 1).getInt("isFollower"));
		// Puts the follow back for later tests, since the server keeps its state.
		follow(P2, 1, 1);
	}

	@Test
	public void suggestedUsersFollowOne() throws Exception {
		// Unfollowed first, so uid 2 can appear among the suggestions.
		follow(P1, 2, 0);
		FansActivity f = fromMine(P1, R.id.think_focus, FansActivity.class);
		assertEquals("您可能想要的关注", text(f, R.id.title_text));
		View l = f.findViewById(R.id.id_listview);
		optImg(l, texts(l, R.id.txt_nickname).indexOf("小红")).performClick();
		settle();
		assertTrue(ShadowToast.showedToast("关注成功"));
		assertEquals(1, space(P1, 2).getInt("isFollower"));
		// Once followed, the user leaves the suggestions list.
		assertFalse(texts(l, R.id.txt_nickname).contains("小红"));
	}

	@Test
	public void flowersReceivedPageOnceAndOpenTheSender() throws Exception {
		FlowerActivity f = fromMine(P1, R.id.r_flower, FlowerActivity.class);
		ListView l = (ListView) f.findViewById(R.id.id_listview);
		List<String> names = texts(l, R.id.txt_nickname);
		// One row per flower received, so the row count equals the flower total of uid 1's own
		// space.
		assertEquals(space(P1, 1).getInt("flower"), names.size());
		ArrayList<View> more = new ArrayList<View>();
		l.findViewsWithText(more, "加载更多", View.FIND_VIEWS_WITH_TEXT);
		// A load-more after the whole list is shown must add no row and change none.
		more.get(0).performClick();
		settle();
		assertEquals(names, texts(l, R.id.txt_nickname));
		l.performItemClick(null, names.indexOf("小红") + 1, 0);
		OtherUserActivity o = next(OtherUserActivity.class);
		assertEquals("小红", text(o, R.id.account_name));
	}
}
