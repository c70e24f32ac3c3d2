/*
 * Robolectric tests that drive the account screens against a test server. Each test opens screens
 * with helpers such as main, tap and next, types into fields, then checks toasts, view text and
 * the user as the server stores it. Tests that need a signed-in user start from fresh() or
 * login(). Server state such as the version is changed inside try/finally and reset afterwards.
 */
package com.evmetix.torronix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.evmetix.torronix.utils.CommonFunc;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 3 and 4: register, log in, forgot password, log out; my page, my details, settings, agreements. */
public class AccountTest extends AppTestBase {

	private static String phone() {
		// nextInt(89999999) adds 0 to 89999998 to 10000000, so the eight digits after 137 never
		// lose a leading digit: 0 gives 13710000000.
		return "137" + (10000000 + new Random().nextInt(89999999));
	}

	/** The user as the server keeps it. */
	private JSONObject stored(JSONObject u) throws Exception {
		// Reads member/get with the user's uid and auth, so assertions check what reached the
		// server rather than the app's own copy.
		return server.call("member/get", "uid", u.getString("uid"), "auth", u.getString("auth")).getJSONObject("data");
	}

	/** MainActivity, then the "my" tab. */
	private MainActivity myTab() throws Exception {
		MainActivity m = main();
		// The tab is found on the decor view by its tag "my".
		tap(m.getWindow().getDecorView().findViewWithTag("my"));
		return m;
	}

	private SettingActivity settings() throws Exception {
		myTab();
		// The settings screen is reached through the my page's account_set button.
		tap(next(MineActivity.class).findViewById(R.id.account_set));
		return next(SettingActivity.class);
	}

	@Test
	public void registerWithSmsCodeCountsDownThenOpensMyPage() throws Exception {
		myTab();
		tap(next(LoginActivity.class), "注册");
		RegActivity reg = next(RegActivity.class);
		String phone = phone();
		type(reg, R.id.txt_phone, phone);
		Button sms = (Button) reg.findViewById(R.id.btn_smscode);
		tap(sms);
		// Right after the tap the button is disabled and shows the countdown text.
		assertFalse(sms.isEnabled());
		assertTrue(sms.getText().toString().endsWith("秒后重新获取"));
		type(reg, R.id.txt_nickname, "阿新");
		type(reg, R.id.txt_pwd, "abc123");
		tap(reg, "注册");
		// Phone, nickname and password alone are refused until the SMS code is typed.
		assertEquals("请输入手机验证码", toast());
		type(reg, R.id.txt_valcode, server.smsCode(phone, "reg"));
		tap(reg, "注册");
		assertEquals("阿新", text(next(MineActivity.class), R.id.account_name));
		// A successful registration opens the my page and closes RegActivity.
		assertTrue(reg.isFinishing());
		assertEquals(server.baseUrl() + "/api/", Global.HTTP_SERVER_API_URL);
		// Advancing the main looper by 7 seconds lets the countdown finish, so the label and
		// enabled state come back; the timer must be shorter than that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(sms.isEnabled());
		assertEquals("获取验证码", sms.getText().toString());
	}

	@Test
	public void agreementTextFromRegistration() throws Exception {
		myTab();
		tap(next(LoginActivity.class), "注册");
		tap(next(RegActivity.class), R.id.fb_txt);
		AgreementActivity a = next(AgreementActivity.class);
		// The server's agreement HTML with its tags stripped is compared ignoring all whitespace,
		// because the screen shows rendered text.
		String expected = server.call("member/agreement", "key", "regagreement").getString("data").replaceAll("<[^>]*>", "");
		assertEquals(expected.replaceAll("\\s", ""), text(a, R.id.neirong).replaceAll("\\s", ""));
		// Keeps the comparison from passing when both sides are empty.
		assertFalse(expected.isEmpty());
	}

