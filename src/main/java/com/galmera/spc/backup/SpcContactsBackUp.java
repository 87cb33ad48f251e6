/*
 * Saves the SPC contact table to an XML file and loads it back. backup writes each database row as
 * a record element under a root that carries the row count, then returns the file's path. restore
 * runs a SAX parse with this object as handler: startElement clears a text buffer, characters
 * fills it, and endElement copies the text into the contact field named by the tag, adding the
 * contact when its record closes. The callbacks share _sb and _currentContact, so one instance
 * must run only one parse at a time.
 */
package com.galmera.spc.backup;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import com.galmera.spc.db.SpcContact;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.util.StringUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class SpcContactsBackUp extends DefaultHandler{
    protected Context      _ctx;
    protected StringBuffer _sb;
    protected String       _dir;
    protected boolean      _isOverwrite;
    /**
     * Created once per document in startDocument and refilled by every record, not replaced.
     */
    protected SpcContact   _currentContact;
    
    public SpcContactsBackUp(Context ctx,String dir){
        if(StringUtil.isEmpty(dir)) _dir = SpcBackUpUtil.DEFAULT_SPC_BACKUP_DIRECTORY;
        else                        _dir = dir;
        _ctx           = ctx;
    }
    
    public String backup() throws IOException {
        FileOutputStream fileos = SpcBackUpUtil.getDestination(_dir, SpcBackUpUtil.SPC_CONTACTS_BACKUP_FNAME);
        Cursor c = null;
        try{
            c =SpcDBHelper.fetchContactCursor();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fileos, "UTF-8");
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "root");
            // restore does not read this attribute; it only records how many rows the cursor held.
            serializer.attribute(null, "count",String.valueOf( c.getCount()));
            while (c.moveToNext()) {
                SpcContact contact = SpcDBHelper.buildSpcContactItem(c);
                serializer.startTag(null, "record");
                
                serializer.startTag(null, "popeleid");
                // Numbers are written as decimal text so endElement can read them back with
                // Long.parseLong and Integer.parseInt.
                serializer.text(""+contact.getPeopleID());
                serializer.endTag(null, "popeleid");
                
                serializer.startTag(null, "phonenumber");
                serializer.text(contact.getPhoneNumber());
                serializer.endTag(null, "phonenumber");
                
                serializer.startTag(null, "name");
                serializer.text(contact.getName());
                serializer.endTag(null, "name");

                serializer.startTag(null, "status");
                serializer.text(""+contact.getStatus());
                serializer.endTag(null, "status");
                
                serializer.endTag(null, "record");
            }
            serializer.endTag(null, "root");
            serializer.endDocument();
            serializer.flush();
        }finally{
            // The cursor and the stream are closed even when writing fails, and any IOException
            // still reaches the caller.
            if( c != null) c.close();
            fileos.close();
        }
        return _dir+"/"+SpcBackUpUtil.SPC_CONTACTS_BACKUP_FNAME;
    }
    
    /**
     * Reads the contacts file from the backup directory. A missing file surfaces as
     * FileNotFoundException and malformed XML as SAXException.
     */
    public void restore(boolean isOverwrite) throws  ParserConfigurationException, SAXException,
    IOException {
        _isOverwrite = isOverwrite;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true); // endElement matches localName, which is set only with namespaces on
        SAXParser parser = factory.newSAXParser();
        XMLReader xmlreader = parser.getXMLReader();
        xmlreader.setContentHandler(this);
        xmlreader.setEntityResolver(this);
        InputSource is = new InputSource(SpcBackUpUtil.getSource(_dir, SpcBackUpUtil.SPC_CONTACTS_BACKUP_FNAME));
        xmlreader.parse(is);
    }
    
    // External entities in the backup file are never loaded.
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
        return new InputSource(new StringReader(""));
    }
    
    @Override 
    public void startDocument() throws SAXException {
        _currentContact = new SpcContact();
    } 
    
    @Override 
    public void startElement(String uri, 
                             String localName, 
                             String qName, 
                             Attributes attributes) 
                      throws SAXException { 
      // Clearing the buffer at every start tag, including record and root, means it holds only the
      // innermost element's own text when that element closes.
      _sb = new StringBuffer("");
    } 
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException { 
      // A non-numeric popeleid or status raises NumberFormatException, which is not a
      // SAXException. It ends the parse with the rest of the file unread, while contacts already
      // added stay in the table.
      if(localName.equals("popeleid")) 
          _currentContact.setPeopleID(Long.parseLong(_sb.toString()));
      else if(localName.equals("phonenumber")) 
          _currentContact.setPhoneNumber(_sb.toString());
      else if(localName.equals("name")) 
          _currentContact.setName(_sb.toString());
      else if(localName.equals("status")) 
          _currentContact.setStatus(Integer.parseInt(_sb.toString()));
      else if(localName.equals("record")){
          // A contact is inserted only when no stored contact has its phone number, so restore
          // never replaces an existing entry.
          if( SpcDBHelper.fetchSpcContactByNumber(_currentContact.getPhoneNumber()) == null)
              SpcDBHelper.addSpcContact(_currentContact);
       }
    } 
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException { 
        // The parser may split one text node across several calls, so the text is appended rather
        // than assigned.
        _sb.append(ch,start,length);
    } 
}
