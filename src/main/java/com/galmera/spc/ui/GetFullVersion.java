/*
 * Sells the full version: the buy button loads a price and description in the background, builds a
 * PayPal checkout button, and swaps it in for the buy and register buttons. Checkout starts
 * PayPalActivity for a result. On success the code generates a registration code, marks the app
 * registered and shows the code in a dialog. It then submits a payment record from a worker task
 * whose outcome comes back through _handler. The shared fields _price, _fullVersionContent and
 * _transactionID are filled by earlier steps and read by later ones, so getPrice must finish
 * before initPaypal and buy, and the transaction ID must be set before updateToServer runs.
 */
package com.galmera.spc.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.PayPalPayment;
import com.galmera.logger.LoggerFactory;
import com.galmera.rpc.register.AddPaypalRecordRequest;
import com.galmera.spc.R;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.data.GlobalSession;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.AndroidUtil;
import com.galmera.util.DialogAction;
import com.galmera.spc.util.DialogHelper;
import com.galmera.spc.util.FileDownloader;
import com.galmera.util.ProgressableRunnable;
import com.galmera.util.ProgressableTask;
import com.galmera.util.RegisterHelper;
import com.galmera.util.StringUtil;
import com.galmera.util.ToastUtil;

import java.net.URL;

import org.ini4j.Ini;
import org.ini4j.Profile;

public class GetFullVersion extends Activity {
	private static final String PRICE_URL = "http://www.vendor.example/payment/spc.txt";
	private static final String PRICE_CN_URL = "http://www.vendor.example/payment/spc_cn.txt";

