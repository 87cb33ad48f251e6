package com.galmera.spc.mms.pdu;

import android.content.Context;
import android.net.Uri;

import com.google.android.mms.MmsException;

/**
 * Loads messages from the system MMS provider through the platform persister.
 */
public class PduPersister
{
	private final com.google.android.mms.pdu.PduPersister mPersister;

	private PduPersister(com.google.android.mms.pdu.PduPersister persister)
	{
		mPersister = persister;
	}

	public static PduPersister getPduPersister(Context context)
	{
		return new PduPersister(com.google.android.mms.pdu.PduPersister.getPduPersister(context));
	}

	/**
	 * uri names a system message, e.g. content://mms/12 or content://mms/inbox/12.
	 */
	public GenericPdu load(Uri uri) throws MmsException
	{
		return GenericPdu.wrap(mPersister.load(uri));
	}
}
