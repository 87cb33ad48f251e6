package com.galmera.spc.mms.pdu;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;
import com.galmera.spc.db.SpcPart;
import com.galmera.spc.db.SpcPdu;
import com.galmera.spc.db.SpcSMSLog;
import com.galmera.spc.util.MmsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

/**
 * Keeps the app's own copy of MMS messages in the private pdu and part tables of spc.db. Each
 * part's bytes live in a file under files/mms whose path is the part's _data, which is what
 * SpcDBHelper.deleteMMSLog removes.
 */
public class SpcPduPersister
{
	private final Context mContext;

	private SpcPduPersister(Context context)
	{
		mContext = context;
	}

	/**
	 * Opens the app database too, because the MMS receiver can run before any screen.
	 */
	public static SpcPduPersister getSpcPduPersister(Context context)
	{
		SpcDBHelper.init(context);
		return new SpcPduPersister(context);
	}

	/**
	 * Stores the PDU, its parts and files, then the log row that points at them. A notification is
	 * logged as not downloaded, a message as downloaded. Returns the new pdu id.
	 */
	public long persist(GenericPdu pdu, SpcSMSLog log) throws MmsException
	{
		SpcPdu row = new SpcPdu();
		row.setThreadId(log.getThreadID());
		row.setDate(log.getDateTime() / 1000);
		row.setMessageBox(log.isIncoming() ? MmsUtil.MESSAGE_BOX_INBOX : MmsUtil.MESSAGE_BOX_SENT);
		row.setRead(log.isUnRead() ? 0 : 1);
		setHeaders(row, pdu);
		long pduId = SpcDBHelper.addSpcPdu(row);
		if (pduId == -1)
		{
			throw new MmsException("Failed to store the PDU");
		}
		if (pdu instanceof MultimediaMessagePdu)
		{
			persistParts(pduId, ((MultimediaMessagePdu)pdu).getBody());
		}
		log.setPduID(pduId);
		log.setMMSDownloadStatus(pdu instanceof NotificationInd ? SpcLog.MMS_STAUS_UNDOWNLOAD : SpcLog.MMS_STAUS_DOWNLOADED);
		SpcDBHelper.addSpcLog(log);
		return pduId;
	}

	/**
	 * Stores a downloaded message in place of the notification kept under pduId, so the log row
	 * keeps pointing at it.
	 */
	public void update(long pduId, MultimediaMessagePdu msg) throws MmsException
	{
		SpcPdu row = SpcDBHelper.fetchSpcPduById(pduId);
		if (row == null)
		{
			throw new MmsException("No PDU stored under id " + pduId);
		}
		setHeaders(row, msg);
		SpcDBHelper.updateSpcPdu(row);
		persistParts(pduId, msg.getBody());
	}

	/**
	 * A notification comes back as a NotificationInd, anything else as a MultimediaMessagePdu
	 * with its body. A missing row (pdu id 0, or one restored without its PDU) is an MmsException.
	 */
	public GenericPdu load(long pduId) throws MmsException
	{
		SpcPdu row = SpcDBHelper.fetchSpcPduById(pduId);
		if (row == null)
		{
			throw new MmsException("No PDU stored under id " + pduId);
		}
		if (row.getMessageType() == PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND)
		{
			com.google.android.mms.pdu.NotificationInd ind = new com.google.android.mms.pdu.NotificationInd();
			ind.setMessageSize(row.getMessageSize());
			ind.setExpiry(row.getExpiry());
			return new NotificationInd(ind);
		}
		RetrieveConf msg = new RetrieveConf();
		msg.setDate(row.getDate());
		if (row.getSubject() != null)
		{
			msg.setSubject(new EncodedStringValue(row.getSubject()));
		}
		msg.setBody(loadBody(pduId));
		return new MultimediaMessagePdu(msg);
	}

