package com.evmetix.torronix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import com.evmetix.torronix.utils.CommonFunc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Shared base of the app's tests: the stand-in backend, the app's globals and the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ApiServer server;
	protected Application app;

	@Before
	public void resetApp() {
		server = ApiServer.get();
		app = RuntimeEnvironment.getApplication();
		Global.userInfo = null;
		Global.sysConfig = null;
		apiUp(true);
		app.getSharedPreferences("USER_INFO", 0).edit().clear().commit();
	}

	/** Points the app at the stand-in's API, or (down) at a path it answers with HTTP 404. */
	protected void apiUp(boolean up) {
		Global.HTTP_SERVER_API_URL = server.baseUrl() + (up ? "/api/" : "/down/");
	}

	/** Starts the launcher activity as Android would and settles. */
	protected MainActivity main() throws Exception {
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity", i);
		return (MainActivity) build(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	/** Logs in through member/login (password 123456) and sets Global.userInfo (and Global.sysConfig, as the app does after a login). */
	protected JSONObject login(String phone) throws Exception {
		JSONObject r = server.call("member/login", "phone", phone, "password", CommonFunc.md5("123456"), "device", "android", "code", "123456");
		assertEquals(r.toString(), 0, r.getInt("errorno"));
		Global.userInfo = r.getJSONObject("data");
		Global.sysConfig = server.call("member/sysconfig").getJSONObject("data");
		return Global.userInfo;
	}

	protected void settle() {
		waitUntil(() -> true);
	}

	/** Runs the main looper until c holds, no request or app worker thread is busy and the looper is idle. */
	protected void waitUntil(BooleanSupplier c) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 3; ) {
			looper.idle();
			boolean ok = c.getAsBoolean();
			quiet = ok && server.inFlight() == 0 && !busy() && looper.isIdle()
					&& System.currentTimeMillis() - server.lastActivity() > 50 ? quiet + 1 : 0;
			if (System.currentTimeMillis() > end) {
				assertTrue("condition not met in time", ok);
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** True while another thread runs the app's or its HTTP/image libraries' code. */
	private static boolean busy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			if (e.getKey() != Thread.currentThread())
				for (StackTraceElement s : e.getValue())
					if (s.getClassName().matches("(com\\.loopj|com\\.nostra13|com\\.evmetix|io\\.vov|android\\.os\\.AsyncTask|com\\.torronix).*")
							&& !s.getClassName().contains(".deque."))
						return true;
		return false;
	}

	/** An intent for c with the "ListString" args as Global.openActivity makes it. */
	protected Intent intent(Class<?> c, String... args) {
		return new Intent(app, c).putStringArrayListExtra("ListString", args.length == 0 ? null : new ArrayList<String>(Arrays.asList(args)));
	}

	/** Builds the activity with the "ListString" args as Global.openActivity does, setup(), settle(). */
	protected <T extends Activity> T start(Class<T> c, String... args) {
		return build(c, intent(c, args));
	}

	/** Builds the next activity the app started, which must be of class c. */
	protected <T extends Activity> T next(Class<T> c) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started", i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return build(c, i);
	}

	private <T extends Activity> T build(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		settle();
		return a;
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A user registered now on the server and logged in, so the seed users stay as they are. */
	protected JSONObject fresh() throws Exception {
		String phone = "137" + (10000000 + new Random().nextInt(89999999));
		server.call("member/smscode", "phone", phone, "way", "reg");
		server.call("member/register", "phone", phone, "nickname", "新人", "password", CommonFunc.md5("123456"), "shareid", "0",
				"code", server.smsCode(phone, "reg"), "device", "android");
		return login(phone);
	}

	/** MainActivity, a login (none when phone is null), then the "my" tab. */
	protected MineActivity mine(String phone) throws Exception {
		MainActivity m = main();
		if (phone != null)
			login(phone);
		tap(m.getWindow().getDecorView().findViewWithTag("my"));
		return next(MineActivity.class);
	}

	protected void tap(View v) {
		assertNotNull(v);
		v.performClick();
		settle();
	}

	protected void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** Taps the view showing this text. */
	protected void tap(Activity a, String text) {
		tap(find(a.getWindow().getDecorView(), text));
	}

	/** The view showing this text. */
	protected static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** A finger from (x0, y0) to (x1, y1): down, three moves (a list takes over the drag after the first), up. */
	protected static void touch(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 25 * i, i == 0 ? MotionEvent.ACTION_DOWN : i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					x0 + (x1 - x0) * Math.min(i, 3) / 3, y0 + (y1 - y0) * Math.min(i, 3) / 3, 0));
	}

	protected void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
		settle();
	}

	/** The adapter of a list's data rows, without its header and footer rows. */
	protected static ListAdapter rows(AdapterView<?> v) {
		Object a = v.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : (ListAdapter) a;
	}

	/** The text of view id in each row, as the adapter binds it. */
	protected static List<String> texts(View v, int id) {
		AdapterView<?> l = v instanceof PullToRefreshGridView ? ((PullToRefreshGridView) v).getRefreshableView() : (AdapterView<?>) v;
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < rows(l).getCount(); i++)
			r.add(((TextView) rows(l).getView(i, null, (ViewGroup) l).findViewById(id)).getText().toString());
		return r;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
