/*
 * Stand-in for PayPal's checkout button (com.paypal.android.MEP.CheckoutButton): a plain button;
 * the app sets its click listener.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

public class CheckoutButton extends Button {

	public CheckoutButton(Context ctx) {
		super(ctx);
		setText("Pay with PayPal");
	}
}