	@Test
	public void loginRefusesEmptyPasswordThenOpensMyPage() throws Exception {
		myTab();
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.txt_phone, "13800000001");
		tap(login, "登录");
		assertEquals("请输入密码", toast());
		type(login, R.id.txt_pwd, "123456");
		tap(login, "登录");
		MineActivity mine = next(MineActivity.class);
		assertEquals("小明", text(mine, R.id.account_name));
		JSONObject s = stored(Global.userInfo);
		// gold and silver are read from the server's stored user and shown after the "剩余：" prefix.
		assertEquals("剩余：" + s.getString("glod"), text(mine, R.id.txt_gold));
		assertEquals("剩余：" + s.getString("silver"), text(mine, R.id.txt_sliver));
		assertEquals(s.getString("worksnum"), text(mine, R.id.a_t1));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ic_vip).getVisibility());
		assertEquals("13800000001", app.getSharedPreferences("USER_INFO", 0).getString("PhoneNo", null));
		assertNotNull(Global.sysConfig);
		// the saved login keeps no plain password and still logs in at the next start
		assertEquals(CommonFunc.md5("123456"), app.getSharedPreferences("USER_INFO", 0).getString("Password", null));
		// With userInfo cleared, starting MainActivity must log in again from the saved phone and
		// hashed password.
		Global.userInfo = null;
		main();
		assertEquals(s.getString("uid"), Global.userInfo.getString("uid"));
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		String phone = fresh().getString("phone");
		Global.userInfo = null;
		myTab();
		tap(next(LoginActivity.class), "忘记密码");
		ForgetActivity f = next(ForgetActivity.class);
		type(f, R.id.txt_phone, phone);
		tap(f, R.id.btn_smscode);
		type(f, R.id.txt_code, server.smsCode(phone, "findpassword"));
		type(f, R.id.txt_pwd, "654321");
		type(f, R.id.txt_repwd, "654321");
		tap(f, "确定");
		assertEquals("密码重置成功", toast());
		assertTrue(f.isFinishing());
		// Logging in with the md5 of the new password returns errorno 0, so the reset reached the
		// server.
		assertEquals(0, server.call("member/login", "phone", phone, "password", CommonFunc.md5("654321")).getInt("errorno"));
	}

	@Test
	public void logoutFromSettingsLastsAfterARestart() throws Exception {
		// Saved credentials let MainActivity log in before the settings screen opens.
		app.getSharedPreferences("USER_INFO", 0).edit().putString("PhoneNo", "13800000001").putString("Password", CommonFunc.md5("123456")).commit();
		SettingActivity s = settings();
		// Captured before logout so the test can also check that it closes.
		MineActivity mine = MineActivity.getInstance();
		tap(s, "退出登录");
		assertNull(Global.userInfo);
		assertTrue(s.isFinishing() && mine.isFinishing());
		// After logout, the my tab must lead to LoginActivity again.
		myTab();
		next(LoginActivity.class);
	}

	@Test
	public void moodOnMyPageAndInMyDetails() throws Exception {
		JSONObject u = fresh();
		myTab();
		MineActivity mine = next(MineActivity.class);
		// The placeholder shown while the user has no mood.
		assertEquals("一句话介绍自己", text(mine, R.id.account_detail));
		tap(mine, R.id.btn_detail);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.r2).getVisibility());
		type(mine, R.id.search_text, "今天很好");
		tap(mine, R.id.btn_22222);
		assertEquals("今天很好", text(mine, R.id.account_detail));
		assertEquals("今天很好", stored(u).getString("mood"));
		tap(mine, R.id.account_face);
		// ChangeMoodActivity must open with the mood saved from the my page already filled in.
		tap(next(MyDetailActivity.class), R.id.my_qianming);
		ChangeMoodActivity c = next(ChangeMoodActivity.class);
		assertEquals("今天很好", text(c, R.id.change_mood));
		type(c, R.id.change_mood, "明天更好");
		tap(c, R.id.mood_save);
		assertTrue(c.isFinishing());
		assertEquals("明天更好", stored(u).getString("mood"));
	}

	@Test
	public void nicknameFromMyDetails() throws Exception {
		JSONObject u = fresh();
		myTab();
		tap(next(MineActivity.class), R.id.account_face);
		// Built by hand so the controller can stop and resume this activity later.
		ActivityController<MyDetailActivity> dc = Robolectric.buildActivity(MyDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		MyDetailActivity d = dc.get();
		tap(d, R.id.my_nichen);
		ChangeNicknameActivity c = next(ChangeNicknameActivity.class);
		// An empty nickname is refused with a toast before the valid one is saved.
		type(c, R.id.change_all, "");
		tap(c, R.id.txt_save);
		assertEquals("昵称不能为空", toast());
		type(c, R.id.change_all, "老王");
		tap(c, R.id.txt_save);
		assertTrue(c.isFinishing());
		assertEquals("老王", stored(u).getString("nickname"));
		// Going through stop, restart and resume must show the nickname changed in another
		// activity.
		dc.pause().stop().restart().resume();
		assertEquals("老王", text(d, R.id.ed_nichen));
	}

	/** Picks the gallery entry of the avatar dialog and feeds PhotoActivity a PNG. */
	@Test
	public void avatarFromGalleryIsUploaded() throws Exception {
		JSONObject u = fresh();
		myTab();
		tap(next(MineActivity.class), R.id.account_face);
		tap(next(MyDetailActivity.class), R.id.my_face);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Index 1, the second item, is the gallery entry.
		assertEquals("从相册选择", shadowOf(dialog).getItems()[1].toString());
		shadowOf(dialog).clickOnItem(1);
		PhotoActivity p = next(PhotoActivity.class);
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real 8x8 PNG file, so there are actual bytes to upload and compare.
		File png = File.createTempFile("face", ".png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// Lets the upload and its reply finish before the checks.
		settle();
		assertTrue(p.isFinishing());
		String face = Global.userInfo.getString("face");
		assertTrue(face.startsWith(server.baseUrl()));
		assertEquals(face, stored(u).getString("face"));
		// Downloads the new face URL and compares its length with the size of the PNG that was
		// sent.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(face).openConnection();
		assertEquals(png.length(), c.getInputStream().readAllBytes().length);
	}

	/** The camera entry: the photo comes back as a thumbnail bitmap, which is uploaded. */
	@Test
	public void avatarFromCameraIsUploaded() throws Exception {
		JSONObject u = fresh();
		// The argument "1" starts the camera, as the ACTION_IMAGE_CAPTURE check shows.
		PhotoActivity p = start(PhotoActivity.class, "1");
		Intent shot = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The camera result carries the photo as a bitmap in the "data" extra.
		shadowOf(p).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		settle();
		assertTrue(p.isFinishing());
		assertFalse(Global.userInfo.getString("face").isEmpty());
		assertEquals(Global.userInfo.getString("face"), stored(u).getString("face"));
	}

	@Test
	public void changePasswordRefusesAWrongOldOne() throws Exception {
		String phone = fresh().getString("phone");
		tap(settings(), "修改密码");
		ChangePwdActivity c = next(ChangePwdActivity.class);
		type(c, R.id.txt_oldpwd, "000000");
		type(c, R.id.txt_pwd, "888888");
		type(c, R.id.txt_repwd, "888888");
		tap(c, "确定");
		// The wrong old password is refused. Only the old field is then retyped, and the new
		// fields keep their text.
		assertEquals("原密码错误", toast());
		type(c, R.id.txt_oldpwd, "123456");
		tap(c, "确定");
		assertEquals("密码修改成功", toast());
		// The new password now logs in at the server.
		assertEquals(0, server.call("member/login", "phone", phone, "password", CommonFunc.md5("888888")).getInt("errorno"));
	}

	@Test
	public void bindAlipayWithSmsCode() throws Exception {
		JSONObject u = fresh();
		tap(settings(), "绑定支付宝");
		BindAlipayActivity b = next(BindAlipayActivity.class);
		tap(b, R.id.btn_smscode);
		// Sending the code starts the countdown, which disables the button.
		assertFalse(b.findViewById(R.id.btn_smscode).isEnabled());
		type(b, R.id.txt_alipaycode, "pay@example.com");
		type(b, R.id.txt_realname, "王五");
		// The code the server sent to the user's own phone for bindalipay.
		type(b, R.id.txt_code, server.smsCode(u.getString("phone"), "bindalipay"));
		tap(b, "绑定支付宝");
		assertEquals("绑定成功", toast());
		assertEquals("pay@example.com", stored(u).getString("alipayId"));
		assertEquals("王五", stored(u).getString("realname"));
	}

	@Test
	public void feedbackIsSent() throws Exception {
		fresh();
		tap(settings(), "意见反馈");
		FankuiActivity f = next(FankuiActivity.class);
		type(f, R.id.ed_fankui, "希望多些视频");
		type(f, R.id.ed_lianxi, "qq 10000");
		tap(f, R.id.btn_smmit);
		assertEquals("谢谢您的建议", toast());
	}

	/** A higher version from sysconfig offers the update; accepting downloads it and hands it to the installer. */
	@Test
	public void updateCheckFromSettings() throws Exception {
		// A server version of 9.0 is newer than the app, so the check offers an update. The
		// finally block resets the server to 1.0 so other tests see the normal version.
		server.setVersion("9.0");
		try {
			login("13800000002");
			SettingActivity s = settings();
			tap(s, "检查更新");
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("请升级APP版本", shadowOf(d).getTitle().toString());
			// Mounts external storage so the download has somewhere to be written.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
			Intent install = shadowOf(app).getNextStartedActivity();
			// The installer is started with the Android package archive MIME type.
			assertEquals("application/vnd.android.package-archive", install.getType());
		} finally {
			server.setVersion("1.0");
		}
	}

	@Test
	public void noUpdateWhenTheVersionIsCurrent() throws Exception {
		login("13800000002");
		tap(settings(), "检查更新");
		// At the normal server version there is no dialog, only this toast.
		assertEquals("当前已经是最新版本", toast());
	}

	/** The agreement box unticked before the first tap stops the registration. */
	@Test
	public void registrationNeedsTheAgreement() throws Exception {
		myTab();
		tap(next(LoginActivity.class), "注册");
		RegActivity reg = next(RegActivity.class);
		String phone = phone();
		type(reg, R.id.txt_phone, phone);
		tap(reg, R.id.btn_smscode);
		type(reg, R.id.txt_pwd, "abc123");
		type(reg, R.id.txt_valcode, server.smsCode(phone, "reg"));
		((CheckBox) reg.findViewById(R.id.ck_zhuce)).setChecked(false);
		tap(reg, "注册");
		assertTrue(toast().startsWith("请同意"));
		// No activity starts, and logging in with the new phone fails with an errorno above 0, so
		// no account was created.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(server.call("member/login", "phone", phone, "password", CommonFunc.md5("abc123")).getInt("errorno") > 0);
	}
}
