/*
 * Takes an MMS that was only announced and follows it until its picture is shown. The test builds
 * an m-notification-ind from hex text, parses it and persists it together with a
 * private-conversation log row. It then reaches that row through the menu and the contact list and
 * presses Download twice. The first download finds nothing at the content location, so the row
 * must stay undownloaded. The second runs after VendorServer holds a composed m-retrieve-conf, and
 * it must mark the row downloaded and show the subject, the text and the picture. FilterManager,
 * SpcContactManager and GlobalSession are app-wide singletons, so the setup order matters and
 * tearDown clears the screen reference that GlobalSession keeps.
 */
package com.galmera.spc.mms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.data.GlobalSession;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;
import com.galmera.spc.db.SpcSMSLog;
import com.galmera.spc.mms.pdu.GenericPdu;
import com.galmera.spc.mms.pdu.SpcPduPersister;
import com.galmera.spc.mms.transaction.TransactionService;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.RetrieveConf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.VendorServer;

/**
 * An MMS row of a private conversation that is not downloaded yet: its size, the Download
 * button, the fetch from the MMSC (the vendor server stand-in), and the picture it then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MmsDownloadTest
{
	/**
	 * SENDER is the private conversation's number, the contact named Dora, and the From of the
	 * retrieve-conf, so all three describe the same party.
	 */
	private static final String SENDER = "13900003333";

	/**
	 * These exact bytes are compared at the end with the file behind the view intent, which shows
	 * that the picture part is stored without change.
	 */
	private static final byte[] PICTURE = { (byte)0x89, 'P', 'N', 'G', 4, 5, 6 };

	/**
	 * This application context composes the PDU, opens the persister and resolves the string
	 * resources that the assertions compare against.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** m-notification-ind: size 2048 bytes, expiry 1700000000 s, content location /mms/j15-ann (mms.md, section 6). */
	private static byte[] notificationInd()
	{
		// Text fields are spliced into the hex as their ASCII codes through hex(), so "T1" here
		// matches the transaction id that retrieveConf sets.
		String h = "8C82 98" + hex("T1") + "00 8D92 8915 80" + hex("+15551234/TYPE=PLMN") + "00 8A80 8E020800"
				+ " 88068004 6553F100 83" + hex("http://mmsc.example/mms/j15-ann") + "00";
		// The spaces only group bytes for reading; removing them leaves two hex digits per byte.
		h = h.replace(" ", "");
		// The array length is half the digit count, and integer division would drop a trailing odd
		// digit.
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++)
		{
			// Each pair is read in base 16 and narrowed to a byte, so "FF" becomes -1 but keeps
			// its bit pattern.
			b[i] = (byte)Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/**
	 * Gives each US-ASCII byte as two uppercase hex digits, for example "T1" becomes "5431", ready
	 * to splice into the header hex.
	 */
	private static String hex(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (byte c : s.getBytes(StandardCharsets.US_ASCII))
		{
			sb.append(String.format("%02X", c));
		}
		return sb.toString();
	}

	/**
	 * Builds a body part in charset 106, the IANA MIBenum for UTF-8. The name is used as
	 * Content-Location and, inside angle brackets, as Content-ID.
	 */
	private static PduPart part(String type, String name, byte[] data)
	{
		PduPart p = new PduPart();
		p.setContentType(type.getBytes());
		p.setCharset(106);
		p.setContentLocation(name.getBytes());
		p.setContentId(("<" + name + ">").getBytes());
		p.setData(data);
		return p;
	}

	/** The m-retrieve-conf the MMSC serves: subject "Hi", a text and a picture. */
	private byte[] retrieveConf() throws Exception
	{
		RetrieveConf rc = new RetrieveConf();
		rc.setFrom(new EncodedStringValue(SENDER));
		rc.addTo(new EncodedStringValue("13800000000"));
		rc.setSubject(new EncodedStringValue("Hi"));
		rc.setDate(1700000000L);
		rc.setMessageId("M1".getBytes());
		// The transaction id repeats the "T1" that notificationInd carries.
		rc.setTransactionId("T1".getBytes());
		rc.setContentType("application/vnd.wap.multipart.related".getBytes());
		PduBody body = new PduBody();
		body.addPart(part("text/plain", "t.txt", "see you".getBytes()));
		body.addPart(part("image/png", "p.png", PICTURE));
		rc.setBody(body);
		// PduComposer turns the RetrieveConf into the wire bytes that VendorServer later serves at
		// the content location.
		return new PduComposer(ctx, rc).make();
	}

	/** The row's Download button starts TransactionService, which runs as the service would. */
	private void download(View row, long pduId) throws Exception
	{
		// Idling the main looper runs whatever the click posted before the list of started
		// services is read.
		row.findViewById(R.id.download_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		// Every call to download adds another started service, so the last entry is the one this
		// click started.
		Intent svc = started.get(started.size() - 1);
		assertEquals(TransactionService.class.getName(), svc.getComponent().getClassName());
		// The service must get the persisted PDU id and type 1, or it would work on some other
		// message.
		assertEquals(pduId, svc.getLongExtra("id", 0));
		assertEquals(1, svc.getIntExtra("type", 0));
		// Robolectric does not run services by itself. handleIntent runs the transaction on this
		// thread, and the following idle delivers what it posted back to the UI.
		Robolectric.buildIntentService(TransactionService.class, svc).handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View firstRow(ListView list)
	{
		// A ListView has no child views until it is laid out. populateItems builds them from the
		// adapter, so getChildAt(0) is the first row.
		shadowOf(list).populateItems();
		return list.getChildAt(0);
	}

	/** The conversation screen stays registered for data changes; the next test's process has none. */
	@After
	public void tearDown()
	{
		GlobalSession._smsLogActivtiy = null;
	}

	@Test
	public void downloadFromPrivateConversationRowThenViewPicture() throws Exception
	{
		AppRun.host();
		Activity menu = AppRun.launch();
		// Marks SENDER as a private conversation and names it Dora, so the contact list has a row
		// that can be found by that text.
		FilterManager.INSTANSE.addConversation(SENDER, true, true);
		SpcContactManager.INSTANSE.addNumber("Dora", SENDER, 1, 0);
		// The MMS was announced and logged in the private store, not downloaded.
		SpcSMSLog announced = new SpcSMSLog(SENDER, System.currentTimeMillis(), "", FilterManager.INSTANSE.getConversationLabelID(), true, 1, 1, true);
		announced.setResourceType(1);
		// The notification is parsed once, wrapped and stored with the announced log row. The
		// returned id is what the Download button has to send.
		long pduId = SpcPduPersister.getSpcPduPersister(ctx).persist(GenericPdu.wrap(new PduParser(notificationInd(), false).parse()), announced);

		((GridView)menu.findViewById(R.id.grid_menu)).performItemClick(null, 0, 0);
		Activity conversation = AppRun.next(menu);
		ListView contacts = ((android.app.ListActivity)conversation).getListView();
		// The return value is ignored; the call is there only so the rows exist before
		// findIndexOfItemContainingText searches them.
		firstRow(contacts);
		shadowOf(contacts).performItemClick(shadowOf(contacts).findIndexOfItemContainingText("Dora"));
		ListView list = ((android.app.ListActivity)AppRun.next(conversation)).getListView();

		View row = firstRow(list);
		String text = ((TextView)row.findViewById(R.id.message)).getText().toString();
		// The 2048-byte size from the notification has to show as 2 followed by the kb unit, after
		// the size label.
		assertTrue(text, text.startsWith(ctx.getString(R.string.message_size) + ": 2" + ctx.getString(R.string.kb)));

		// Nothing at the content location: the row offers Download again.
		download(row, pduId);
		// The row is fetched again after every download because the list may have rebuilt its
		// views.
		row = firstRow(list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.download_button).getVisibility());
		// The status is read from the database by the list's item id, not from the view, so the
		// stored state is checked as well.
		assertEquals(SpcLog.MMS_STAUS_UNDOWNLOAD, SpcDBHelper.fetchSpcLogById(list.getItemIdAtPosition(0)).getMMSDownloadStatus());

		// From here on, the content location answers with the composed retrieve-conf under the MMS
		// message content type.
		VendorServer.put("/mms/j15-ann", retrieveConf(), "application/vnd.wap.mms-message");
		download(row, pduId);
		row = firstRow(list);
		assertEquals(SpcLog.MMS_STAUS_DOWNLOADED, SpcDBHelper.fetchSpcLogById(list.getItemIdAtPosition(0)).getMMSDownloadStatus());
		assertEquals(View.VISIBLE, row.findViewById(R.id.mms_view).getVisibility());
		text = ((TextView)row.findViewById(R.id.message)).getText().toString();
		// The row text has to end with the subject in angle brackets, then " - ", then the text
		// part.
		assertTrue(text, text.endsWith("<Hi> - see you"));

		row.findViewById(R.id.image_view).performClick();
		// The image click must start a VIEW intent typed image/png, and the file at its path must
		// hold exactly PICTURE.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/png", view.getType());
		assertArrayEquals(PICTURE, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}
}
