package com.galmera.spc.mms.pdu;

/**
 * The app's view of an MMS PDU. It holds the platform PDU that the platform parser or persister
 * produced and hands the work on to it.
 */
public class GenericPdu
{
	protected final com.google.android.mms.pdu.GenericPdu mPdu;

	public GenericPdu(com.google.android.mms.pdu.GenericPdu pdu)
	{
		mPdu = pdu;
	}

	/**
	 * A notification and a multimedia message (received or sent) get their own types; any other
	 * PDU, such as a delivery or read report, stays a plain GenericPdu. Null stays null.
	 */
	public static GenericPdu wrap(com.google.android.mms.pdu.GenericPdu pdu)
	{
		if (pdu instanceof com.google.android.mms.pdu.NotificationInd)
		{
			return new NotificationInd((com.google.android.mms.pdu.NotificationInd)pdu);
		}
		if (pdu instanceof com.google.android.mms.pdu.MultimediaMessagePdu)
		{
			return new MultimediaMessagePdu((com.google.android.mms.pdu.MultimediaMessagePdu)pdu);
		}
		return pdu == null ? null : new GenericPdu(pdu);
	}
}
