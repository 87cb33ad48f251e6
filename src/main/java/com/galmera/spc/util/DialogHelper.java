/*
 * Static helpers that build and show Android AlertDialogs for tips, confirmations, buying, info
 * text, the hangup mode and web pages. Most variants funnel into show2ButtonDialog, which maps the
 * first action to the positive button and the second to the neutral button, wrapping each non-null
 * DialogAction in a click listener. Tips can be switched off per key through a boolean default
 * preference that the second button sets. The hangup-mode dialog keeps the current choice in a
 * static field shared by its list and OK listeners, and writes it to the hangup_mode preference
 * only on OK.
 */
package com.galmera.spc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.util.Linkify;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.ui.About;
import com.galmera.util.DialogAction;
import com.galmera.util.preference.DefaultPreferenceUtil;

public class DialogHelper {
	/**
	 * Choice last tapped in the hangup-mode dialog; reloaded from the preference each time that
	 * dialog opens, and persisted only by its OK button.
	 */
	private static int HANGUP_MODE_INDEX = 0;
	

	public static final void showTipsDialog(Context ctx, int resId) {
		showInfoDialog(ctx, R.string.tips, resId);
	}
	
	public static final void showTipsDialog(Context ctx, Spannable message) {
		
		showInfoDialog(ctx, R.string.tips, message);
	}

	/**
	 * Shows the tip only while the preference named preferenceName is not true; the first button
	 * just dismisses, the second stores true so later calls show nothing.
	 */
	public static final void showTipsWithNerverAskMeDialog(final Context ctx,
			int resId, final String preferenceName) {
		if (isShowTips(ctx, preferenceName)) {
			show2ButtonDialog(ctx, resId, R.string.tips,
					R.string.i_got_it, R.string.nerver_ask_me_again,
					null, new DialogAction() {
						@Override
						public void doAction() {
							setNeverAskMeAgain(ctx, preferenceName);
						}
					});
		}
	}

	/**
	 * An absent preference reads as false, so a tip is shown until the user opts out.
	 */
	private static boolean isShowTips(Context ctx, String preferenceName) {
		return !DefaultPreferenceUtil.getBoolean(ctx, preferenceName, false);
	}

	private static void setNeverAskMeAgain(Context ctx, String preferenceName) {
		DefaultPreferenceUtil.setBoolean(ctx, preferenceName, true);
	}

	public static final void showAboutDialog(Context ctx) {
		Intent i = new Intent(ctx, About.class);
		ctx.startActivity(i);
	}

	/**
	 * OK runs action and Cancel only dismisses, since null is passed as the second action.
	 */
	public static final void showConfirmDialog(Context ctx, String message,
			DialogAction action) {
		show2ButtonDialog(ctx, message, R.string.confirm, R.string.ok,
				R.string.cancel, action, null);
	}

	public static final void showConfirmDialog(Context ctx, String message,
			DialogAction okAction, DialogAction cancelAction) {
		show2ButtonDialog(ctx, message, R.string.confirm, R.string.ok,
				R.string.cancel, okAction, cancelAction);
	}

	/**
	 * The title argument becomes the dialog's message text, while the dialog title is always
	 * R.string.limited; the Buy now button calls SpcUtil.buyNow.
	 */
	public static final void showBuyNowDialog(final Context ctx, int title) {
		DialogAction buyNowAction = new DialogAction() {
			@Override
			public void doAction() {
				SpcUtil.buyNow(ctx);
			}
		};

		show2ButtonDialog(ctx, title, R.string.limited, R.string.buy_now,
				R.string.cancel, buyNowAction, null);
	}

	/**
	 * Resolves the message resource to a string with ctx.getString and delegates to the String
	 * overload.
	 */
	public static final void show2ButtonDialog(Context ctx, int message,
			int title, int button1, int button2, final DialogAction action1,
			final DialogAction action2) {
		show2ButtonDialog(ctx, ctx.getString(message), title, button1,
				button2, action1, action2);
	}