	private static void setHeaders(SpcPdu row, GenericPdu pdu)
	{
		com.google.android.mms.pdu.GenericPdu p = pdu.mPdu;
		row.setMessageType(p.getMessageType());
		row.setMmsVersion(p.getMmsVersion());
		EncodedStringValue subject = null;
		if (p instanceof com.google.android.mms.pdu.MultimediaMessagePdu)
		{
			com.google.android.mms.pdu.MultimediaMessagePdu m = (com.google.android.mms.pdu.MultimediaMessagePdu)p;
			subject = m.getSubject();
			if (m.getDate() > 0)
			{
				row.setDate(m.getDate());
			}
			row.setPriority(m.getPriority());
		}
		if (p instanceof RetrieveConf)
		{
			RetrieveConf m = (RetrieveConf)p;
			row.setContentType(iso(m.getContentType()));
			row.setMessageId(iso(m.getMessageId()));
			row.setTransactionId(iso(m.getTransactionId()));
			row.setMessageClass(iso(m.getMessageClass()));
		}
		else if (p instanceof SendReq)
		{
			SendReq m = (SendReq)p;
			row.setContentType(iso(m.getContentType()));
			row.setTransactionId(iso(m.getTransactionId()));
			row.setMessageClass(iso(m.getMessageClass()));
		}
		else if (p instanceof com.google.android.mms.pdu.NotificationInd)
		{
			com.google.android.mms.pdu.NotificationInd m = (com.google.android.mms.pdu.NotificationInd)p;
			subject = m.getSubject();
			row.setContentLocation(iso(m.getContentLocation()));
			row.setExpiry(m.getExpiry());
			row.setMessageSize(m.getMessageSize());
			row.setTransactionId(iso(m.getTransactionId()));
			row.setMessageClass(iso(m.getMessageClass()));
			row.setContentClass(m.getContentClass());
			row.setDeliveryReport(m.getDeliveryReport());
		}
		if (subject != null)
		{
			// The string is decoded here, so it is kept as UTF-8 whatever charset it came in.
			row.setSubject(subject.getString());
			row.setSubjectCharset(CharacterSets.UTF_8);
		}
	}

	private void persistParts(long pduId, PduBody body) throws MmsException
	{
		File dir = new File(mContext.getFilesDir(), "mms");
		dir.mkdirs();
		for (int i = 0; i < body.getPartsNum(); i++)
		{
			PduPart part = body.getPart(i);
			File file = new File(dir, pduId + "_" + i);
			try
			{
				writePart(part, file);
			}
			catch (IOException e)
			{
				throw new MmsException(e);
			}
			SpcPart row = new SpcPart();
			row.setMessageId(pduId);
			row.setSeq(i);
			row.setContentType(iso(part.getContentType()));
			row.setName(iso(part.getName()));
			row.setCharset(part.getCharset());
			row.setFileName(iso(part.getFilename()));
			row.setContentDisposition(iso(part.getContentDisposition()));
			row.setContentId(iso(part.getContentId()));
			row.setContentLocation(iso(part.getContentLocation()));
			row.setData(file.getAbsolutePath());
			SpcDBHelper.addSpcPart(row);
		}
	}

	/**
	 * Parts loaded from the system provider hold only a Uri for media, so their bytes are read
	 * from it.
	 */
	private void writePart(PduPart part, File file) throws IOException
	{
		OutputStream out = new FileOutputStream(file);
		try
		{
			if (part.getData() != null)
			{
				out.write(part.getData());
				return;
			}
			InputStream in = mContext.getContentResolver().openInputStream(part.getDataUri());
			try
			{
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;)
				{
					out.write(buffer, 0, n);
				}
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Media parts get a file Uri; text and SMIL parts also get their bytes, which the text model
	 * decodes.
	 */
	private PduBody loadBody(long pduId) throws MmsException
	{
		List<SpcPart> rows = new ArrayList<SpcPart>();
		Cursor c = SpcDBHelper.fetchSpcPartByPduId(pduId, null);
		try
		{
			while (c.moveToNext())
			{
				rows.add(SpcDBHelper.buildSpcPartItem(c));
			}
		}
		finally
		{
			c.close();
		}
		// The part query has no ORDER BY.
		Collections.sort(rows, Comparator.comparingLong(SpcPart::getSeq));
		PduBody body = new PduBody();
		for (SpcPart row : rows)
		{
			PduPart part = new PduPart();
			part.setContentType(bytes(row.getContentType()));
			part.setCharset((int)row.getCharset());
			set(part::setName, row.getName());
			set(part::setFilename, row.getFileName());
			set(part::setContentDisposition, row.getContentDisposition());
			set(part::setContentId, row.getContentId());
			set(part::setContentLocation, row.getContentLocation());
			if (row.getData() != null)
			{
				File file = new File(row.getData());
				part.setDataUri(Uri.fromFile(file));
				if (ContentType.isTextType(row.getContentType()) || ContentType.APP_SMIL.equals(row.getContentType()))
				{
					try
					{
						part.setData(Files.readAllBytes(file.toPath()));
					}
					catch (IOException e)
					{
						throw new MmsException(e);
					}
				}
			}
			body.addPart(part);
		}
		return body;
	}

	// The platform part setters refuse null (and an empty content id).
	private static void set(Consumer<byte[]> setter, String value)
	{
		if (value != null && value.length() > 0)
		{
			setter.accept(bytes(value));
		}
	}

	private static String iso(byte[] value)
	{
		return value == null ? null : com.google.android.mms.pdu.PduPersister.toIsoString(value);
	}

	private static byte[] bytes(String value)
	{
		return com.google.android.mms.pdu.PduPersister.getBytes(value);
	}
}
