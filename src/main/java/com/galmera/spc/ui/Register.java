/*
 * Lets the user enter a 16-character register code in four 4-character fields and checks it with a
 * server against the device IMEI. The submit button validates the input locally, then sendCode
 * runs the RPC inside a ProgressableTask. Results, success or failure, reach _handler as messages
 * together with the _message text. On success the code is saved, the REGISTER_SUCCESSFUL result is
 * set and the screen closes; on failure a toast shows _message.
 */
package com.galmera.spc.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmera.logger.LoggerFactory;
import com.galmera.rpc.register.RegisterRpcRequest;
import com.galmera.spc.R;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.ProgressableRunnable;
import com.galmera.util.ProgressableTask;
import com.galmera.util.RegisterHelper;
import com.galmera.util.StringUtil;
import com.galmera.util.ToastUtil;

public class Register extends Activity {

	/**
	 * Set by onCancel so that results arriving after cancellation are dropped by _handler.
	 */
	private boolean _isTaskCanceled = false;
	/**
	 * Written just before a REGISTER_FAILED message is sent and read by registerFailed, so it must
	 * be set before sendMessage.
	 */
	private String _message = "";
	private String _code = "";
	private ProgressableTask _registerTask = null;
	private EditText _registerCode1;
	private EditText _registerCode2;
	private EditText _registerCode3;
	private EditText _registerCode4;

	/**
	 * CODE_LENGTH is four fields of ONE_CODE_LENGTH each: 4 * 4 = 16.
	 */
	private static final int CODE_LENGTH = 16;
	private static final int ONE_CODE_LENGTH = 4;

	/**
	 * The result code returned to the calling activity. It is separate from the private message
	 * ids below, even though it shares the value 1 with REGISTER_SUCCESS.
	 */
	public static final int REGISTER_SUCCESSFUL = 1;

	private static final int REGISTER_SUCCESS = 1;
	private static final int REGISTER_FAILED = 2;

	protected Handler _handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (_isTaskCanceled) {
				LoggerFactory.logger.error(Register.class, "cancel");
				return;
			}

			switch (msg.what) {
			case REGISTER_SUCCESS:
				registerSuccess();
				break;
			case REGISTER_FAILED:
				registerFailed();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register);

		initEditText();
		initButton();

		setTitle(R.string.register_title);
	}

	@Override
	public void onResume() {
		HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		HistoryViewStack.setPausedActivityName(getClass().getName());
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancels a task still running when the screen is destroyed, so its result is not
		// delivered to an activity that is gone.
		if (_registerTask != null && !_registerTask.isDone()) {
			_registerTask.cancel();
		}

		super.onDestroy();
	}

	private void initEditText() {
		_registerCode1 = (EditText) findViewById(R.id.register_code1);
		_registerCode2 = (EditText) findViewById(R.id.register_code2);
		_registerCode3 = (EditText) findViewById(R.id.register_code3);
		_registerCode4 = (EditText) findViewById(R.id.register_code4);

		String code = SpcUtil.readRegisterFile();
		// Prefills only when the stored code is exactly 16 characters, split at 0-4, 4-8, 8-12 and
		// 12-16; any other length leaves the fields empty.
		if (code != null && code.length() == CODE_LENGTH) {
			_registerCode1.setText(code.subSequence(0, ONE_CODE_LENGTH));
			_registerCode2.setText(code.subSequence(ONE_CODE_LENGTH,
					ONE_CODE_LENGTH * 2));
			_registerCode3.setText(code.subSequence(ONE_CODE_LENGTH * 2,
					ONE_CODE_LENGTH * 3));
			_registerCode4.setText(code.subSequence(ONE_CODE_LENGTH * 3,
					ONE_CODE_LENGTH * 4));
		}

		_registerCode1.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On key release, a field that reaches 4 characters moves focus to the next one.
				// Returning false lets the EditText still handle the key itself.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (_registerCode1.getText().length() == ONE_CODE_LENGTH) {
						_registerCode2.requestFocus();
					}
				}
				return false;
			}
		});

		_registerCode2.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (_registerCode2.getText().length() == ONE_CODE_LENGTH) {
						_registerCode3.requestFocus();
					}
				}
				return false;
			}
		});

		_registerCode3.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (_registerCode3.getText().length() == ONE_CODE_LENGTH) {
						_registerCode4.requestFocus();
					}
				}
				return false;
			}
		});

	}

	private void updateCode() {
		RegisterHelper.setRegisterCode(this, _code);
	}

	private void registerSuccess() {
		LoggerFactory.logger.error(Register.class, "success");
		updateCode();
		SpcUtil.writeRegisterFile(_code);

		setResult(REGISTER_SUCCESSFUL);
		finish();
	}

	private void registerFailed() {
		LoggerFactory.logger.error(Register.class, "failed");
		ToastUtil.alertLong(this, _message);
	}

	private void sendMessage(int messageCode) {
		if (_handler != null) {
			_handler.sendEmptyMessage(messageCode);
		}
	}

	private void initButton() {
		Button submit = (Button) this.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String code1 = _registerCode1.getText().toString().trim();
				String code2 = _registerCode2.getText().toString().trim();
				String code3 = _registerCode3.getText().toString().trim();
				String code4 = _registerCode4.getText().toString().trim();

				// Each part is trimmed before joining. For example, parts of 4, 3, 4 and 4
				// characters give 15, which fails the length check below without contacting the
				// server.
				_code = code1 + code2 + code3 + code4;

				if (StringUtil.isEmpty(_code)) {
					_message = getString(R.string.register_code_empty);
					sendMessage(REGISTER_FAILED);

				} else if (_code.length() != CODE_LENGTH) {
					_message = getString(R.string.register_code_not_match);
					sendMessage(REGISTER_FAILED);

				} else {
					sendCode();
				}

			}
		});

		Button cancel = (Button) this.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView imei = (TextView) this.findViewById(R.id.imei);
		imei.setText("IMEI: " + SpcUtil.getIMEI(this));
	}

	private void sendCode() {
		// Cleared here so that an earlier cancellation does not suppress the results of this new
		// attempt.
		_isTaskCanceled = false;
		ProgressableRunnable runnable = new ProgressableRunnable() {

			@Override
			public void run() {
				LoggerFactory.logger.error(Register.class, "sendCode start");
				String imei = SpcUtil.getIMEI(Register.this);
				// An empty IMEI is reported as a network error without calling the server.
				if (!"".equals(imei)) {
					try {
						if (RegisterRpcRequest.registerApp("spc",
								imei, _code)) {
							LoggerFactory.logger.error(Register.class,
									"register_code_success");
							sendMessage(REGISTER_SUCCESS);
						} else {
							_message = getString(R.string.register_code_not_match);
							sendMessage(REGISTER_FAILED);
						}
					} catch (Exception e) {
						_message = getString(R.string.network_error);
						sendMessage(REGISTER_FAILED);
					}
				} else {
					_message = getString(R.string.network_error);
					sendMessage(REGISTER_FAILED);
				}
			}

			@Override
			public void onCancel() {
				_isTaskCanceled = true;
			}
		};

		// The task shows progress with a cancel button using these string resources, and start()
		// begins the run.
		_registerTask = new ProgressableTask(this, runnable,
				R.string.register_title, R.string.registering, R.string.cancel);
		_registerTask.start();
	}

}
