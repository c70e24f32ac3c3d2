/*
 * A countdown bound to one button. The button's label is captured when the timer is built and
 * restored when the countdown ends.
 */
package io.vov.vitamio.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码按钮倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复。
 */
public class Mycount extends CountDownTimer {
	private Button button;
	private CharSequence text;

	public Mycount(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.text = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Disabling on each tick keeps the button locked for the whole countdown.
		button.setEnabled(false);
		// Whole seconds left, truncated: 59500 ms shows 59.
		button.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
