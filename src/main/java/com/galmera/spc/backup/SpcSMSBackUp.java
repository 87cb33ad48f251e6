/*
 * Exports the stored SMS logs for a set of phone numbers and reads them back in. backupToStream
 * writes a readable chat transcript to any stream, and backup writes an XML file with one user
 * element per number and one record per message. restore parses that file with SAX, using this
 * object as the content handler. During parsing, _sb holds the current element's text and
 * _currentLog collects fields until the closing record tag saves it. Each path reports progress to
 * the dialog per number and per message.
 */
package com.galmera.spc.backup;

import android.database.Cursor;
import android.util.Xml;

import com.galmera.spc.R;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;
import com.galmera.spc.db.SpcSMSLog;
import com.galmera.spc.ui.BackupRestoreDialog;
import com.galmera.util.StringUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class SpcSMSBackUp extends DefaultHandler
{

	/**
	 * Backs up the SMS of the selected numbers to one xml file in the backup directory
	 * and restores them from it.
	 * The format of the xml file is:
	 * 
	 * 837783.XXOO	 -----XML
	 * 
	 * root -- count = number of users
	 *    user -- number, smscount
	 *      record -----A SMS into DB
	 *      	log_type
	 *      	resource_id
	 *      	resource_type
	 *      	type
	 *      	content
	 *      	datetime
	 *      	lable_ID
	 *      	mms_status
	 *      	pdu_id
	 *        ......
	 *       
	 *    user -- number, smscount
	 *      record
	 *        ......
	 *      
	 *    ...
	 */ 
	//text of the current element, used in restore
	protected StringBuffer _sb;
	protected String _dir; // user set;
	/**
	 * Created once in startDocument and reused for every record, so a field missing from a record
	 * keeps the previous record's value.
	 */
	protected SpcLog _currentLog; //used in restore SMS
	
	protected boolean _isOverwrite;
	//notification activity
	protected BackupRestoreDialog _activity;
	
	/**
	 * A null or empty directory falls back to the default backup directory, so _dir is never empty
	 * after construction.
	 */
	public SpcSMSBackUp(BackupRestoreDialog activity, String directory)
	{
		if(StringUtil.isEmpty(directory))
			//if dir is empty , use default dir;
			_dir = SpcBackUpUtil.DEFAULT_SPC_BACKUP_DIRECTORY;
		else 
			_dir = directory;
		_activity = activity;
	}
	
	/**
	 * Writes a header per number followed by every log entry for that number. Text is encoded with
	 * String.getBytes(), i.e. the platform default charset. The stream is neither flushed nor
	 * closed here; the caller owns it.
	 */
	public void backupToStream(OutputStream os, HashSet<String> numberSet) throws IOException
	{
		String numheader, writedata;
		
		Iterator<String> it = numberSet.iterator();
		while(it.hasNext())
		{
			String number = it.next();
			//write title;
			String username = SpcContactManager.INSTANSE.getNameByNumber(number);
			// For username "Ann" and number "555" the header is the line "Chat Log With Ann(555)"
			// surrounded by blank lines.
			numheader = "\n\nChat Log With " + username + "(" + number + ")\n\n";
			os.write(numheader.getBytes());
			Cursor cursor = null;
			try
			{
				cursor = SpcDBHelper.fetchSpcSmsLogCursorByPhonenumberAsc (number);
				// The count is taken before iterating, so the dialog knows how many
				// notifyFinishOnMessage calls follow for this number.
				_activity.notifyStartOneNumber(number, cursor.getCount());
				while(cursor.moveToNext())
				{
						SpcLog item = SpcDBHelper.buildSpcLogItem(cursor);
						//translate
						SpcSMSLog smsLog = new SpcSMSLog(item);
						String sender; 
						// Outgoing messages are labelled with the localized "me" string; incoming
						// ones with the contact name and the message's own phone number.
						if (smsLog.isOutgoing())
						{
							sender = _activity.getString(R.string.sms_me);
						}
						else
						{
							sender = username + " (" + smsLog.getPhoneNumber() + ")";
						}
						
						Date date = new Date(smsLog.getDateTime());
						writedata = sender + " " + date.toLocaleString() + ":\n";
						os.write(writedata.getBytes());
						
						String sms = smsLog.getContent();
						if (sms == null)
						{
							sms = "";
						}
						// A null body was replaced by "" above, so every message still gets its
						// sender line and trailing blank lines.
						os.write(sms.getBytes());
						os.write("\n\n".getBytes());
						_activity.notifyFinishOnMessage();
				}
			}
			finally
			{
				// The cursor is closed even when a write throws, before the exception leaves the
				// loop.
				if (cursor != null)
				{
					cursor.close();
				}
				
			}
			
		}
	}
	
	
	//Back up Sms function	
	//Input numberset, it contains the user's selected phone numbers
	//return the path of the sms xml file.
	public String backup(HashSet<String> numberSet) throws IOException
	{
		
		FileOutputStream fileos = SpcBackUpUtil.getDestination(_dir, SpcBackUpUtil.SPC_SMS_BACKUP_FNAME);
		
		//creating a new XML file
		XmlSerializer xmlSerializer = Xml.newSerializer();
	    xmlSerializer.setOutput(fileos, "UTF-8");
	    // A null encoding here means the declaration uses the encoding passed to setOutput, UTF-8;
	    // true marks the document standalone.
	    xmlSerializer.startDocument(null, true);
	    xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
	    //XML Root Tag
	    xmlSerializer.startTag(null, "root");
	    // The count attribute is the number of selected numbers, read back by startElement to size
	    // the dialog's total.
	    xmlSerializer.attribute(null, "count", String.valueOf(numberSet.size()));
	    
	    Cursor cursor= null;
	    Iterator<String> it = numberSet.iterator();
		while(it.hasNext())
		{
			String number = it.next();
			try
			{
				// This query differs from the one in backupToStream; only its rows become records
				// here.
				cursor = SpcDBHelper.fetchSpcSmsLogCursorByPhonenumberOnlySms (number);
				_activity.notifyStartOneNumber(number, cursor.getCount());
				//writer user
				xmlSerializer.startTag(null, "user");
				// smscount equals the rows written below, so on restore notifyStartOneNumber
				// receives the same count.
				xmlSerializer.attribute(null, "smscount", String.valueOf(cursor.getCount()));
				xmlSerializer.attribute(null, "number", number);
				//writer user sms records
				while(cursor.moveToNext())
				{
					SpcLog item = SpcDBHelper.buildSpcLogItem(cursor);
					 //Record Start
				    xmlSerializer.startTag(null, "record");
				    
				    xmlSerializer.startTag(null, "log_type");
				    xmlSerializer.text(String.valueOf(item.getLogType()));
				    xmlSerializer.endTag(null, "log_type");
				    
				    xmlSerializer.startTag(null, "resource_id");
				    xmlSerializer.text(item.getPhoneNumber());
				    xmlSerializer.endTag(null, "resource_id");
				    
				    xmlSerializer.startTag(null, "resource_type");
				    xmlSerializer.text(String.valueOf(item.getResourceType()));
				    xmlSerializer.endTag(null, "resource_type");
				    
				    xmlSerializer.startTag(null, "type");
				    xmlSerializer.text(String.valueOf(item.getType()));
				    xmlSerializer.endTag(null, "type");
				    
				    xmlSerializer.startTag(null, "content");
				    
				    //the serializer escapes xml special characters itself
				    String content = item.getContent();
				    if(content == null)
				    {
				    	content = "";
				    }
				    
				    xmlSerializer.text(content);
				    xmlSerializer.endTag(null, "content");
				    
				    xmlSerializer.startTag(null, "datetime");
				    xmlSerializer.text(String.valueOf(item.getDateTime()));
				    xmlSerializer.endTag(null, "datetime");
				    
				    xmlSerializer.startTag(null, "lable_ID");
				    xmlSerializer.text(String.valueOf(item.getLabelID()));
				    xmlSerializer.endTag(null, "lable_ID");
				    
				    xmlSerializer.startTag(null, "mms_status");
				    xmlSerializer.text(String.valueOf(item.getMMSDownloadStatus()));
				    xmlSerializer.endTag(null, "mms_status");
				    
				    xmlSerializer.startTag(null, "pdu_id");
				    xmlSerializer.text(String.valueOf(item.getPduID()));
				    xmlSerializer.endTag(null, "pdu_id");
				    
				    //Record End
					xmlSerializer.endTag(null,"record");	
					_activity.notifyFinishOnMessage();
				}
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
					// Reset to null so a failed fetch for the next number cannot lead the finally
					// block to close this cursor a second time.
					cursor = null;
				}
			}
			
			
			//user end
			xmlSerializer.endTag(null, "user");
		}
		
		// The root and document must be ended before flush, or the closing tags never reach the
		// file.
		xmlSerializer.endTag(null, "root");
		
		xmlSerializer.endDocument();
	    xmlSerializer.flush();
	    
	    fileos.close();
	    
	    //return the path of file
	    return _dir + "/" + SpcBackUpUtil.SPC_SMS_BACKUP_FNAME;
	}
	

	/**
	 * Parsing drives startDocument, startElement, characters and endElement on this object; an
	 * exception from any callback, including a NumberFormatException from a malformed number, ends
	 * the restore.
	 */
	public void restore(boolean isOverwrite) throws ParserConfigurationException, SAXException, IOException
	{
		// Stored before parsing so it is set for the whole run of callbacks.
		_isOverwrite = isOverwrite;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true); // endElement matches localName, which is set only with namespaces on
		SAXParser parser = factory.newSAXParser();
		XMLReader xmlreader = parser.getXMLReader();
		//do not resolve external entities from the backup file
		xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		xmlreader.setContentHandler(this);
		
		InputSource is = new InputSource(SpcBackUpUtil.getSource(_dir, SpcBackUpUtil.SPC_SMS_BACKUP_FNAME));
		xmlreader.parse(is);
		
	}
	
	
	@Override
	public void startDocument() throws SAXException
	{
		_currentLog = new SpcLog(); 
	}
	
	/**
	 * Resetting _sb on every start tag means a leaf element's text contains only its own
	 * characters, not whitespace between tags.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		//each element clear the sb
		_sb = new StringBuffer("");
		
		if(localName.equals("root"))
		{
			String numbercount = attributes.getValue("count");
			// A missing count attribute gives null, and Integer.parseInt(null) throws
			// NumberFormatException, aborting the parse.
			_activity.setTotalNumberCount(Integer.parseInt(numbercount));
		}
		else if (localName.equals("user"))
		{
			String usernumber = attributes.getValue("number");
			String smscount = attributes.getValue("smscount");
			_activity.notifyStartOneNumber(usernumber, Integer.parseInt(smscount));
		}
		
	}
	
	/**
	 * Each leaf tag writes one field of _currentLog from the text collected in _sb; the closing
	 * record tag then stores the assembled entry.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		if(localName.equals("log_type"))
			_currentLog.setLogType(Integer.parseInt(_sb.toString()));
		else if (localName.equals("resource_id"))
			_currentLog.setPhoneNumber(_sb.toString());
		else if (localName.equals("resource_type"))
			_currentLog.setResourceType(Integer.parseInt(_sb.toString()));
		else if (localName.equals("type"))
			_currentLog.setType(Integer.parseInt(_sb.toString()));
		else if (localName.equals("content"))
			_currentLog.setContent(_sb.toString());
		else if (localName.equals("datetime"))
			_currentLog.setDateTime(Long.parseLong(_sb.toString()));
		else if (localName.equals("lable_ID"))
			_currentLog.setLabelID(Long.parseLong(_sb.toString()));
		else if (localName.equals("mms_status"))
			_currentLog.setMMSDownloadStatus(Integer.parseInt(_sb.toString()));
		else if (localName.equals("pdu_id"))
			_currentLog.setPduID(Long.parseLong(_sb.toString()));
		else if(localName.equals("record"))
		{
			//skip records that already exist, add the rest to DB
			if (!SpcDBHelper.isSpcSmsLogExist(_currentLog.getDateTime(), _currentLog.getContent()))
			{
				SpcDBHelper.addSpcLog(_currentLog);	
				_activity.notifyFinishOnMessage();
			}
		}
	}
	
	/**
	 * SAX may deliver one element's text in several calls, e.g. "12" as "1" then "2", so the
	 * pieces are appended rather than assigned.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
			//this function called when find the value inside the element
			_sb.append(ch, start, length);
	}


}
