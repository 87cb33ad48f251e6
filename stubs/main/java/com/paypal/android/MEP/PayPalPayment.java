/*
 * Stand-in for PayPal's payment description (com.paypal.android.MEP.PayPalPayment), passed to
 * PayPalActivity in an Intent.
 */
package com.paypal.android.MEP;

import java.io.Serializable;

public class PayPalPayment implements Serializable {

	private static final long serialVersionUID = 1L;

	private float _amount;

	private String _currency;

	private String _recipient;

	private String _merchantName;

	public void setAmount(float amount) {
		_amount = amount;
	}

	public void setCurrency(String currency) {
		_currency = currency;
	}

	public void setRecipient(String recipient) {
		_recipient = recipient;
	}

	public void setMerchantName(String merchantName) {
		_merchantName = merchantName;
	}
}
