/*
 * Writes a fixed set of notification, auto-reply, password and hang-up preferences to an XML
 * backup file, and reads such a file back into the preferences. backup() reads each value through
 * DefaultPreferenceUtil and writes it as a child element of root, with booleans as "1"/"0", ints
 * as decimal text and strings as-is. restore() runs a SAX parse with this object as the content
 * handler. startElement, characters and endElement share the _sb buffer, so each element's text is
 * collected and then written back under the preference key that matches the element name.
 */
package com.galmera.spc.backup;

import android.content.Context;
import android.util.Xml;

import com.galmera.spc.R;
import com.galmera.spc.db.SpcSetting;
import com.galmera.util.StringUtil;
import com.galmera.util.preference.DefaultPreferenceUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * The class is its own SAX handler, so restore() and the three callbacks below share instance
 * state; one instance should not run two restores at the same time.
 */
public class SpcSettingBackUp extends DefaultHandler {
	/**
	 * Text of the element being parsed. startElement replaces it, characters appends to it, and
	 * endElement reads it.
	 */
	protected StringBuffer _sb;
	/**
	 * Directory that holds the backup file; the same directory is used for both writing and
	 * reading.
	 */
	protected String _dir;
	protected Context _ctx;
	
	/**
	 * When StringUtil.isEmpty reports dir as empty, the SpcBackUpUtil default directory is used
	 * instead, so backup() and restore() always have a directory.
	 */
	public SpcSettingBackUp(Context ctx, String dir){
		if(StringUtil.isEmpty(dir)){
			_dir = SpcBackUpUtil.DEFAULT_SPC_BACKUP_DIRECTORY;
		}else{
			_dir = dir;
		}

		_ctx = ctx;		
	}
	
