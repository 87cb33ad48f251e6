package com.galmera.spc.mms.transaction;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduParser;
import com.galmera.logger.LoggerFactory;
import com.galmera.spc.data.GlobalSession;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;
import com.galmera.spc.mms.pdu.GenericPdu;
import com.galmera.spc.mms.pdu.MultimediaMessagePdu;
import com.galmera.spc.mms.pdu.SpcPduPersister;
import com.galmera.spc.util.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Downloads a private MMS that is stored as a notification. Extras: "id", the private pdu id,
 * and "type", where 1 is retrieve. The message is fetched from the content location the
 * notification names and stored in its place; the log goes from not downloaded to downloading
 * to downloaded, or back to not downloaded on failure so the row offers Download again.
 */
public class TransactionService extends IntentService
{
	public TransactionService()
	{
		super("TransactionService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		long id = intent.getLongExtra("id", 0);
		SpcDBHelper.init(this);
		setStatus(id, SpcLog.MMS_STAUS_DOWNLOADING);
		int status = SpcLog.MMS_STAUS_UNDOWNLOAD;
		File file = new File(getCacheDir(), "mms_" + id);
		try
		{
			FileDownloader.downloadFile(SpcDBHelper.getSpcPduLocationById(id), file.getPath(), true);
			GenericPdu pdu = GenericPdu.wrap(new PduParser(Files.readAllBytes(file.toPath()), false).parse());
			if (!(pdu instanceof MultimediaMessagePdu))
			{
				throw new MmsException("Not a retrieved message: " + pdu);
			}
			SpcPduPersister.getSpcPduPersister(this).update(id, (MultimediaMessagePdu)pdu);
			status = SpcLog.MMS_STAUS_DOWNLOADED;
		}
		catch (IOException e)
		{
			LoggerFactory.logger.error(TransactionService.class, e);
		}
		catch (MmsException e)
		{
			LoggerFactory.logger.error(TransactionService.class, e);
		}
		finally
		{
			file.delete();
			setStatus(id, status);
		}
	}

	private static void setStatus(long pduId, int status)
	{
		ContentValues values = new ContentValues();
		values.put("mms_status", Integer.valueOf(status));
		SpcDBHelper.updateSpcLog(pduId, values);
		GlobalSession.notifySmsDataChange();
	}
}
