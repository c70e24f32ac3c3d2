/*
 * Base for the app's screens. onCreate sets window flags, records the screen size, reads the
 * "ListString" string list from the intent and then calls initView, which subclasses override to
 * build their layout. The helpers read and write that list by index, hide the keyboard, show
 * centered toasts and open other screens.
 */
package com.evmetix.torronix;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;

public class BaseActivity extends FragmentActivity {
	protected ArrayList<String> stringList;
	public Boolean isMainActivity = false;
	/**
	 * Static, so the size measured by whichever activity was created last is shared by every
	 * screen.
	 */
	public static int screeWidth,screeHeight;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
	        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
	        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
	    }
	    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screeWidth = display.getWidth();
        screeHeight = display.getHeight();
		// Must run before setContentView, which subclasses call inside initView; that is why
		// initView comes last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Read before initView so that subclasses can call getArg there; null when the intent
		// carries no such extra.
		stringList = getIntent().getStringArrayListExtra("ListString");
		initView();
	}
	
	protected void initView() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeKeyborad();
	}

	/**
	 * 
	 * 关闭键盘事件
	 */
	protected void closeKeyborad() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 
	 * 获取参数列表的参数值（String型）
	 *
	 * @param index 参数序号，从0开始
	 * @return 参数值
	 */
	protected String getArg(int index) {
		// ArrayList.get throws for an index at or beyond the list size, so callers need hasArg or
		// a known argument count.
		return stringList == null ? null : stringList.get(index);
	}

	/**
	 * 
	 * 对参数列表设置参数值
	 *
	 * @param index 参数序号，从0开始
	 * @param str 参数值
	 */
	protected void setArg(int index, Object str) {
		// 将参数列表长度补充完整
		while (stringList.size() <= index) {
			// stringList must be non-null here, unlike in getArg. Example: with size 1 and index 3
			// the loop adds three "0" entries, giving size 4, before index 3 is overwritten.
			stringList.add("0");
		}
		// str must be non-null, since toString is called on it.
		stringList.set(index, str.toString());
	}

	/**
	 * 
	 * 判断是否有参数
	 *
	 * @return 有参数返回true
	 */
	protected Boolean hasArg() {
		if (stringList == null) {
			return false;
		} else if (stringList.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 打开下一个页面
	 * 
	 * @param cla 下一个窗口或类
	 * @param strList 参数列表
	 */
	protected void openActivity(Class<?> cla, String[] strList) {
		// Uses the MainActivity instance as the starting context instead of this activity.
		Global.openActivity(MainActivity.getInstance(), cla, strList);
	}
	
	public void backClick(View view){
		finish();
	}

	protected void showMsg(String msg) {
		Toast toast = Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