	/**
	 * Writes one element per setting inside root and returns the path of the written file. Missing
	 * preferences are written with the defaults passed here, so the file always holds a value for
	 * every non-optional key.
	 */
	public String backup() throws IOException{
		// Opens the output file through SpcBackUpUtil; the file name is fixed, so each backup
		// replaces the previous one in that directory.
		FileOutputStream fileos = SpcBackUpUtil.getDestination(_dir, SpcBackUpUtil.SPC_SETTING_BACKUP_FNAME);

		XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(fileos, "UTF-8");
        // Declares UTF-8 with standalone="yes"; the encoding matches setOutput so non-ASCII titles
        // and messages are written correctly.
        serializer.startDocument(null, true);
        // Only adds line breaks and indentation. The parser in restore() sees that whitespace as
        // character data inside root, not inside any setting element, so restored values are
        // unaffected.
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        serializer.startTag(null, "root");
        {
        	serializer.startTag(null, "spc");
        	// Booleans are written as "1" or "0". endElement turns only "1" back into true, so
        	// true is written as "1" and read back as true.
        	serializer.text((DefaultPreferenceUtil.getBoolean(_ctx, "spc", true))?"1":"0");
        	serializer.endTag(null, "spc");
        }
        {
        	serializer.startTag(null, "noti_bl");
        	serializer.text((DefaultPreferenceUtil.getBoolean(_ctx, "noti_bl", true))?"1":"0");
        	serializer.endTag(null, "noti_bl");
        }
        {
        	// Ringtone elements are written only when a value is stored. If the element is absent,
        	// restore() leaves the current ringtone preference unchanged instead of clearing it.
        	if(null != DefaultPreferenceUtil.getString(_ctx, "bl_ringtone", null)){
        		serializer.startTag(null, "bl_ringtone");
		        serializer.text(DefaultPreferenceUtil.getString(_ctx, "bl_ringtone", null));
		        serializer.endTag(null, "bl_ringtone");
        	}
        }
        {
        	serializer.startTag(null, "bl_led");
	        serializer.text((DefaultPreferenceUtil.getBoolean(_ctx, "bl_led", true))?"1":"0");
	        serializer.endTag(null, "bl_led");
        }
        {
        	serializer.startTag(null, "bl_led_color");
	        // An int becomes its decimal text through string concatenation, for example 5 becomes
	        // "5", which Integer.parseInt in endElement turns back into 5.
	        serializer.text(DefaultPreferenceUtil.getInt(_ctx, "bl_led_color", 0) + "");
	        serializer.endTag(null, "bl_led_color");
        }
        {
        	serializer.startTag(null, "bl_vibrate");
	        serializer.text((DefaultPreferenceUtil.getBoolean(_ctx, "bl_vibrate", false))?"1":"0");
	        serializer.endTag(null, "bl_vibrate");
        }
        {
        	serializer.startTag(null, "bl_select_noti_icon");
	        serializer.text(DefaultPreferenceUtil.getInt(_ctx, "bl_select_noti_icon", 0) + "");
	        serializer.endTag(null, "bl_select_noti_icon");
        }
        {
        	// The same null check as for ringtones, but the lookup passes a resource string as its
        	// default, so the element is skipped only if getString yields null despite that
        	// default.
        	if(null != DefaultPreferenceUtil.getString(_ctx, "bl_title", _ctx.getString(R.string.default_notify_bl_title))){
		        serializer.startTag(null, "bl_title");
		        serializer.text(DefaultPreferenceUtil.getString(_ctx, "bl_title", _ctx.getString(R.string.default_notify_bl_title)));
		        serializer.endTag(null, "bl_title");
        	}
        }
        {
        	serializer.startTag(null, "bl_msg");
	        // Message strings fall back to resource defaults, so the backup holds the text the
	        // user would currently see, even if it was never customised.
	        serializer.text(DefaultPreferenceUtil.getString(_ctx, "bl_msg", _ctx.getString(R.string.default_notify_bl_msg)));
	        serializer.endTag(null, "bl_msg");
        }
        {
        	serializer.startTag(null, "auto_reply");
	        serializer.text((DefaultPreferenceUtil.getBoolean(_ctx, "auto_reply", false))?"1":"0");
	        serializer.endTag(null, "auto_reply");
        }
        {
        	serializer.startTag(null, "auto_reply_msg");
	        serializer.text(DefaultPreferenceUtil.getString(_ctx, "auto_reply_msg", _ctx.getString(R.string.default_auto_rely_msg)));
	        serializer.endTag(null, "auto_reply_msg");
        }
        {
        	serializer.startTag(null, "noti_pc");
	        serializer.text((DefaultPreferenceUtil.getBoolean(_ctx, "noti_pc", true))?"1":"0");
	        serializer.endTag(null, "noti_pc");
        }
        {
        	if(null != DefaultPreferenceUtil.getString(_ctx, "pc_ringtone", null)){
	        	serializer.startTag(null, "pc_ringtone");
		        serializer.text(DefaultPreferenceUtil.getString(_ctx, "pc_ringtone", null));
		        serializer.endTag(null, "pc_ringtone");
        	}
        }
        {
        	serializer.startTag(null, "pc_led");
	        serializer.text((DefaultPreferenceUtil.getBoolean(_ctx, "pc_led", true))?"1":"0");
	        serializer.endTag(null, "pc_led");
        }
        {
        	serializer.startTag(null, "pc_led_color");
	        serializer.text(DefaultPreferenceUtil.getInt(_ctx, "pc_led_color", 0) + "");
	        serializer.endTag(null, "pc_led_color");
        }
        {
        	serializer.startTag(null, "pc_vibrate");
	        serializer.text((DefaultPreferenceUtil.getBoolean(_ctx, "pc_vibrate", false))?"1":"0");
	        serializer.endTag(null, "pc_vibrate");
        }
        {
        	serializer.startTag(null, "pc_select_noti_icon");
	        serializer.text(DefaultPreferenceUtil.getInt(_ctx, "pc_select_noti_icon", 0) + "");
	        serializer.endTag(null, "pc_select_noti_icon");
        }
        {
        	serializer.startTag(null, "pc_title");
	        serializer.text(DefaultPreferenceUtil.getString(_ctx, "pc_title", _ctx.getString(R.string.default_notify_pc_title)));
	        serializer.endTag(null, "pc_title");
        }
        {
        	serializer.startTag(null, "pc_msg");
	        serializer.text(DefaultPreferenceUtil.getString(_ctx, "pc_msg", _ctx.getString(R.string.default_notify_pc_msg)));
	        serializer.endTag(null, "pc_msg");
        }
        {
        	serializer.startTag(null, "noti_common");
	        serializer.text((DefaultPreferenceUtil.getBoolean(_ctx, "noti_common", true))?"1":"0");
	        serializer.endTag(null, "noti_common");
        }
        {
        	if(null != DefaultPreferenceUtil.getString(_ctx, "noti_common_ringtone", null)){
        		serializer.startTag(null, "noti_common_ringtone");
		        serializer.text(DefaultPreferenceUtil.getString(_ctx, "noti_common_ringtone", null));
		        serializer.endTag(null, "noti_common_ringtone");
        	}
        }
        {
        	serializer.startTag(null, "noti_common_led");
	        serializer.text((DefaultPreferenceUtil.getBoolean(_ctx, "noti_common_led", true))?"1":"0");
	        serializer.endTag(null, "noti_common_led");
        }
        {
        	serializer.startTag(null, "common_led_color");
	        serializer.text(DefaultPreferenceUtil.getInt(_ctx, "common_led_color", 0) + "");
	        serializer.endTag(null, "common_led_color");
        }
        {
        	serializer.startTag(null, "noti_common_vibrate");
	        serializer.text((DefaultPreferenceUtil.getBoolean(_ctx, "noti_common_vibrate", false))?"1":"0");
	        serializer.endTag(null, "noti_common_vibrate");
        }
        {
        	serializer.startTag(null, "common_select_noti_icon");
	        serializer.text(DefaultPreferenceUtil.getInt(_ctx, "common_select_noti_icon", 0) + "");
	        serializer.endTag(null, "common_select_noti_icon");
        }
        {
        	serializer.startTag(null, "password");
	        serializer.text((DefaultPreferenceUtil.getBoolean(_ctx, "password", false))?"1":"0");
	        serializer.endTag(null, "password");
        }
        {
        	serializer.startTag(null, "change_password");
	        // Password values are stored as plain element text, with SpcSetting defaults when none
	        // is set; restore writes them back unchanged.
	        serializer.text(DefaultPreferenceUtil.getString(_ctx, "change_password", SpcSetting.DEFAULT_PASSWORD));
	        serializer.endTag(null, "change_password");
        }
        {
        	serializer.startTag(null, "password_security_email");
	        serializer.text(DefaultPreferenceUtil.getString(_ctx, "password_security_email", ""));
	        serializer.endTag(null, "password_security_email");
        }
        {
        	serializer.startTag(null, "fake_password");
	        serializer.text((DefaultPreferenceUtil.getBoolean(_ctx, "fake_password", false))?"1":"0");
	        serializer.endTag(null, "fake_password");
        }
        {
        	serializer.startTag(null, "change_fake_password");
	        serializer.text(DefaultPreferenceUtil.getString(_ctx, "change_fake_password", SpcSetting.DEFAULT_FAKE_PASSWORD));
	        serializer.endTag(null, "change_fake_password");
        }
        {
        	serializer.startTag(null, "hangup_mode");
	        serializer.text(DefaultPreferenceUtil.getInt(_ctx, "hangup_mode", 0) + "");
	        serializer.endTag(null, "hangup_mode");
        }
        {
        	serializer.startTag(null, "hangup_mode_warning");
	        serializer.text((DefaultPreferenceUtil.getBoolean(_ctx, "hangup_mode_warning", false))?"1":"0");
	        serializer.endTag(null, "hangup_mode_warning");
        }
        // Closing root and ending the document completes the XML; without these the parser in
        // restore() would fail on the truncated file.
        serializer.endTag(null, "root");
        serializer.endDocument();

        // Flush pushes buffered serializer output into the stream before it is closed.
        serializer.flush();
        
        
        fileos.close();
        
        // The returned path is built from _dir and the fixed file name, not taken from the stream,
        // so it matches what getDestination was given.
        return _dir + "/" + SpcBackUpUtil.SPC_SETTING_BACKUP_FNAME;
	}
	
