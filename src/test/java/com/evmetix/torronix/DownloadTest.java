/*
 * Drives the app's video download paths against the test server and checks what ends up on
 * external storage. Each test gets a mounted external storage and a "shipin" folder, where
 * downloads land and are read back. Source videos come from works/detail URLs or from a 2 MB
 * upload made through HttpHelper, and finished files are compared byte for byte with a direct
 * fetch of the same URL. poll watches the screen while download threads still run, because the
 * inherited waitUntil also waits for app threads to go quiet. waitUntil is used when a final state
 * must be reached.
 */
package com.evmetix.torronix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.evmetix.db.Downloader;
import com.evmetix.db.LoadInfo;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;
import com.evmetix.torronix.utils.CommonFunc;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** Job 10: downloading a video, the downloaded list, playing a download, the app update. */
public class DownloadTest extends AppTestBase {
	/**
	 * Used both as the title passed to the player and as the file name looked up under shipin, so
	 * the two must match.
	 */
	private static final String NAME = "海边日落3.mp4";
	private File shipin;

	@Before
	public void sdcard() {
		// Set before each test so Environment reports the external storage as usable; shipin is
		// only a path here and is not created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shipin = new File(Environment.getExternalStorageDirectory(), "shipin");
	}

	/** The video's download URL as DetailActivity builds it from works/detail, asked with that auth ("": logged out). */
	private String videoUrl(Object id, String auth) throws Exception {
		// The URL is the videofile's host, a slash, then its videourl, the same way DetailActivity
		// joins them.
		JSONObject v = server.call("works/detail", "id", "" + id, "auth", auth).getJSONObject("data").getJSONObject("videofile");
		return v.getString("host") + "/" + v.getString("videourl");
	}

	/** Uploads a 2 MB video as 小明 through HttpHelper and returns its download URL. */
	private String bigVideo() throws Exception {
		// Logging in sets Global.userInfo, whose auth is needed both by authPost and by the later
		// works/detail call.
		login("13800000001");
		File f = new File(app.getCacheDir(), "big.mp4");
		// 2 << 20 is 2,097,152 bytes, large enough that partial progress can be seen before the
		// download ends. Random(1) writes the same bytes on every run.
		byte[] data = new byte[2 << 20];
		new Random(1).nextBytes(data);
		Files.write(f.toPath(), data);
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("title", "大视频");
		// A one-element array lets the anonymous listener store the new id. It stays 0 until
		// onResult runs, which is what the wait below checks.
		final int[] id = { 0 };
		new HttpHelper().authPost(null, app, "/works/add", p, new ArrayList<File>(Arrays.asList(f)), new HttpHelperListener() {
			public void onResult(JSONObject r) throws org.json.JSONException {
				id[0] = r.getJSONObject("data").getInt("id");
			}

			public void onError(JSONObject r) {
			}

			public void onProcess(int c, int n) {
			}
		});
		// Besides the id, waitUntil waits until the server has no request in flight and no app or
		// HTTP library thread is busy.
		waitUntil(() -> id[0] > 0);
		return videoUrl(id[0], Global.userInfo.getString("auth"));
	}