	private static final String LOCAL_TEMP_PATH = "/data/data/com.galmera.spc/ini.temp";
	private static final int REQUEST_PAYPAL = 999;
	private static final int REQUESTCODE_REGISTER = 998;
	private static final int SUBMIT_SUCCESS = 1;
	private static final int SUBMIT_FAILED = 2;
	/**
	 * Keeps 13.99 unless getPrice parses a price from the downloaded file; this is the amount
	 * charged and the amount reported to the server.
	 */
	private float _price = 13.99f;
	/**
	 * Starts as the localized string and is replaced by the downloaded "content" entry; initFinish
	 * shows it in the title view.
	 */
	private String _fullVersionContent; 
	private Button _buyButton;
	private Button _registerButton;
	private CheckoutButton _launchPayPalButton;
	private ProgressDialog _progressDialog;
	/**
	 * Set only by a successful PayPal result and read by every updateToServer run, including
	 * retries from registerFailed.
	 */
	private String _transactionID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullversion);
		setTitle(R.string.get_full_version);
		GlobalSession.cancelFullVersionNoti();
		
		_fullVersionContent = getString(R.string.price_for_spc);
		init();
		initMmsRunOutInfo();
	}

	private void initMmsRunOutInfo() {
		TextView info = (TextView) findViewById(R.id.mms_run_out);
		// Without the "notification" extra the notice is INVISIBLE rather than GONE, so it still
		// takes up its space in the layout.
		boolean isFromNotification = getIntent().getBooleanExtra("notification", false);
		if (isFromNotification) {
			info.setVisibility(View.VISIBLE);
		}else {
			info.setVisibility(View.INVISIBLE);
		}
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
	
	/**
	 * Runs on AsyncLoader's background thread because it does network and file I/O. The file is
	 * parsed as INI, and the keys "price" and "content" are read from section "spc". For example,
	 * price=4.99 sets _price to 4.99f. A failed download, a missing section (NullPointerException
	 * on sec) or a non-numeric price (NumberFormatException) is only logged, and the earlier
	 * values stay.
	 */
	private void getPrice() {
		// download paypal price tips
		String url = PRICE_URL;
		
		if (AdMgr.ZH_LOCAL) {
			url = PRICE_CN_URL;
		}
			
		try{
			FileDownloader.downloadFile(url, LOCAL_TEMP_PATH, true);
			
			Ini iniFull = new Ini(new URL("file://"+LOCAL_TEMP_PATH));
			Profile.Section sec = iniFull.get("spc");
			String strPrice = sec.get("price");
			_price = Float.parseFloat(strPrice);
			_fullVersionContent = sec.get("content");
		}catch (Exception e) {
			// The exception is swallowed so checkout can still go ahead with the default price and
			// text.
			LoggerFactory.logger.error(getClass(), "downloadFile error", LOCAL_TEMP_PATH);
		}
	}

	private void init() {
		_buyButton = (Button) findViewById(R.id.buy);
		_buyButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// The spinner cannot be cancelled, so the screen stays blocked until initFinish
				// dismisses it after the loader has run.
				_progressDialog = new ProgressDialog(GetFullVersion.this);
				_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_progressDialog.setMessage(getString(R.string.init_paypal));
				_progressDialog.setCancelable(false);
				_progressDialog.show();
				
				new AsyncLoader().execute(new Void[]{null});
			}});
		_registerButton = (Button) findViewById(R.id.register);
		_registerButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				register();
			}});
	}
	
	
	/**
	 * Sets the PayPal language from StringUtil and turns shipping off. Pins the checkout button to
	 * the bottom of a RelativeLayout with a 10-pixel margin, and makes clicks call buy. Adding the
	 * button to the view tree is posted to _handler because this method runs on the loader's
	 * background thread.
	 */
	private void initPaypal() {
        PayPal ppObj = PayPal.initWithAppID(getBaseContext(), "YOUR_PAYPAL_APP_ID", 1);
        ppObj.setLang(StringUtil.getLanguageForPaypal(this));
        ppObj.setShippingEnabled(false);
        _launchPayPalButton = ppObj.getPaymentButton(5, GetFullVersion.this, 1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = 10;
        _launchPayPalButton.setLayoutParams(params);
        
        // The OnClick listener for the checkout button
        _launchPayPalButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	buy();
            }
        });
        
        _handler.post(initFinish);
	}

	// 初始化完成
	final Runnable initFinish = new Runnable() {
		public void run() {
			RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.donate_layout);
			mainLayout.addView(_launchPayPalButton);
			mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(_fullVersionContent);
			_progressDialog.dismiss();
			_buyButton.setVisibility(View.GONE);
			_registerButton.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Created during activity construction, so it runs posted Runnables such as initFinish, and
	 * the SUBMIT_* messages sent from the upload worker, on the thread that built the activity.
	 */
	protected Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUBMIT_SUCCESS:
				ToastUtil.alertShort(GetFullVersion.this, R.string.submit_successful);
				break;
			case SUBMIT_FAILED:
				registerFailed();
				break;
			}
		}
	};

	/**
	 * Charges _price in USD; the outcome returns to onActivityResult under REQUEST_PAYPAL.
	 */
	private void buy() {
		PayPalPayment newPayment = new PayPalPayment();

		newPayment.setAmount(_price);
		newPayment.setCurrency("USD");

		/*
		 * merchant paypal account
		 */
		newPayment.setRecipient("paypal@vendor.example");

		/* 打印在明细上的商家名 */
		newPayment.setMerchantName(getString(R.string.app_name));

		Intent checkoutIntent = new Intent(this, PayPalActivity.class);
		checkoutIntent.putExtra("com.paypal.android.PAYPAL_PAYMENT", newPayment);
		this.startActivityForResult(checkoutIntent, REQUEST_PAYPAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK, local registration (updateState) comes before the server upload, so the
		// user is registered even if the upload fails. A cancel does nothing. Result code 2
		// carries error extras, which are logged before the activity closes.
		if (requestCode == REQUEST_PAYPAL) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Retrieve the unique transaction ID for this payment
				_transactionID = data.getStringExtra("com.paypal.android.TRANSACTION_ID");
				updateState();
				updateToServer();
				break;
			case Activity.RESULT_CANCELED:
				break;
			case 2:
				String errorID = data.getStringExtra("com.paypal.android.ERROR_ID");
				String errorMessage = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");

				LoggerFactory.logger.error(getClass(), "errorID:"+ errorID+"  errorMessage:"+errorMessage);
				ToastUtil.alertShort(this, R.string.paypal_error);
				finish();
			}
		}else if (requestCode == REQUESTCODE_REGISTER) {
			// Register's success is the literal result code 1; anything else, including RESULT_OK
			// (-1), is ignored.
			if (resultCode == 1) {
				ToastUtil.alertLong(this, getString(R.string.register_code_success));
				AdMgr.setRegister(this);
			}
		}
	}
	
	/**
	 * Builds the dialog text from the base message, the register-file path only when
	 * SpcUtil.writeRegisterFile reports success, and the e-mail prompt. The dialog's positive
	 * action opens a mail with no recipients and the code as its body.
	 */
	private void updateState() {
		LoggerFactory.logger.error(Register.class, "success");
		final String code = AndroidUtil.generateRegisterCode(GetFullVersion.this, "REGISTER_CODE_KEY");
		RegisterHelper.setRegisterCode(GetFullVersion.this, code);
		AdMgr.setRegister(GetFullVersion.this);
		
		String message = getString(R.string.buy_successful, code);
		boolean writeSuccess = SpcUtil.writeRegisterFile(code);
		
		if (writeSuccess) {
			message += getString(R.string.buy_successful2, 
					"/sdcard/.spc/registerfile.txt");
		}
		message += getString(R.string.send_code_by_email);
		DialogHelper.show2ButtonDialog(GetFullVersion.this, 
				message,
				R.string.register, 
				R.string.ok, 
				R.string.cancel, 
				new DialogAction() {
			
			@Override
			public void doAction() {
				AndroidUtil.sendMail(GetFullVersion.this, new String[]{}, 
						getString(R.string.spc_registration_code), code);
			}
		}, null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Gives a second route to register(); returning true marks the click as handled.
		MenuItem registerMenu = menu.add(R.string.register);
		registerMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				register();
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	
	private void register() {
		Intent i = new Intent(GetFullVersion.this, Register.class);
		startActivityForResult(i,REQUESTCODE_REGISTER);
	}
	
	/**
	 * The worker reads the IMEI, a freshly generated code, _transactionID and _price, and reports
	 * success or failure only through sendMessage, so any UI reaction happens in _handler.
	 */
	private void updateToServer() {
		ProgressableRunnable runnable = new ProgressableRunnable() {

			public void onCancel() {
			}
			
			public void run() {
				LoggerFactory.logger.error(GetFullVersion.class, "submit record");
				String imei = SpcUtil.getIMEI(GetFullVersion.this);
				String code = AndroidUtil.generateRegisterCode(GetFullVersion.this, "REGISTER_CODE_KEY");
				boolean success = AddPaypalRecordRequest.addPaypalRecord(
						"spc", imei, code, _transactionID, _price);
				if(success) {
					sendMessage(SUBMIT_SUCCESS);
				}else {
					sendMessage(SUBMIT_FAILED);
				}
			}
		};
		ProgressableTask _registerTask = new ProgressableTask(
				this, runnable, 
				R.string.submit_record_to_server, 
				R.string.submitting, 
				-1);
		_registerTask.start();
	}
	
	/**
	 * "Try again" calls updateToServer again with the same transaction ID and price.
	 */
	private void registerFailed() {
		com.galmera.spc.util.DialogHelper.show2ButtonDialog(GetFullVersion.this, 
				R.string.submit_failed, R.string.error,
				R.string.try_again,
				R.string.cancel, new DialogAction() {
			
			@Override
			public void doAction() {
				updateToServer();
			}
		}, null);
	}
	
	private void sendMessage(int messageCode) {
		if (_handler != null) {
			_handler.sendEmptyMessage(messageCode);
		}
	}
	
	/**
	 * Runs getPrice and then initPaypal in that order, so the checkout button uses the downloaded
	 * price; its return value is unused, and completion is signalled by initFinish instead.
	 */
	class AsyncLoader extends AsyncTask<Void, Void, Integer> 
	{             
	    protected Integer doInBackground(Void... params)  {
	    	getPrice();
	    	initPaypal();
	        return null;
	    }             
	} 

}
