/*
 * Stand-in for PayPal's payment screen (com.paypal.android.MEP.PayPalActivity). No real payment
 * can be made here, so it answers unpaid (RESULT_CANCELED) at once, unless a test's own call to
 * payNext(transactionId) has set the next payment to go through: that one payment then answers
 * RESULT_OK with the transaction id. It never blocks and never throws.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayPalActivity extends Activity {
	public static final String EXTRA_PAYMENT = "com.paypal.android.PAYPAL_PAYMENT";

	public static final String EXTRA_TRANSACTION_ID = "com.paypal.android.TRANSACTION_ID";

	private static String _nextTransactionId;

	/**
	 * For tests only: the next payment shown goes through with this transaction id.
	 */
	public static synchronized void payNext(String transactionId) {
		_nextTransactionId = transactionId;
	}

	private static synchronized String takeNextTransactionId() {
		String id = _nextTransactionId;
		_nextTransactionId = null;
		return id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String transactionId = takeNextTransactionId();
		if (transactionId != null && getIntent().getSerializableExtra(EXTRA_PAYMENT) != null) {
			Intent result = new Intent();
			result.putExtra(EXTRA_TRANSACTION_ID, transactionId);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
