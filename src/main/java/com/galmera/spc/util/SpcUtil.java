/*
 * Static helpers shared by the app's screens: they map a Filter's actions to a label and icon,
 * build intents for logs, compose and picker screens, and load background bitmaps. They also keep
 * a process-wide contact selection, and read and write a registration file on external storage.
 * The selection fields are shared state: a picker activity stores numbers and a name through
 * setCurrentSelected and finishes, and the caller later reads them through the getters and clears
 * them with resetCurrentSelected. The registration code, the purchase page and the free MMS count
 * all depend on getIMEI, which yields an empty string when no device id can be read.
 */
package com.galmera.spc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.R;
import com.galmera.spc.SpcConstant;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContact;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.ui.ConversationSmsLog;
import com.galmera.spc.ui.LogsTab;
import com.galmera.spc.ui.dialog.NumbersDialog;
import com.galmera.util.BitmapUtil;
import com.galmera.util.MD5;
import com.galmera.util.SmsManagerHelper;
import com.galmera.util.ToastUtil;
import com.galmera.util.preference.DefaultPreferenceUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SpcUtil {
	public static final String REGISTER_FILE = "/sdcard/.spc/registerfile.txt";

	public static String REGISTER_KEY = "";
	/**
	 * Holds the caller's own list after setCurrentSelected, so clearCurrentSelectedNumbers or
	 * resetCurrentSelected later empties that list in place.
	 */
	private static List<String> _currentSelectedNumbers = new ArrayList<String>();
	/**
	 * The value -1 means no label is selected, and resetCurrentSelected restores it.
	 */
	private static long _currentSelectedlabelId = -1;
	private static String _currentSelectedName = "";

	public static final int getBlockTypeWords(Filter filter) {
		if (filter != null) {
			// Both actions are tested first so a filter that rejects calls and moves SMS gets the
			// combined text rather than the call-only text; a filter with neither action, or no
			// filter at all, falls to the unknown text.
			if (filter.isAction(Filter.ACTION_TYPE_CALL_REJECT) && filter.isAction(Filter.ACTION_TYPE_SMS_MOVE)) {
				return R.string.block_call_and_sms;
			} else if (filter.isAction(Filter.ACTION_TYPE_CALL_REJECT)) {
				return R.string.block_call_only;
			} else if (filter.isAction(Filter.ACTION_TYPE_SMS_MOVE)) {
				return R.string.block_sms_only;
			} else {
				return R.string.unknown;
			}
		} else {
			return R.string.unknown;
		}
	}

	public static final int getBlockTypeIcon(Filter filter) {
		if (filter != null) {
			// Same order as getBlockTypeWords, with the blacklist drawable as the fallback for a
			// null filter or one with no known action.
			if (filter.isAction(Filter.ACTION_TYPE_CALL_REJECT) && filter.isAction(Filter.ACTION_TYPE_SMS_MOVE)) {
				return R.drawable.block_sms_and_call;
			} else if (filter.isAction(Filter.ACTION_TYPE_CALL_REJECT)) {
				return R.drawable.block_call;
			} else if (filter.isAction(Filter.ACTION_TYPE_SMS_MOVE)) {
				return R.drawable.block_sms;
			} else {
				return R.drawable.blacklist;
			}
		} else {
			return R.drawable.blacklist;
		}

	}

	public static final Intent getLogIntent(Context ctx, String condition, String id, String action) {
		// Any action other than "conversation" opens LogsTab; both targets receive the same three
		// extras.
		Intent i = new Intent(ctx, LogsTab.class);
		if ("conversation".equals(action)) {
			i = new Intent(ctx, ConversationSmsLog.class);
		}
		i.putExtra("condition", condition);
		i.putExtra("id", id);
		i.putExtra("action", action);

		return i;
	}

	private static final void setCurrentSelectedNumbers(List<String> currentSelectedNumbers) {
		SpcUtil._currentSelectedNumbers = currentSelectedNumbers;
	}

	public static final void clearCurrentSelectedNumbers() {
		SpcUtil._currentSelectedNumbers.clear();
	}

	public static final List<String> getCurrentSelectedNumbers() {
		return SpcUtil._currentSelectedNumbers;
	}

	private static final void setCurrentSelectedName(String currentSelectedName) {
		SpcUtil._currentSelectedName = currentSelectedName;
	}

	public static final String getCurrentSelectedName() {
		return SpcUtil._currentSelectedName;
	}

	public static final void setCurrentSelectedLabelId(long currentSelectedlabelId) {
		SpcUtil._currentSelectedlabelId = currentSelectedlabelId;
	}

	public static final long getCurrentSelectedLabelId() {
		return SpcUtil._currentSelectedlabelId;
	}

	public static final void resetCurrentSelected() {
		SpcUtil._currentSelectedlabelId = -1;
		SpcUtil._currentSelectedName = "";
		SpcUtil._currentSelectedNumbers.clear();
	}

	/**
	 * Ends the picker flow: any previous numbers are cleared, the new list and name are kept in
	 * the static fields, and the activity finishes with RESULT_OK so its caller can read the
	 * getters.
	 */
	public static final void setCurrentSelected(Activity ctx, List<String> numbers, String name) {
		if (getCurrentSelectedNumbers().size() > 0) {
			SpcUtil.clearCurrentSelectedNumbers();
		}
		SpcUtil.setCurrentSelectedNumbers(numbers);
		SpcUtil.setCurrentSelectedName(name);
		ctx.setResult(Activity.RESULT_OK);
		ctx.finish();
	}

	public static final String getIMEI(Context ctx) {
		String retVal = "";
		// Any failure, such as a missing telephony service or a refused permission, and a null
		// device id all give an empty string, so callers test only for "".
		try {
			TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			retVal = telephonyManager.getDeviceId();
			if (retVal == null) {
				retVal = "";
			}
		} catch (Exception e) {
			retVal = "";
		}
		return retVal;
	}

	public static final String generateRegisterCode(Context ctx) {
		String registerCode = "";
		String imei = getIMEI(ctx);
		// Without a device id no code is made; otherwise the id plus a fixed suffix is hashed with
		// MD5.get16MD5.
		if ("".equals(imei)) {
			registerCode = "";
		} else {
			registerCode = imei + "REGISTER_SALT_PLACEHOLDER";
			registerCode = MD5.get16MD5(registerCode);
		}
		return registerCode;
	}

	public static final void buyNow(Context ctx) {
		String imei = getIMEI(ctx);
		// The device id travels in the purchase page's query string; with no id the browser is not
		// opened and a network error toast is shown instead.
		if (!"".equals(imei)) {
			LoggerFactory.logger.info(SpcUtil.class, "IMEI IS:" + imei);
			Uri uri = Uri.parse("http://www.store.example/spc/paypal/buynow.php?imei=" + imei);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			ctx.startActivity(i);
		} else {
			ToastUtil.alertShort(ctx, ctx.getString(R.string.network_error));
		}
	}

	// Expired from 2009-12-10 00:00 local time on
	public static final boolean isTimeExpired() {
		// Date's setYear counts from 1900 and setMonth is zero-based; milliseconds are not reset,
		// so they keep the current clock's value.
		Date expiry = new Date();
		expiry.setYear(109);
		expiry.setMonth(11);
		expiry.setDate(10);
		expiry.setHours(0);
		expiry.setMinutes(0);
		expiry.setSeconds(0);

		long currentTime = System.currentTimeMillis();

		LoggerFactory.logger.error(SpcUtil.class, currentTime, expiry.getTime());


		return currentTime >= expiry.getTime();
	}

	public static final void setFilterTypeIcon(ImageView imageView, String normalizedNumber) {
		// The lookup runs even when imageView is null; -1 means the number matches no filter, and
		// the view is then hidden.
		int iconResId = getFilterTypeIconResId(normalizedNumber);
		if (imageView != null) {
			if (iconResId == -1) {
				imageView.setVisibility(View.GONE);
			} else {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(iconResId);
			}
		}

	}

	public static final void sendTextMessage(String address, String body) {
		SmsManagerHelper.getSmsManagerInstance().sendTextMessage(address, body);
	}

	public static final boolean isInFilters(String normalizedNumber) {
		return FilterManager.INSTANSE.getFilterByPhoneNumber(normalizedNumber) != null;
	}

	/**
	 * shorthand version to build display string
	 * 
	 * @param contact
	 */
	public static final String buildDisplayString(String contact, Context ctx) {
		String label = "";
		// Returns an empty string for numbers outside every filter; a filtered number with no
		// SpcContact record gets the generic filters text.
		if (isInFilters(contact)) {
			SpcContact c = SpcContactManager.INSTANSE.getContactByNumber(contact);
			if (c != null) {
				if (c.getStatus() == SpcContact.CONTACT_STATUS_USER_BLOCKED) {
					label += ctx.getString(R.string.already_in_blacklist);
				} else if (c.getStatus() == SpcContact.CONTACT_STATUS_USER_CONVERSATION) {
					label += ctx.getString(R.string.already_in_conversation);
				} else {
					label += ctx.getString(R.string.already_in_filters);
				}
			} else {
				label += ctx.getString(R.string.already_in_filters);
			}
		}
		return label;
	}

	/**
	 * shorthand version to get img resource id
	 * 
	 * @param contact
	 */
	public static final int getFilterTypeIconResId(String contact) {
		// Mirrors buildDisplayString: -1 for an unfiltered number, and the customized icon for a
		// filtered number with no contact record or an unlisted status.
		int id = -1;
		if (isInFilters(contact)) {
			SpcContact c = SpcContactManager.INSTANSE.getContactByNumber(contact);
			if (c != null) {
				if (c.getStatus() == SpcContact.CONTACT_STATUS_USER_BLOCKED) {
					id = R.drawable.blacklist;
				} else if (c.getStatus() == SpcContact.CONTACT_STATUS_USER_CONVERSATION) {
					id = R.drawable.conversation;
				} else {
					id = R.drawable.conversation_customized;
				}
			} else {
				id = R.drawable.conversation_customized;
			}
		}
		return id;

	}

	public static final void sendSms(Context ctx, String phoneNumber, String body) {
		// Tries the stock compose screen first; if startActivity throws, for example when no such
		// activity exists, a second compose activity is tried, and only when both fail is a toast
		// shown.
		try {
			Intent i = new Intent();
			i.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
			i.putExtra("address", phoneNumber);
			i.putExtra("sms_body", body);
			ctx.startActivity(i);
		} catch (Exception e) {
			try {
				Intent i = new Intent();
				i.setClassName("com.motorola.blur.conversations", "com.motorola.blur.conversations.ui.ComposeMessageActivity");
				i.putExtra("address", phoneNumber);
				i.putExtra("sms_body", body);
				ctx.startActivity(i);
			} catch (Exception ex) {
				ToastUtil.alertLong(ctx, R.string.compose_message_not_supported);
			}
		}
	}

	public static final String extractFirstNumber(String orig) {
		// Cuts at the first space, so "555 1234" gives "555"; with no space, or with a space at
		// position 0, the string is returned whole.
		int pos = orig.indexOf(' ');
		if (pos > 0) {
			return orig.substring(0, pos);
		} else {
			return orig;
		}
	}

	public static final void showNumbersDialog(Activity ctx, ArrayList<String> phoneNumbers, String name, String action, long id) {
		Intent intent = new Intent(ctx, NumbersDialog.class);

		intent.putStringArrayListExtra("numbers", phoneNumbers);
		intent.putExtra("name", name);
		intent.putExtra("action", action);
		intent.putExtra("peopleId", id);

		// The picked result comes back to ctx's onActivityResult under
		// INTENT_REQUEST_CODE_IMPORT_NUMBER.
		ctx.startActivityForResult(intent, SpcConstant.INTENT_REQUEST_CODE_IMPORT_NUMBER);

	}

	public static final void exitSPC(Context ctx) {
		// Shows the home screen; no activity of this app is finished here.
		Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
		HomeIntent.addCategory(Intent.CATEGORY_HOME);
		ctx.startActivity(HomeIntent);
	}

	public static final void addShadow(Context ctx, ListView listView) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, and added as a footer so it sits after the last list row.
		LinearLayout shadowLayout = (LinearLayout) inflater.inflate(R.layout.list_shadow, null);
		listView.addFooterView(shadowLayout);
	}

	public static final BitmapDrawable getBackgroundImage(Context ctx, String name, int width) {
		BitmapDrawable bd = null;
		// "l1" to "l3" are bundled images and only "l2" is tiled; any other name is read as a PNG
		// in the bg folder on external storage, and a read failure yields null.
		if ("l1".equals(name)) {
			Bitmap b = BitmapUtil.getCompressDrawableFromResource(ctx.getResources(), R.drawable.bg_1, width);
			bd = SmsManagerHelper.getSmsManagerInstance().getBitMapDrawable(ctx, b);
		} else if ("l2".equals(name)) {
			Bitmap b = BitmapUtil.getCompressDrawableFromResource(ctx.getResources(), R.drawable.bg_dot, width);
			bd = SmsManagerHelper.getSmsManagerInstance().getBitMapDrawable(ctx, b);
			bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		} else if ("l3".equals(name)) {
			Bitmap b = BitmapUtil.getCompressDrawableFromResource(ctx.getResources(), R.drawable.bg_3, width);
			bd = SmsManagerHelper.getSmsManagerInstance().getBitMapDrawable(ctx, b);
		} else {
			String file = "/sdcard/.spc/bg/" + name + ".png";
			try {
				Bitmap b = BitmapUtil.getCompressBitmapFromFile(file, width);
				bd = SmsManagerHelper.getSmsManagerInstance().getBitMapDrawable(ctx, b);
			} catch (IOException e) {
				LoggerFactory.logger.error(SpcUtil.class, e);
				bd = null;
			}
		}
		return bd;
	}
	
	public static final BitmapDrawable getBackgroundImage(Context ctx, String name) {
		// 480 is the width passed for full backgrounds, and getBackgroundSmallImage passes 60 for
		// previews.
		return getBackgroundImage(ctx, name, 480);
	}
	
	public static final BitmapDrawable getBackgroundSmallImage(Context ctx, String name) {
		return getBackgroundImage(ctx, name, 60);
	}

	private static void ensureDirExists(File file) {
		// The absolute path is used so a bare file name still has a parent folder; the result of
		// mkdirs is not checked.
		File parentDir = file.getAbsoluteFile().getParentFile();
		if (!parentDir.exists())
			parentDir.mkdirs();
	}

	public static boolean writeRegisterFile(String userId) {
		File f = new File(REGISTER_FILE);
		ensureDirExists(f);
		OutputStream out = null;
		try {
			// Any old file is replaced rather than appended to. writeBytes keeps only the low byte
			// of each char, so the id should be plain ASCII.
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			out = new FileOutputStream(f);
			DataOutputStream dos = new DataOutputStream(out);
			dos.writeBytes(userId);
		} catch (IOException e) {
			// Only an IOException returns false; an error while closing the stream is ignored and
			// still counts as success.
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}

	public static String readRegisterFile() {
		File f = new File(REGISTER_FILE);
		// Null means no file, an empty file, or a read error; otherwise the first line is returned
		// trimmed.
		if (!f.exists()) {
			return null;
		}
		InputStream in = null;
		String imei = null;
		try {
			in = new FileInputStream(f);
			DataInputStream dos = new DataInputStream(in);
			String line = dos.readLine();
			imei = line != null ? line.trim() : null;
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return imei;
	}

	public static String getMMScountFreeVerion(Context ctx) {
		String tips = "";
		if (!AdMgr.isRegister(ctx)) {
			int mms_cnt = DefaultPreferenceUtil.getInt(ctx, "mms_cnt", 0);
			// The free version allows 5 MMS: a stored count of 2 gives the text followed by " 3".
			// Registered users get an empty string.
			int left_cnt = 5 - mms_cnt;
			tips = ctx.getString(R.string.mms_free_count);
			tips += " " + left_cnt;
		}
		return tips;
	}
}
