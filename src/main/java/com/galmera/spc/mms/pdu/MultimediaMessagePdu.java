package com.galmera.spc.mms.pdu;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;

/**
 * A downloaded MMS, received (m-retrieve-conf) or sent (m-send-req).
 */
public class MultimediaMessagePdu extends GenericPdu
{
	public MultimediaMessagePdu(com.google.android.mms.pdu.MultimediaMessagePdu pdu)
	{
		super(pdu);
	}

	public PduBody getBody()
	{
		return ((com.google.android.mms.pdu.MultimediaMessagePdu)mPdu).getBody();
	}

	/**
	 * Null when the message has no subject.
	 */
	public EncodedStringValue getSubject()
	{
		return ((com.google.android.mms.pdu.MultimediaMessagePdu)mPdu).getSubject();
	}
}
