/*
 * Checks MainActivity's tabs and MainListActivity's lists against the server's own answers, got by
 * calling the same endpoints directly. shown finds the one visible fragment view in show_layout.
 * assertStarted takes the next started intent off Robolectric's queue, so successive calls check
 * successive starts in order. Tests that change the server version restore "1.0" in finally.
 */
package com.evmetix.torronix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmetix.torronix.utils.CommonFunc;
import com.evmetix.torronix.waterfall.DuitangInfo;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 2: the main screen and its tabs, auto login, the update prompt, the home feed, the work lists. */
public class MainScreenTest extends AppTestBase {

	private void saveLogin() {
		// These are the prefs keys the saved-login tests rely on for MainActivity's automatic
		// login as 小明.
		app.getSharedPreferences("USER_INFO", 0).edit().putString("PhoneNo", "13800000001").putString("Password", CommonFunc.md5("123456")).commit();
	}

	/** The started activity's class and "ListString" args. */
	private void assertStarted(Class<?> c, String... args) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// No args means the extra must be null, matching how intent() leaves it out.
		assertEquals(args.length == 0 ? null : Arrays.asList(args), i.getStringArrayListExtra("ListString"));
	}

	/** The fragment view MainActivity shows (the only visible one). */
	private View shown(MainActivity m) {
		ViewGroup g = (ViewGroup) m.findViewById(R.id.show_layout);
		View v = null;
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i).getVisibility() == View.VISIBLE) {
				// Fails if two children are visible at once; returns null when none is.
				assertNull("two fragments shown", v);
				v = g.getChildAt(i);
			}
		return v;
	}

	private void tab(MainActivity m, int img) {
		((View) m.findViewById(img).getParent()).performClick();
		settle();
	}

	private int bg(MainActivity m, int img) {
		// The resource id the background was created from shows which tab image is marked active.
		return shadowOf(m.findViewById(img).getBackground()).getCreatedFromResId();
	}

	private JSONArray page(String... kv) throws Exception {
		return server.call("works/indexlist", kv).getJSONObject("data").getJSONArray("rows");
	}

	/** The titles of the feed's rows, in order. */
	private static List<String> titles(ListView l) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < rows(l).getCount(); i++)
			r.add(((DuitangInfo) rows(l).getItem(i)).getMsg());
		return r;
	}

	/** The titles of these pages' rows, in order. */
	private static List<String> titles(JSONArray... pages) throws Exception {
		List<String> r = new ArrayList<String>();
		for (JSONArray p : pages)
			for (int i = 0; i < p.length(); i++)
				r.add(p.getJSONObject(i).getString("title"));
		return r;
	}

	/** The feed's "加载更多" row (the list's footer). */
	private static View more(ListView l) {
		// The last adapter position is the footer row; when it is a ViewGroup, its first child is
		// the clickable "加载更多" view.
		View f = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
		return f instanceof ViewGroup ? ((ViewGroup) f).getChildAt(0) : f;
	}

	@Test
	public void startShowsHomeAndTheTabsSwitch() throws Exception {
		MainActivity m = main();
		assertEquals(R.drawable.ic_home_active, bg(m, R.id.index_img));
		View home = shown(m);
		tab(m, R.id.red_img);
		assertEquals(R.drawable.ic_flower_active, bg(m, R.id.red_img));
		assertEquals(R.drawable.ic_home, bg(m, R.id.index_img));
		GridView red = (GridView) shown(m).findViewById(R.id.redbang);
		assertNotSame(home, shown(m));
		View cell = red.getAdapter().getView(0, null, red);
		// The red tab's first cell is the first work of page 1 sorted by praise.
		assertEquals(page("sortkey", "praise", "pageNo", "1").getJSONObject(0).getString("title"), text(cell, R.id.id_grid_item_text));
		tab(m, R.id.find_img);
		ListView find = (ListView) shown(m).findViewById(R.id.list);
		// The find tab lists exactly what works/searchkeylist returns for num 10.
		assertEquals(server.call("works/searchkeylist", "num", "10").getJSONArray("data").length(), find.getAdapter().getCount());
		String key = ((TextView) find.getAdapter().getView(0, null, find)).getText().toString();
		find.performItemClick(null, 0, 0);
		// A keyword tap opens SearchActivity with the keyword and "0".
		assertStarted(SearchActivity.class, key, "0");
		tab(m, R.id.index_img);
		// The same view instance comes back, so switching tabs keeps the home fragment's view and
		// does not rebuild it.
		assertSame(home, shown(m));
		tab(m, R.id.my_img);
		// Logged out, the my tab opens LoginActivity with "1" and not MineActivity.
		assertStarted(LoginActivity.class, "1");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void savedCredentialsLogInAndLoadTheSysConfig() throws Exception {
		saveLogin();
		MainActivity m = main();
		// sysConfig is set only after the automatic login completes, so the test waits for it.
		waitUntil(() -> Global.sysConfig != null);
		assertEquals("小明", Global.userInfo.getString("nickname"));
		// The automatic login keeps the API base URL the test set.
		assertEquals(server.baseUrl() + "/api/", Global.HTTP_SERVER_API_URL);
		tab(m, R.id.my_img);
		assertStarted(MineActivity.class);
	}

	@Test
	public void aHigherServerVersionOffersTheUpdate() throws Exception {
		server.setVersion("2.0");
		try {
			saveLogin();
			MainActivity m = main();
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("请升级APP版本", shadowOf(d).getTitle().toString());
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			assertFalse("isrequire 0: cancel keeps the app", m.isFinishing());
		} finally {
			server.setVersion("1.0");
		}
	}

	@Test
	public void theUpdateIsOfferedOnlyForANumericallyHigherVersion() throws Exception {
		try {
			// 0.9 is lower and 1.00 is numerically equal to 1.0 though the strings differ; only
			// 1.01 must bring the dialog.
			for (String v : new String[] { "0.9", "1.00", "1.01" }) {
				server.setVersion(v);
				// Both globals are cleared each round, so the wait below sees the sysConfig loaded
				// by this round's login.
				Global.userInfo = Global.sysConfig = null;
				saveLogin();
				main();
				waitUntil(() -> Global.sysConfig != null);
				assertEquals(v, v.equals("1.01"), ShadowAlertDialog.getLatestAlertDialog() != null);
			}
		} finally {
			server.setVersion("1.0");
		}
	}

	@Test
	public void homeFeedShowsHotTagsAndWorksLoadsMoreAndOpensAWork() throws Exception {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true); // as a finger leaves it
		MainActivity m = main();
		View home = shown(m);
		ListView list = (ListView) home.findViewById(R.id.list);
		JSONArray p1 = page("ishot", "1", "pageNo", "1"), p2 = page("ishot", "1", "pageNo", "2");
		assertEquals(titles(p1), titles(list));
		AdapterView<?> tags = (AdapterView<?>) home.findViewById(R.id.horizon_listview);
		JSONArray hot = server.call("works/hottags", "num", "10").getJSONArray("data");
		// Every hot tag has a laid-out child, so the strip's child count equals the tag count.
		assertEquals(hot.length(), tags.getChildCount());
		View t0 = tags.getChildAt(0);
		// A touch that starts and ends at the same point, 2 px inside the first tag, acts as a
		// tap.
		touch(tags, t0.getLeft() + 2, t0.getTop() + 2, t0.getLeft() + 2, t0.getTop() + 2);
		assertStarted(SearchActivity.class, hot.getString(0), "0");
		// the footer row loads the next page
		more(list).performClick();
		settle();
		assertEquals(titles(p1, p2), titles(list));
		// Index p1.length() is the first row of page 2, which the id check below confirms.
		DuitangInfo w = (DuitangInfo) rows(list).getItem(p1.length());
		rows(list).getView(p1.length(), null, list).performClick();
		assertStarted(DetailActivity.class, w.getAlbid(), w.getUid(), w.getMsg());
		assertEquals(p2.getJSONObject(0).getString("id"), w.getAlbid());
		// a pull-down refresh shows page 1 in place of the rows
		touch(list, 10, 5, 10, 600);
		settle();
		assertEquals(titles(p1), titles(list));
		// a pull-down right after a load-more tap: the refresh wins and both ends stop
		more(list).performClick();
		touch(list, 10, 5, 10, 600);
		settle();
		assertEquals(titles(p1), titles(list));
		// Neither the header nor the footer is left showing its loading text.
		assertNull(find(list, "正在刷新..."));
		assertNull(find(list, "正在加载..."));
		// tabs 1/2/3 open the lists and close the main screen
		home.findViewById(R.id.tab_2).performClick();
		assertStarted(MainListActivity.class, "2");
		// Opening a list closes the main screen.
		assertTrue(m.isFinishing());
	}

	@Test
	public void feedPagesRunOutAndCellsTakeTheImageRatio() throws Exception {
		ListView list = (ListView) shown(main()).findViewById(R.id.list);
		// The first page holds at most 10 rows and fewer than the whole hot feed, so paging has
		// something to add.
		int n = rows(list).getCount();
		for (int i = 0; i < 3; i++) {
			more(list).performClick();
			settle();
		}
		// pageSize 100 fetches the whole hot feed in one call, which the three load-more taps must
		// reach without extra rows.
		int all = server.call("works/indexlist", "ishot", "1", "pageSize", "100").getJSONObject("data").getJSONArray("rows").length();
		assertTrue(n <= 10 && n < all);
		assertEquals(all, rows(list).getCount());
		for (int i = 0; i < all; i++) {
			DuitangInfo w = (DuitangInfo) rows(list).getItem(i);
			// The heights fit a cell width of 300: 300 × 800 / 600 = 400 and 300 × 600 / 800 =
			// 225.
			if (w.getIsrc().contains("_600x800."))
				assertEquals(400, w.getHeight());
			if (w.getIsrc().contains("_800x600."))
				assertEquals(225, w.getHeight());
		}
	}

	@Test
	public void mainListTabsRefreshPagingAndBottomMenu() throws Exception {
		// Arg "1" opens tab 1, whose rows match isvip -1 sorted by time.
		MainListActivity a = start(MainListActivity.class, "1");
		PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid);
		GridView grid = pull.getRefreshableView();
		JSONArray newest = page("isvip", "-1", "sortkey", "time", "pageNo", "1");
		assertEquals(newest.length(), grid.getCount());
		assertEquals(newest.getJSONObject(0).getString("title"), text(grid.getAdapter().getView(0, null, grid), R.id.id_grid_item_text));
		// Tab 1's label takes the active color.
		assertEquals(a.getResources().getColor(R.color.bottom_color_actived), ((TextView) a.findViewById(R.id.tab_text_1)).getCurrentTextColor());
		assertTrue(((AdapterView<?>) a.findViewById(R.id.horizon_listview)).getAdapter().getCount() > 0);
		// pull up at the end: the next page is appended
		grid.setSelection(grid.getCount() - 1);
		settle();
		touch(pull, 10, 250, 10, 50);
		// A count above 10 means the next page arrived; the exact total is page 1 plus page 2.
		waitUntil(() -> grid.getCount() > 10);
		assertEquals(newest.length() + page("isvip", "-1", "sortkey", "time", "pageNo", "2").length(), grid.getCount());
		a.findViewById(R.id.tab_2).performClick();
		settle();
		// Tab 2 reloads the grid with praise order.
		assertEquals(page("isvip", "-1", "sortkey", "praise", "pageNo", "1").getJSONObject(0).getString("title"),
				text(grid.getAdapter().getView(0, null, grid), R.id.id_grid_item_text));
		a.findViewById(R.id.tab_3).performClick();
		settle();
		// Tab 3 lists isvip 1 works by time.
		JSONArray official = page("isvip", "1", "sortkey", "time", "pageNo", "1");
		assertEquals(official.length(), grid.getCount());
		// pull down at the top: page 1 again, not appended
		grid.setSelection(0);
		settle();
		touch(pull, 10, 50, 10, 250);
		// The refresh has ended once the pull view's header text is no longer shown.
		waitUntil(() -> !((TextView) pull.getChildAt(0)).isShown());
		assertEquals(official.length(), grid.getCount());
		// with the API down a pull-down ends with the message
		apiUp(false);
		touch(pull, 10, 50, 10, 250);
		waitUntil(() -> !((TextView) pull.getChildAt(0)).isShown());
		assertEquals("网络连接失败", toast());
		a.getWindow().getDecorView().findViewWithTag("find").performClick();
		// The find button goes back to MainActivity with "find" and closes the list.
		assertStarted(MainActivity.class, "find");
		assertTrue(a.isFinishing());
	}
}
