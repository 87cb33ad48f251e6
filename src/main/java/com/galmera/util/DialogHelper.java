/*
 * Builds AlertDialogs and shows them at once. Callers pass resource ids for the title and button
 * labels, and DialogAction callbacks that toListener adapts into click listeners. Every method
 * shows the dialog before returning and keeps no reference to it.
 */
package com.galmera.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Alert dialogs with one or two buttons. Button 1 is the positive button and button 2 the
 * negative one; a null action only closes the dialog. An icon of -1 means no icon.
 */
public final class DialogHelper {

	private DialogHelper() {
	}

	/**
	 * For long text: the message goes in a scrolling TextView, keeping its spans, with web
	 * addresses turned into links.
	 */
	public static void showInfoDialog(Context ctx, CharSequence message, int title, int button1,
			int button2, DialogAction action1, DialogAction action2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		ScrollView scroll = new ScrollView(ctx);
		TextView tv = new TextView(ctx);
		// Set before the text, so the web addresses in the text become links when it is set.
		tv.setAutoLinkMask(Linkify.WEB_URLS);
		tv.setText(message);
		// Padding in pixels keeps the text off the dialog's side edges.
		tv.setPadding(10, 0, 10, 0);
		scroll.addView(tv);
		builder.setView(scroll);
		builder.setPositiveButton(button1, toListener(action1));
		builder.setNegativeButton(button2, toListener(action2));
		builder.show();
	}

	public static void showButtonDialog(Context ctx, String message, int title, int button,
			DialogAction action, int icon) {
		AlertDialog.Builder builder = createBuilder(ctx, message, title, icon);
		builder.setPositiveButton(button, toListener(action));
		builder.show();
	}

	public static void showButtonDialog(Context ctx, String message, int title, int button1,
			int button2, DialogAction action1, DialogAction action2, int icon) {
		AlertDialog.Builder builder = createBuilder(ctx, message, title, icon);
		builder.setPositiveButton(button1, toListener(action1));
		builder.setNegativeButton(button2, toListener(action2));
		builder.show();
	}

	private static AlertDialog.Builder createBuilder(Context ctx, String message, int title,
			int icon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// -1 means no icon, and any other value is used as a resource id.
		if (icon != -1) {
			builder.setIcon(icon);
		}
		builder.setTitle(title);
		builder.setMessage(message);
		return builder;
	}

	private static DialogInterface.OnClickListener toListener(final DialogAction action) {
		if (action == null) {
			// AlertDialog accepts a null listener, so the button still shows and closes the dialog
			// when clicked.
			return null;
		}
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes itself after the click, so the action does not need to dismiss
				// it.
				action.doAction();
			}
		};
	}
}
