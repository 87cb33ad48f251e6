/*
 * Guards the app's screens with an optional password before handing off to a subclass's
 * startNewActivity. onCreate sets up the session and ads, then either hands off at once when the
 * "password" preference is off or shows the login layout. The OK button checks the typed text
 * against the stored real and fake passwords. The recover button mails both passwords to the
 * stored security email through a progress task, which reports back through _handler. That task's
 * cancel callback and the handler share _isTaskCanceled, so results of a cancelled send are
 * dropped.
 */
package com.galmera.spc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.data.GlobalSession;
import com.galmera.spc.db.SpcSetting;
import com.galmera.spc.rpc.resetpwd.ResetPwdRpcRequest;
import com.galmera.spc.ui.FakedUI;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.util.DialogAction;
import com.galmera.util.DialogHelper;
import com.galmera.util.ProgressableRunnable;
import com.galmera.util.ProgressableTask;
import com.galmera.util.StringUtil;
import com.galmera.util.ToastUtil;
import com.galmera.util.preference.DefaultPreferenceUtil;

public abstract class Entry extends Activity {

	private EditText _passwordTextView;

	private TextView _titleTextView;

	private String _password = "";

	/**
	 * The progress task's cancel callback sets this, and each new recovery attempt resets it;
	 * while it is true, the handler ignores results.
	 */
	private boolean _isTaskCanceled = false;

	private static final int SEND_EMAIL_SUCCESS = 1;

	private static final int SEND_EMAIL_FAILED = 2;

	/**
	 * Created during construction, so it handles messages on the activity's thread; the recovery
	 * runnable reports through it instead of showing toasts itself.
	 */
	protected Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (!_isTaskCanceled) {
				switch (message.what) {
				case SEND_EMAIL_SUCCESS:
					sendSuccess();
					break;
				case SEND_EMAIL_FAILED:
					sendFailed();
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GlobalSession.init(this);

		AdMgr.init(this);

		// With the password off, the login layout is never inflated, so the view fields stay null.
		boolean enablePassword = DefaultPreferenceUtil.getBoolean(this, "password", false);

		if (!enablePassword) {
			LoggerFactory.logger.error(Entry.class,"=====================Entry.onCreate====================");
			startNewActivity();
		} else {
			HistoryViewStack.resetLastActivityName();
			setContentView(R.layout.login);
			initView();
			RelativeLayout panel = (RelativeLayout) findViewById(R.id.panel);
			panel.setBackgroundResource(android.R.drawable.dialog_frame);
		}

	}

	private void sendMessage(int messageCode) {
		if (_handler != null) {
			_handler.sendEmptyMessage(messageCode);
		}
	}

	private void sendSuccess() {
		ToastUtil.alertShort(this, R.string.sned_password_success);
	}

	private void sendFailed() {
		ToastUtil.alertShort(this, R.string.network_error);
	}

	private void initView() {
		_titleTextView = (TextView) findViewById(R.id.input_your_password);
		_passwordTextView = (EditText) findViewById(R.id.password);
		Button okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_password = _passwordTextView.getText().toString();
				login();
			}
		});

		Button recoverButton = (Button) findViewById(R.id.recover_password);
		recoverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String email = DefaultPreferenceUtil.getString(Entry.this, "password_security_email",
						"");
				// An empty or malformed email stops here with an explanatory dialog, before any
				// confirmation is asked.
				if (TextUtils.isEmpty(email)) {
					DialogHelper.showButtonDialog(Entry.this, getString(R.string.security_email_empty),
							R.string.recover_password ,R.string.ok, null, -1);
					return;
				}

				if (!StringUtil.isEmailAddress(email)) {
					DialogHelper.showButtonDialog(Entry.this, getString(R.string.invalid_email),
							R.string.error, R.string.ok, null, -1);
					return;
				}

				DialogHelper.showButtonDialog(Entry.this,
								getString(R.string.recover_password_msg),
								R.string.recover_password, R.string.ok, R.string.cancel, new DialogAction() {
									@Override
									public void doAction() {
										recoverPassword(email);
									}

								}, null, -1);

			}
		});
	}

	private void recoverPassword(final String email) {
		// Unregistered copies get only an info dialog, and no request is sent.
		if (!AdMgr.isRegister(this)){
			com.galmera.spc.util.DialogHelper.showInfoDialog(this,R.string.note,R.string.for_full_version);
			return;
		}

		_isTaskCanceled = false;

		final String password = DefaultPreferenceUtil.getString(this, "change_password", SpcSetting.DEFAULT_PASSWORD);
		final String fakePassword = DefaultPreferenceUtil.getString(this, "change_fake_password",
				SpcSetting.DEFAULT_FAKE_PASSWORD);
		// The body carries both the real and the fake password, read with the same defaults that
		// login uses.
		final String message = "password:" + password + "\nfake password:" + fakePassword;

		ProgressableRunnable runnable = new ProgressableRunnable() {
			public void run() {
				// The boolean result of resetPassword becomes a success or failure message, so the
				// toast is shown by the handler.
				if (ResetPwdRpcRequest.resetPassword(email, message)) {
					sendMessage(SEND_EMAIL_SUCCESS);
				} else {
					sendMessage(SEND_EMAIL_FAILED);
				}
			}

			@Override
			public void onCancel() {
				_isTaskCanceled = true;
			}
		};

		ProgressableTask submitTask = new ProgressableTask(this, runnable,
				R.string.app_name, R.string.sending,
				R.string.cancel);
		submitTask.start();
	}

	private void login() {
		boolean enableFakePassword = DefaultPreferenceUtil.getBoolean(this, "fake_password", false);
		String fakePassword = DefaultPreferenceUtil.getString(this, "change_fake_password", SpcSetting.DEFAULT_FAKE_PASSWORD);
		String password = DefaultPreferenceUtil.getString(this, "change_password", SpcSetting.DEFAULT_PASSWORD);
		// The real password is checked first, so it wins when both passwords are equal. The fake
		// password counts only while the "fake_password" preference is on: with that off, typing
		// the fake password shakes the field like any wrong entry.
		if (password.equals(_password)) {
			startNewActivity();
		} else if (enableFakePassword && fakePassword.equals(_password)) {
			// A fake password opens FakedUI and skips startNewActivity, so the subclass's target
			// screen is never shown.
			Intent i = new Intent(Entry.this, FakedUI.class);
			startActivity(i);
			finish();
		} else {
			// A wrong password swaps the title to an error text and shakes the field; the login
			// title comes back when the shake ends.
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			_titleTextView.setText(R.string.password_error);
			shake.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					_titleTextView.setText(R.string.login_title);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			_passwordTextView.startAnimation(shake);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and never reaches the default handling; every other key does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called after a correct password, or straight from onCreate when no password is set. Every
	 * implementation shown finishes this activity.
	 */
	public abstract void startNewActivity();
}
