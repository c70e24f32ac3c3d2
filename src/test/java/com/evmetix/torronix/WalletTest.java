/*
 * Checks the wallet pages of the logged-in user against the server's stored member record. It
 * covers the gold and silver logs with their income or expense filter, the silver withdrawal form
 * with its minimum, balance and Alipay checks, and the withdrawal log. It also covers the VIP and
 * gold purchase lists that lead to the pay list. List contents are flattened by rows and texts
 * into strings with "|" after each TextView's text, so whole rows are checked with equals or a
 * regular expression. Withdrawals change the stored silver, so checks read stored() again rather
 * than reuse earlier values.
 */
package com.evmetix.torronix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.shengpay.smc.sdk.SMCHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 9: gold and silver logs with the filter, silver withdrawal and its log, buying VIP or gold. */
public class WalletTest extends AppTestBase {
	static final String P1 = "13800000001", P2 = "13800000002";

	/**
	 * Positions are adapter positions; settle lets the click's follow-up work finish before the
	 * caller looks.
	 */
	private void tapRow(Activity a, int id, int position) {
		((ListView) a.findViewById(id)).performItemClick(null, position, 0);
		settle();
	}

	/** The texts of each data row of a list, "|" after each text. */
	private static List<String> rows(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		List<String> r = new ArrayList<String>();
		// Disabled positions are skipped. Each enabled row is built by the adapter with no
		// recycled view, so rows off screen count too; a row with texts A and B gives "A|B|".
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().isEnabled(i))
				r.add(texts(lv.getAdapter().getView(i, null, lv), new StringBuilder()).toString());
		return r;
	}

	private static StringBuilder texts(View v, StringBuilder s) {
		// Pre-order walk: a view's own text comes before its children's, and any TextView
		// subclass, a Button too, adds its text.
		if (v instanceof TextView)
			s.append(((TextView) v).getText()).append('|');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), s);
		return s;
	}

	private JSONObject stored() throws Exception {
		// The server's own copy of the member, so what a page shows is compared with what is
		// stored, not with the local Global.userInfo.
		return server.call("member/get", "uid", Global.userInfo.getString("uid"), "auth", Global.userInfo.getString("auth")).getJSONObject("data");
	}

	@Test
	public void goldAndSilverLogs() throws Exception {
		MineActivity m = mine(P1);
		tap(m.findViewById(R.id.doudou1));
		DoudouActivity gold = next(DoudouActivity.class);
		assertEquals("我的金币", text(gold, R.id.title_text));
		assertEquals(stored().getString("glod"), text(gold, R.id.txt_gold));
		String rows = rows(gold, R.id.id_listview).toString();
		// A recharge row reads its title, the time as yyyy-MM-dd HH:mm, then the amount 100.
		assertTrue(rows, rows.matches(".*充值金币\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\|100\\|.*"));
		tap(m.findViewById(R.id.doudou2));
		DoudouActivity silver = next(DoudouActivity.class);
		assertEquals("我的银币", text(silver, R.id.title_text));
		assertEquals(stored().getString("silver"), text(silver, R.id.txt_gold));
		assertTrue(rows(silver, R.id.id_listview).toString().contains("作品收益|"));
	}

	@Test
	public void filterShowsIncomeOrExpense() throws Exception {
		MineActivity m = mine(P1);
		// Sends a flower from uid 1 to uid 2 so the gold log has an expense row next to the
		// recharge.
		server.call("member/sendflower", "uid", "1", "auth", Global.userInfo.getString("auth"), "touid", "2");
		tap(m.findViewById(R.id.doudou1));
		// Built through a controller from the started intent so the page can be paused and
		// resumed, after which its list must follow the chosen filter.
		ActivityController<DoudouActivity> c = Robolectric.buildActivity(DoudouActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		settle();
		String all = rows(c.get(), R.id.id_listview).toString();
		assertTrue(all, all.contains("充值金币") && all.contains("送花给小红"));
		// Each entry holds the filter label, a title that must show, and one that must not.
		for (String[] f : new String[][] { { "收入", "充值金币", "送花给小红" }, { "支出", "送花给小红", "充值金币" } }) {
			tap(c.get().findViewById(R.id.btn_shaisuan));
			PopDialogActivity p = next(PopDialogActivity.class);
			// The tap goes to the label's parent, the row holding it.
			tap((View) find(p.getWindow().getDecorView(), f[0]).getParent());
			assertTrue(p.isFinishing());
			c.pause().resume();
			settle();
			all = rows(c.get(), R.id.id_listview).toString();
			assertTrue(all, all.contains(f[1]) && !all.contains(f[2]));
		}
		// the silver page opened from the my page lists its whole log, income too
		tap(m.findViewById(R.id.doudou2));
		assertTrue(rows(next(DoudouActivity.class), R.id.id_listview).toString().contains("作品收益|"));
	}

	@Test
	public void withdrawalUnderMinimumRefusedThenAlipayOfferedThenSubmittedAndListed() throws Exception {
		tap(mine(P1).findViewById(R.id.doudou2));
		tap(next(DoudouActivity.class).findViewById(R.id.btn1));
		DoudouChargeActivity c = next(DoudouChargeActivity.class);
		int silver = stored().getInt("silver");
		// 50 is under the minimum of 100 shown on the form, so nothing is sent.
		type(c, R.id.txt_charge, "50");
		tap(c, "立即提现");
		assertEquals("不能低于最低数额", toast());
		// 200 passes the minimum, but the account has no Alipay binding yet, so a dialog offers to
		// bind one.
		type(c, R.id.txt_charge, "200");
		tap(c, "立即提现");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未绑定支付宝，是否前往绑定？", shadowOf(d).getMessage());
		tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
		next(BindAlipayActivity.class);
		// The refusals leave the stored silver unchanged.
		assertEquals(silver, stored().getInt("silver"));
		// bound as BindAlipayActivity does it
		server.call("member/smscode", "phone", P1, "way", "bindalipay");
		server.call("member/editaliid", "uid", "1", "auth", Global.userInfo.getString("auth"), "alipayId", "a@example.com", "realname", "小明",
				"code", server.smsCode(P1, "bindalipay"));
		// The same form is tapped again; with the binding in place the request is taken, and the
		// 200 silver leave the balance at once.
		tap(c, "立即提现");
		assertEquals("兑换申请已提交，请等待审核", toast());
		assertEquals(silver - 200, stored().getInt("silver"));
		tap(c, "银币兑换记录");
		String row = rows(next(DoudouChargeLogActivity.class), R.id.id_listview).get(0);
		// The log row holds the silver amount, the money at 10 silver per RMB (200 gives 20.00),
		// the request time and the payment state.
		assertTrue(row, row.matches("200\\|20.00\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\|未支付\\|"));
	}

	@Test
	public void vipListOpensPayListWhereTheCertificateCheckRefuses() throws Exception {
		tap(mine(P1).findViewById(R.id.img_vip));
		ChargeVipActivity v = next(ChargeVipActivity.class);
		assertEquals("购买Vip", text(v, R.id.title_text));
		// Each row gives its name and its price.
		assertEquals("[VIP会员(30天)|￥30|, VIP会员(365天)|￥300|]", rows(v, R.id.charge_list).toString());
		// a tap on the price button opens the pay list as a tap on the row does
		View b = ((ListView) v.findViewById(R.id.charge_list)).getChildAt(0).findViewById(R.id.change_btn);
		int[] at = new int[2];
		b.getLocationInWindow(at);
		// The touch starts and ends at the same point 2 pixels inside the button, a tap rather
		// than a drag.
		touch(v.getWindow().getDecorView(), at[0] + 2, at[1] + 2, at[0] + 2, at[1] + 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list clicks after the pressed state
		settle();
		PayListActivity p = next(PayListActivity.class);
		assertEquals("[盛付通|]", rows(p, R.id.pay_listview).toString());
		tapRow(p, R.id.pay_listview, 0);
		// Without the test switch used below, the pay SDK refuses and the app shows the refusal in
		// a dialog.
		assertEquals("安装包证书不匹配", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void goldGoodsOrderedButNotPaidOnceATestLetsTheCertificatePass() throws Exception {
		tap(mine(P1).findViewById(R.id.doudou1));
		tap(next(DoudouActivity.class).findViewById(R.id.btn1));
		ChargeVipActivity g = next(ChargeVipActivity.class);
		assertEquals("购买金币", text(g, R.id.title_text));
		// Row 1 is the 300-gold item at ￥30.
		assertEquals("[60金币|￥6|, 300金币|￥30|]", rows(g, R.id.charge_list).toString());
		tapRow(g, R.id.charge_list, 1);
		PayListActivity p = next(PayListActivity.class);
		String gold = stored().getString("glod");
		// The switch is cleared in finally, so later tests get the refusing default even if the
		// tap throws.
		SMCHelper.acceptCertForTest(true);
		try {
			tapRow(p, R.id.pay_listview, 0);
		} finally {
			SMCHelper.acceptCertForTest(false);
		}
		// Once the check passes, no dialog appears; the order is placed but not paid, so the pay
		// list stays open and the stored gold is unchanged.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("未完成支付", toast());
		assertFalse(p.isFinishing());
		assertEquals(gold, stored().getString("glod"));
	}

	@Test
	public void withdrawalFormEstimatesMoneyAndChecksTheBalance() throws Exception {
		main();
		login(P1);
		DoudouChargeActivity c = start(DoudouChargeActivity.class);
		assertEquals("兑换比率：10银币=1RMB", text(c, R.id.txt_rate));
		assertEquals("最少提现数额：100", text(c, R.id.txt_min));
		type(c, R.id.txt_charge, "155");
		// 155 silver at 10 per RMB gives 15.50.
		assertEquals("￥15.50", text(c, R.id.txt_to));
		int silver = stored().getInt("silver");
		// Ten more than the balance must be refused.
		type(c, R.id.txt_charge, String.valueOf(silver + 10));
		tap(c, "立即提现");
		assertEquals("银币数量不足", toast());
		// more digits than an int holds
		type(c, R.id.txt_charge, "12345678901");
		// 12345678901 / 10 = 1234567890.1, shown with two decimals; the amount is larger than an
		// int holds, yet it is refused on the balance, not on parsing.
		assertEquals("￥1234567890.10", text(c, R.id.txt_to));
		tap(c, "立即提现");
		assertEquals("银币数量不足", toast());
		assertEquals(silver, stored().getInt("silver"));
	}

	@Test
	public void withdrawalLogRefreshEndsWhenTheSessionHasExpired() throws Exception {
		main();
		login(P2);
		DoudouChargeLogActivity a = start(DoudouChargeLogActivity.class);
		AutoListView lv = (AutoListView) a.findViewById(R.id.id_listview);
		// Replaces the auth the page sends, so the server answers with the expired-session
		// message.
		Global.userInfo.put("auth", "expired");
		touch(lv, 10, 5, 10, 600);
		settle();
		assertEquals("登录已失效，请重新登录", toast());
		// After the failure the header is back to its pull prompt, not left refreshing.
		assertNotNull(find(lv, "下拉刷新"));
		assertNull(find(lv, "正在刷新..."));
	}
}