	/**
	 * Parses the backup file and writes each recognised element back to preferences as it ends.
	 * Values are written one at a time, so a parse error part-way leaves the earlier keys already
	 * restored.
	 */
	public void restore() throws ParserConfigurationException, SAXException, IOException{
		SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true); // endElement matches localName, which is set only with namespaces on
        SAXParser parser = factory.newSAXParser();
        XMLReader xmlreader = parser.getXMLReader();
        // Do not resolve external entities from the backup file
        try {
        	xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
        	// parser does not support these features
        }
        // The callbacks in this class do all the work; the parse itself returns nothing.
        xmlreader.setContentHandler(this);

        FileInputStream fileis = SpcBackUpUtil.getSource(_dir, SpcBackUpUtil.SPC_SETTING_BACKUP_FNAME);
        // The finally block closes the input stream whether the parse succeeds or throws.
        try {
        	xmlreader.parse(new InputSource(fileis));
        } finally {
        	fileis.close();
        }
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// A fresh buffer for every element, including root, keeps text from one setting out of the
		// next. Settings are flat children of root, so one buffer is enough.
		_sb = new StringBuffer("");
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Dispatches on the element name to the matching preference setter. root and any
		// unrecognised name match no branch and are ignored, and a setting missing from the file
		// leaves its preference untouched.
		if(localName.equals("spc")){
        	// Anything other than exactly "1", including "0", "true" or empty text, restores as
        	// false.
        	DefaultPreferenceUtil.setBoolean(_ctx, "spc", "1".equals(_sb.toString()));
        }else if(localName.equals("noti_bl")){
        	DefaultPreferenceUtil.setBoolean(_ctx, "noti_bl", "1".equals(_sb.toString()));
		}
		else if(localName.equals("bl_ringtone")){
			// String values are stored verbatim; an empty element restores an empty string, not a
			// default.
			DefaultPreferenceUtil.setString(_ctx, "bl_ringtone", _sb.toString());
		}		
		else if(localName.equals("bl_led")){			
			DefaultPreferenceUtil.setBoolean(_ctx, "bl_led", "1".equals(_sb.toString()));
		}
		else if(localName.equals("bl_led_color")){			
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text. That
			// exception is not caught here, so it ends the parse and leaves the settings after
			// this one unrestored.
			DefaultPreferenceUtil.setInt(_ctx, "bl_led_color", Integer.parseInt(_sb.toString()));
		}
		else if(localName.equals("bl_vibrate")){			
			DefaultPreferenceUtil.setBoolean(_ctx, "bl_vibrate", "1".equals(_sb.toString()));
		}
		else if(localName.equals("bl_select_noti_icon")){			
			DefaultPreferenceUtil.setInt(_ctx, "bl_select_noti_icon", Integer.parseInt(_sb.toString()));
		}
		else if(localName.equals("bl_title")){
			DefaultPreferenceUtil.setString(_ctx, "bl_title", _sb.toString());
		}
		else if(localName.equals("bl_msg")){
			DefaultPreferenceUtil.setString(_ctx, "bl_msg", _sb.toString());
		}		
		else if(localName.equals("auto_reply")){
			DefaultPreferenceUtil.setBoolean(_ctx, "auto_reply", "1".equals(_sb.toString()));
		}
		else if(localName.equals("auto_reply_msg")){
			DefaultPreferenceUtil.setString(_ctx, "auto_reply_msg", _sb.toString());
		}	
		
