package com.galmera.spc.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galmera.spc.R;
import com.galmera.spc.data.GlobalSession;

/**
 * Keeps the app's common notification for ordinary messages in step with what is unread in the
 * system SMS and MMS stores. It may run on a thread without a Looper.
 */
public class MessagingNotification
{
	/**
	 * Clears the notification once nothing is unread; it posts nothing.
	 */
	public static void updateNewMessageIndicator(Context context)
	{
		updateNewMessageIndicator(context, false);
	}

	/**
	 * With nothing unread the notification is cleared. Otherwise, for a new message, the newest
	 * unread SMS or MMS is posted. Nothing happens before GlobalSession.init has run.
	 */
	public static void updateNewMessageIndicator(Context context, boolean isNew)
	{
		if (!GlobalSession._isInit)
		{
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		int unread = 0;
		String sender = null;
		String body = null;
		long newest = -1;
		Cursor c = resolver.query(Uri.parse("content://sms"), new String[] { "address", "body", "date" },
				"read=?", new String[] { "0" }, "date desc");
		if (c != null)
		{
			try
			{
				unread += c.getCount();
				if (c.moveToFirst())
				{
					sender = c.getString(0);
					body = c.getString(1);
					newest = c.getLong(2);
				}
			}
			finally
			{
				c.close();
			}
		}
		c = resolver.query(Uri.parse("content://mms/inbox"), new String[] { "_id", "date" },
				"read=?", new String[] { "0" }, "date desc");
		if (c != null)
		{
			try
			{
				unread += c.getCount();
				// MMS dates are in seconds, SMS dates in milliseconds.
				if (c.moveToFirst() && c.getLong(1) * 1000 >= newest)
				{
					sender = getMmsSender(resolver, c.getLong(0));
					body = context.getString(R.string.mms);
				}
			}
			finally
			{
				c.close();
			}
		}
		if (unread == 0)
		{
			GlobalSession.cancelCommonSmsNoti();
		}
		else if (isNew && sender != null)
		{
			GlobalSession.addCommonSmsNoti(sender, body);
		}
	}

	// The From address of a system MMS is its addr row of type 137.
	private static String getMmsSender(ContentResolver resolver, long mmsId)
	{
		Cursor c = resolver.query(Uri.parse("content://mms/" + mmsId + "/addr"), new String[] { "address" },
				"type=?", new String[] { "137" }, null);
		if (c == null)
		{
			return null;
		}
		try
		{
			return c.moveToFirst() ? c.getString(0) : null;
		}
		finally
		{
			c.close();
		}
	}
}