	private static byte[] get(String url) throws Exception {
		// Reads the file straight from the server, outside the app, to get the reference bytes.
		return new URL(url).openStream().readAllBytes();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static ProgressBar bar(Activity m) {
		// Goes two parents up from the start button to reach the row. The progress bar is expected
		// as the row's second child, so null means the row has one child and no bar.
		ViewGroup row = (ViewGroup) m.findViewById(R.id.btn_start).getParent().getParent();
		return row.getChildCount() > 1 ? (ProgressBar) row.getChildAt(1) : null;
	}

	/** Runs the main looper until c holds, without waiting for the download threads to end. */
	private static void poll(BooleanSupplier c) throws Exception {
		// Checks the condition before each pass, then fails past the 10 s deadline, idles the
		// looper and sleeps 2 ms. It never waits for worker threads to finish.
		for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean(); Thread.sleep(2)) {
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The download screen as the player's download button opens it. */
	private DownlLoadManagerActivity manager(String url, String title) {
		// The URL goes in twice and the title third, as the player's "ListString" args. next fails
		// unless the download screen is the activity that was started.
		click(start(VideoViewBuffer.class, url, url, title), R.id.download_btn11);
		return next(DownlLoadManagerActivity.class);
	}

	@Test
	public void downloadWithProgress() throws Exception {
		// Video 3 is looked up logged out, with an empty auth.
		String url = videoUrl(3, "");
		DownlLoadManagerActivity m = manager(url, NAME);
		assertEquals(NAME, text(m, R.id.tv_resouce_name));
		click(m, R.id.btn_start);
		waitUntil(() -> m.findViewById(R.id.btn_bofang).getVisibility() == View.VISIBLE);
		assertEquals("[" + NAME + "]下载完成！", ShadowToast.getTextOfLatestToast());
		// After completion the bar is gone from the row.
		assertNull(bar(m));
		assertArrayEquals(get(url), Files.readAllBytes(new File(shipin, NAME).toPath()));
	}

	@Test
	public void pauseAndResume() throws Exception {
		String url = bigVideo();
		DownlLoadManagerActivity m = manager(url, "大视频.mp4");
		click(m, R.id.btn_start);
		// poll and not waitUntil, since waitUntil would also wait for the download thread and so
		// see only the finished file.
		poll(() -> bar(m) != null && bar(m).getProgress() > 0);
		click(m, R.id.btn_pause);
		// The settle lets the download threads stop, so the progress read next is final for the
		// paused state.
		settle();
		ProgressBar bar = bar(m);
		int paused = bar.getProgress();
		assertTrue(paused + " of " + bar.getMax(), paused < bar.getMax());
		assertEquals(View.VISIBLE, m.findViewById(R.id.btn_start).getVisibility());
		settle();
		// A second settle must not move the bar, so nothing is written while paused.
		assertEquals(paused, bar.getProgress());
		click(m, R.id.btn_start);
		waitUntil(() -> m.findViewById(R.id.btn_bofang).getVisibility() == View.VISIBLE);
		assertArrayEquals(get(url), Files.readAllBytes(new File(shipin, "大视频.mp4").toPath()));
	}

	@Test
	public void downloadedList() throws Exception {
		File f = new File(shipin, NAME);
		shipin.mkdirs();
		Files.write(f.toPath(), new byte[] { 1 });
		// Registering a frame for the one-byte file gives its row a thumbnail.
		ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
		// a partial download, which the platform's retriever can't open
		File part = new File(shipin, "下载中.tmp");
		Files.write(part.toPath(), new byte[] { 2 });
		// The partial file is made to throw in the retriever, so its row must still be listed
		// without a frame.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(part.getPath()), new IllegalArgumentException());
		click(main(), R.id.img_download);
		DownLoadMenuActivity l = next(DownLoadMenuActivity.class);
		ListView lv = (ListView) l.findViewById(R.id.downmenu_list);
		int i = texts(lv, R.id.txt_video).indexOf(NAME);
		// With two rows, 1 - i picks the other one: i = 0 gives 1 and i = 1 gives 0.
		assertEquals(part.getName(), texts(lv, R.id.txt_video).get(1 - i));
		assertNotNull(((ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.video_face)).getDrawable());
		shadowOf(lv).performItemClick(i);
		VideoViewBuffer p = next(VideoViewBuffer.class);
		// Tapping the finished row plays the local file path and not a URL.
		assertEquals(f.getPath(), shadowOf((VideoView) p.findViewById(R.id.buffer)).getVideoURIString());
	}

	@Test
	public void playDownload() throws Exception {
		File f = new File(shipin, NAME);
		shipin.mkdirs();
		Files.write(f.toPath(), new byte[] { 1 });
		// the arguments the download screen's play button passes
		VideoViewBuffer p = start(VideoViewBuffer.class, "", "", NAME);
		VideoView v = (VideoView) p.findViewById(R.id.buffer);
		assertEquals(f.getPath(), shadowOf(v).getVideoURIString());
		assertEquals(View.VISIBLE, p.findViewById(R.id.probar).getVisibility());
		// The progress spinner stays until the prepared callback, which is fired by hand here.
		shadowOf(v).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
		assertTrue(v.isPlaying());
		assertEquals(View.GONE, p.findViewById(R.id.probar).getVisibility());
		click(p, R.id.download_btn11);
		// An existing file gives the toast and no download screen.
		assertEquals("已有下载", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void updateDownloadGoesToInstaller() throws Exception {
		// The version is put back in finally, so a failing assert cannot leave later tests with
		// the update prompt.
		server.setVersion("2.0");
		try {
			// Saved credentials make MainActivity log in on its own, which loads the sysconfig the
			// version check uses.
			app.getSharedPreferences("USER_INFO", 0).edit().putString("PhoneNo", "13800000002").putString("Password", CommonFunc.md5("123456")).commit();
			main();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("请升级APP版本", shadowOf(d).getTitle());
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent i = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals("application/vnd.android.package-archive", i.getType());
			// The file the installer intent points to must equal the content at sysconfig's
			// downloadurl.
			assertArrayEquals(get(Global.sysConfig.getString("downloadurl")), Files.readAllBytes(new File(i.getData().getPath()).toPath()));
			ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
			// 48 * 1024 = 49,152, the size the progress dialog must take as its max. It ends full
			// and is dismissed.
			assertEquals(48 * 1024, pd.getMax());
			assertEquals(pd.getMax(), pd.getProgress());
			assertFalse(pd.isShowing());
		} finally {
			server.setVersion("1.0");
		}
	}

	/** A new Downloader takes up the progress saved in SQLite and fetches only the rest. */
	@Test
	public void resumesFromSavedProgress() throws Exception {
		String url = bigVideo();
		File f = new File(app.getCacheDir(), "part.mp4");
		final int[] got = { 0 };
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Each message adds its arg1, so got[0] sums the byte counts the Downloader
				// reports.
				got[0] += msg.arg1;
			}
		};
		Downloader d = new Downloader(url, f.getPath(), 4, app, h);
		// A Downloader made for a URL and path with no saved record starts at 0 complete.
		assertEquals(0, d.getDownloaderInfors().getComplete());
		d.download();
		poll(() -> got[0] > 0);
		d.pause();
		settle();
		int saved = got[0];
		// got[0] is reset so the second run counts only bytes fetched after the resume.
		got[0] = 0;
		d = new Downloader(url, f.getPath(), 4, app, h);
		LoadInfo info = d.getDownloaderInfors();
		assertEquals(saved, info.getComplete());
		assertTrue(saved < info.getFileSize());
		d.download();
		// If the file is 2,097,152 bytes and 500,000 were saved, this waits for exactly 1,597,152
		// more, so nothing is fetched twice.
		waitUntil(() -> got[0] == info.getFileSize() - saved);
		assertArrayEquals(get(url), Files.readAllBytes(f.toPath()));
	}
}