		else if(localName.equals("noti_pc")){
			DefaultPreferenceUtil.setBoolean(_ctx, "noti_pc", "1".equals(_sb.toString()));
		}
		else if(localName.equals("pc_ringtone")){
			DefaultPreferenceUtil.setString(_ctx, "pc_ringtone", _sb.toString());
		}		
		else if(localName.equals("pc_led")){			
			DefaultPreferenceUtil.setBoolean(_ctx, "pc_led", "1".equals(_sb.toString()));
		}
		else if(localName.equals("pc_led_color")){			
			DefaultPreferenceUtil.setInt(_ctx, "pc_led_color", Integer.parseInt(_sb.toString()));
		}
		else if(localName.equals("pc_vibrate")){			
			DefaultPreferenceUtil.setBoolean(_ctx, "pc_vibrate", "1".equals(_sb.toString()));
		}
		else if(localName.equals("pc_select_noti_icon")){			
			DefaultPreferenceUtil.setInt(_ctx, "pc_select_noti_icon", Integer.parseInt(_sb.toString()));
		}
		else if(localName.equals("pc_title")){
			DefaultPreferenceUtil.setString(_ctx, "pc_title", _sb.toString());
		}
		else if(localName.equals("pc_msg")){
			DefaultPreferenceUtil.setString(_ctx, "pc_msg", _sb.toString());
		}
		
