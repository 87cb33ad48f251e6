package com.galmera.spc.mms.pdu;

/**
 * An MMS that is announced (m-notification-ind) but not downloaded yet.
 */
public class NotificationInd extends GenericPdu
{
	public NotificationInd(com.google.android.mms.pdu.NotificationInd pdu)
	{
		super(pdu);
	}

	/**
	 * In bytes.
	 */
	public long getMessageSize()
	{
		return ((com.google.android.mms.pdu.NotificationInd)mPdu).getMessageSize();
	}

	/**
	 * In seconds since the epoch.
	 */
	public long getExpiry()
	{
		return ((com.google.android.mms.pdu.NotificationInd)mPdu).getExpiry();
	}
}
