/*
 * Tests SearchActivity, reached from the main screen's search icon: hot keys, typed suggestions,
 * the result tabs, the type picker and the saved history. search puts text into the field and
 * fires the IME search action, then settles. pull sends its own drag with all events stamped at
 * one instant. Results are read from adapter rows through texts, with the works grid and the two
 * user lists checked against known seed titles and nicknames.
 */
package com.evmetix.torronix;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;


import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Search: hot keys, suggestions, result tabs, the type picker, history. */
public class SearchTest extends AppTestBase {

	/** A finger drag of dy pixels (down > 0: refresh, up < 0: more). */
	static void pull(View v, int dy) {
		// Every event shares time t. Downward drags start at y = 10 and upward ones at y = 1000,
		// so for dy = 400 the points are 10, 210, 410, 410, and for dy = -400 they are 1000, 800,
		// 600, 600.
		long t = SystemClock.uptimeMillis();
		int y = dy > 0 ? 10 : 1000;
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, dy / 2 }, { MotionEvent.ACTION_MOVE, dy }, { MotionEvent.ACTION_UP, dy } };
		for (int[] m : moves)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 10, y + m[1], 0));
	}

	SearchActivity open() throws Exception {
		main().findViewById(R.id.img_search).performClick();
		return next(SearchActivity.class);
	}

	void search(SearchActivity s, String t) {
		// editText is the activity's field, set directly with no typing events.
		s.editText.setText(t);
		s.editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	@Test
	public void hotKeyTapSearchesAndAnEmptyKeywordDoesNot() throws Exception {
		SearchActivity s = open();
		AdapterView<?> hot = (AdapterView<?>) s.findViewById(R.id.id_listview1);
		assertEquals(View.VISIBLE, hot.getVisibility());
		int i = texts(hot, R.id.txt_key).indexOf("风景");
		// The tapped hot key's position is passed as both position and id.
		hot.performItemClick(null, i, i);
		settle();
		// The hot key list hides once results show.
		assertEquals(View.GONE, hot.getVisibility());
		List<String> found = texts(s.findViewById(R.id.pull_refresh_grid), R.id.id_grid_item_text);
		assertTrue(found.toString(), found.containsAll(Arrays.asList("春日花园", "海边日落", "湖畔倒影")));
		search(s, "");
		// An empty keyword leaves the results unchanged and adds nothing to history.
		assertEquals(found, texts(s.findViewById(R.id.pull_refresh_grid), R.id.id_grid_item_text));
		assertEquals(1, app.getSharedPreferences("SEARCH_HISTORY", 0).getInt("History_size", 0));
	}

	@Test
	public void typingShowsSuggestionsToPick() throws Exception {
		SearchActivity s = open();
		// Setting text without the search action brings up suggestions in the same list the hot
		// keys use.
		s.editText.setText("城");
		settle();
		AdapterView<?> l = (AdapterView<?>) s.findViewById(R.id.id_listview1);
		List<String> keys = texts(l, R.id.txt_key);
		assertTrue(keys.toString(), keys.contains("城市夜景"));
		for (String k : keys)
			assertTrue(k, k.contains("城"));
		int i = keys.indexOf("城市夜景");
		l.performItemClick(null, i, i);
		settle();
		assertEquals(Arrays.asList("城市夜景"), texts(s.findViewById(R.id.pull_refresh_grid), R.id.id_grid_item_text));
	}

	@Test
	public void resultTabsAllUsersNewestMost() throws Exception {
		SearchActivity s = open();
		search(s, "风景");
		search(s, "小");
		// The second search replaces the first search's results.
		assertEquals(2, texts(s.findViewById(R.id.pull_refresh_grid), R.id.id_grid_item_text).size());
		List<String> users = texts(s.findViewById(R.id.horizon_listview11), R.id.txt_nickname2);
		assertTrue(users.containsAll(Arrays.asList("小明", "小红")));
		s.findViewById(R.id.searchbtn_2).performClick();
		settle();
		// The user tab lists the same users as the strip on the all tab.
		assertEquals(users, texts(s.findViewById(R.id.search_yonghu), R.id.txt_nickname));
		s.findViewById(R.id.searchbtn_4).performClick();
		settle();
		assertEquals(Arrays.asList("山间小路", "小猫日常"), texts(s.findViewById(R.id.pull_refresh_grid), R.id.id_grid_item_text));
		// On the searchbtn_4 tab the user strip is hidden.
		assertEquals(View.GONE, s.findViewById(R.id.relativeLayout11).getVisibility());
		s.findViewById(R.id.searchbtn_3).performClick();
		settle();
		assertEquals(2, texts(s.findViewById(R.id.pull_refresh_grid), R.id.id_grid_item_text).size());
		s.findViewById(R.id.searchbtn_1).performClick();
		settle();
		// Back on the all tab the strip shows again with the same users.
		assertEquals(View.VISIBLE, s.findViewById(R.id.relativeLayout11).getVisibility());
		assertEquals(users, texts(s.findViewById(R.id.horizon_listview11), R.id.txt_nickname2));
	}

	@Test
	public void refreshAndMoreKeepEachUserOnce() throws Exception {
		SearchActivity s = open();
		search(s, "小");
		View grid = s.findViewById(R.id.pull_refresh_grid);
		pull(grid, 400);
		settle();
		pull(grid, -400);
		settle();
		// A refresh and then a load-more leave two works and two users, with nothing added twice.
		assertEquals(2, texts(grid, R.id.id_grid_item_text).size());
		assertEquals(2, texts(s.findViewById(R.id.horizon_listview11), R.id.txt_nickname2).size());
		// a search without works: a pull-down ends all the same
		search(s, "没有这样的作品");
		ViewGroup none = (ViewGroup) s.findViewById(R.id.pull_refresh_grid);
		pull(none, 400);
		settle();
		// The header child is hidden even with no rows to load.
		assertFalse(none.getChildAt(0).isShown());
	}

	@Test
	public void typePickerSearchesUsersOnly() throws Exception {
		SearchActivity s = open();
		search(s, "小");
		s.findViewById(R.id.ic_input_search_56_56).performClick();
		SearchChangeActivity c = next(SearchChangeActivity.class);
		c.findViewById(R.id.id_yonghu).performClick();
		// Picking the user type closes both the search and the picker.
		assertTrue(s.isFinishing() && c.isFinishing());
		SearchActivity u = next(SearchActivity.class);
		assertEquals("搜用户", u.editText.getHint().toString());
		// In user mode the hint changes and the works area is hidden.
		assertEquals(View.GONE, u.findViewById(R.id.relativeLayout12).getVisibility());
		assertEquals(2, texts(u.findViewById(R.id.search_yonghu), R.id.txt_nickname).size());
	}

	@Test
	public void historyKeepsFirstSearchOrderWithoutRepeatsUntilCleared() throws Exception {
		SearchActivity s = open();
		for (String t : new String[] { "风景", "城市", "风景" })
			search(s, t);
		SharedPreferences p = app.getSharedPreferences("SEARCH_HISTORY", 0);
		// Three searches with one repeat leave two history entries.
		assertEquals(2, p.getInt("History_size", 0));
		// A fresh activity reads the history back from the prefs.
		s = start(SearchActivity.class);
		View h = s.findViewById(R.id.id_listview);
		assertEquals(View.VISIBLE, h.getVisibility());
		assertEquals(Arrays.asList("风景", "城市"), texts(h, R.id.txt_key));
		((ViewGroup) s.findViewById(R.id.r_del)).getChildAt(1).performClick();
		assertEquals(0, p.getInt("History_size", -1));
		assertEquals(View.GONE, h.getVisibility());
	}
}