		else if(localName.equals("noti_common")){
        	DefaultPreferenceUtil.setBoolean(_ctx, "noti_common", "1".equals(_sb.toString()));
		}
		else if(localName.equals("noti_common_ringtone")){
			DefaultPreferenceUtil.setString(_ctx, "noti_common_ringtone", _sb.toString());
		}		
		else if(localName.equals("noti_common_led")){			
			DefaultPreferenceUtil.setBoolean(_ctx, "noti_common_led", "1".equals(_sb.toString()));
		}
		else if(localName.equals("common_led_color")){			
			DefaultPreferenceUtil.setInt(_ctx, "common_led_color", Integer.parseInt(_sb.toString()));
		}
		else if(localName.equals("noti_common_vibrate")){			
			DefaultPreferenceUtil.setBoolean(_ctx, "noti_common_vibrate", "1".equals(_sb.toString()));
		}
		else if(localName.equals("common_select_noti_icon")){			
			DefaultPreferenceUtil.setInt(_ctx, "common_select_noti_icon", Integer.parseInt(_sb.toString()));
		}
		
		else if(localName.equals("password")){			
			// The password flag and the password strings are separate keys, each restored on its
			// own as its element ends.
			DefaultPreferenceUtil.setBoolean(_ctx, "password", "1".equals(_sb.toString()));
		}		
		else if(localName.equals("change_password")){			
			DefaultPreferenceUtil.setString(_ctx, "change_password", _sb.toString());
		}
		else if(localName.equals("password_security_email")){			
			DefaultPreferenceUtil.setString(_ctx, "password_security_email", _sb.toString());
		}		
		else if(localName.equals("fake_password")){			
			DefaultPreferenceUtil.setBoolean(_ctx, "fake_password", "1".equals(_sb.toString()));
		}		
		else if(localName.equals("change_fake_password")){			
			DefaultPreferenceUtil.setString(_ctx, "change_fake_password", _sb.toString());
		}
		
		else if(localName.equals("hangup_mode")){			
			// Same parse rule as the other int settings: "2" restores as 2 and non-numeric text
			// throws.
			DefaultPreferenceUtil.setInt(_ctx, "hangup_mode", Integer.parseInt(_sb.toString()));
		}
		else if(localName.equals("hangup_mode_warning")){			
			DefaultPreferenceUtil.setBoolean(_ctx, "hangup_mode_warning", "1".equals(_sb.toString()));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one element's text across several calls, so the pieces are appended rather
		// than assigned, and endElement sees the whole value.
		_sb.append(ch, start, length);
	}
}
