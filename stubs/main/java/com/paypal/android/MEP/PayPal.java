/*
 * Stand-in for PayPal's mobile payment library (com.paypal.android.MEP.PayPal), which no registry
 * here serves. No payment can be made through it: see PayPalActivity.
 */
package com.paypal.android.MEP;

import android.content.Context;

public class PayPal {

	/**
	 * Needs no Looper and no network, so it may be called on a worker thread.
	 */
	public static PayPal initWithAppID(Context ctx, String appId, int server) {
		return new PayPal();
	}

	/**
	 * The stand-in shows no PayPal pages, so the language changes nothing.
	 */
	public void setLang(String lang) {
	}

	/**
	 * The stand-in asks for no shipping address, so this changes nothing.
	 */
	public void setShippingEnabled(boolean enabled) {
	}

	public CheckoutButton getPaymentButton(int buttonType, Context ctx, int textType) {
		return new CheckoutButton(ctx);
	}
}