	/**
	 * action1 belongs to the positive button and action2 to the neutral one; a null action leaves
	 * a button whose only effect is closing the dialog, since AlertDialog buttons dismiss after a
	 * click.
	 */
	public static final void show2ButtonDialog(Context ctx, String message,
			int title, int button1, int button2, final DialogAction action1,
			final DialogAction action2) {

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setIcon(R.drawable.tips);

		builder.setTitle(title);

		builder.setMessage(message);

		if (action1 == null) {
			builder.setPositiveButton(button1, null);
		} else {
			builder.setPositiveButton(button1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int whichButton) {
					action1.doAction();
				}
			});
		}
		
		if (action2 == null) {
			builder.setNeutralButton(button2, null);
		} else {
			builder.setNeutralButton(button2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int whichButton) {
					action2.doAction();
				}
			});
		}
		AlertDialog alert = builder.create();
		alert.show();

	}
	
	/**
	 * Same layout as show2ButtonDialog plus a negative button for button3 and action3; here the
	 * message is a resource id passed straight to the builder.
	 */
	public static final void show3ButtonDialog(Context ctx, int message,
			int title, int button1, int button2, int button3,
			final DialogAction action1, final DialogAction action2, final DialogAction action3) {

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setIcon(R.drawable.tips);

		builder.setTitle(title);

		builder.setMessage(message);

		if (action1 == null) {
			builder.setPositiveButton(button1, null);
		} else {
			builder.setPositiveButton(button1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int whichButton) {
					action1.doAction();
				}
			});
		}
		
		if (action2 == null) {
			builder.setNeutralButton(button2, null);
		} else {
			builder.setNeutralButton(button2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int whichButton) {
					action2.doAction();
				}
			});
		}
		
		if (action3 == null) {
			builder.setNegativeButton(button3, null);
		} else {
			builder.setNegativeButton(button3, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int whichButton) {
					action3.doAction();
				}
			});
		}
		
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Puts the text in a TextView inside a ScrollView so long content can scroll, turns web URLs
	 * and email addresses into links, and adds one neutral OK button that only dismisses.
	 */
	public static final void showInfoDialog(Context ctx, int titleResId,
			int contentResId) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);

		dialog.setTitle(titleResId);

		dialog.setIcon(R.drawable.tips);

		ScrollView scroll = new ScrollView(ctx);

		TextView tv = new TextView(ctx);

		tv.setTextSize(18);

		tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

		tv.setText(contentResId);

		tv.setClickable(false);

		tv.setPadding(10, 0, 10, 0);

		scroll.addView(tv);

		dialog.setView(scroll);

		dialog.setNeutralButton(R.string.ok, null);

		dialog.show();
	}
	
	
	/**
	 * Same as the resource overload, but takes the text as a Spannable instead of a resource id.
	 */
	public static final void showInfoDialog(Context ctx, int titleResId,
			Spannable message) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);

		dialog.setTitle(titleResId);

		dialog.setIcon(R.drawable.tips);

		ScrollView scroll = new ScrollView(ctx);

		TextView tv = new TextView(ctx);

		tv.setTextSize(18);

		tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

		tv.setText(message);

		tv.setClickable(false);

		tv.setPadding(10, 0, 10, 0);

		scroll.addView(tv);

		dialog.setView(scroll);

		dialog.setNeutralButton(R.string.ok, null);

		dialog.show();
	}

	/**
	 * Opens a single-choice list of hangup modes, preselected from the hangup_mode preference,
	 * which reads as 0 when unset.
	 */
	public static final void showHangupModeDialog(final Context ctx) {
		int hangupModeIndex = DefaultPreferenceUtil.getInt(ctx,
				"hangup_mode", 0);
		// Seeds the shared field so pressing OK without tapping an item writes back the current
		// value unchanged.
		HANGUP_MODE_INDEX = hangupModeIndex;

		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(R.string.select_hangup_mode);
		dialog.setSingleChoiceItems(R.array.hangup_mode_list, hangupModeIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int index) {
						// Choosing item 1 pops the hangup_mode_warning tip over this dialog unless
						// the user opted out of it; the choice itself still counts.
						if (index == 1) {
							showTipsWithNerverAskMeDialog(ctx, 
							R.string.hangup_mode_warning, "hangup_mode_warning");
						}

						HANGUP_MODE_INDEX = index;
					}
				});
		// Only OK persists the last tapped index; Cancel leaves the preference as it was.
		dialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int witchButton) {
						DefaultPreferenceUtil.setInt(ctx, "hangup_mode",
								HANGUP_MODE_INDEX);
					}
				});
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.create();
		dialog.show();
	}
	
	/**
	 * Passing -1 as button2 tells the full overload to add no neutral button.
	 */
	public static final void showWebViewDialog(final Context ctx, final String url,
			int title, int button1) {
		showWebViewDialog(ctx, url, title, button1, -1, null, null);
	}
	
	/**
	 * Shows url in a WebView as the dialog body; button1 with action1 is the positive button, and
	 * button2 with action2 the neutral one unless button2 is -1.
	 */
	public static final void showWebViewDialog(final Context ctx, final String url,
			int title, int button1, int button2, final DialogAction action1, final DialogAction action2) {
	    AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
	    dialog.setTitle(title);
	    WebView web = new WebView(ctx);
		// The #AARRGGBB value has zero alpha, so the page background is fully transparent.
		web.setBackgroundColor(Color.parseColor("#00000000"));
	    // On a load error the WebView loads the bundled help.html asset in place of the failed
	    // page.
	    web.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.loadUrl("file:///android_asset/help.html");
			}
	    });
	    web.loadUrl(url);
	    dialog.setView(web);
		if (action1 == null) {
			dialog.setPositiveButton(button1, null);
		} else {
			dialog.setPositiveButton(button1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int whichButton) {
					action1.doAction();
				}
			});
		}

		if (button2 != -1) {
			if (action2 == null) {
				dialog.setNeutralButton(button2, null);
			} else {
				dialog.setNeutralButton(button2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int whichButton) {
						action2.doAction();
					}
				});
			}
		}
		dialog.show();		
	}

}
