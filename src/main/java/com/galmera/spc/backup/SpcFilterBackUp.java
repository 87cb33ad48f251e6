/*
 * Saves the filter table to an XML file and loads it back. backup writes each filter row as a
 * record element under a root that carries the row count, then returns the file's path. restore
 * runs a SAX parse with this object as both content handler and entity resolver. startElement
 * resets a text buffer, characters adds to it, and endElement copies the text into the filter
 * field named by the closing tag. When a record closes, the filter is stored unless one with the
 * same resource type and ID already exists. _sb and _currentFilter are shared by these callbacks,
 * so one instance must run only one parse at a time.
 */
package com.galmera.spc.backup;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import com.galmera.spc.db.Filter;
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

public class SpcFilterBackUp extends DefaultHandler{
    protected Context      _ctx;
    /**
     * Holds the text of the element being parsed; startElement replaces it at every start tag.
     */
    protected StringBuffer _sb;
    protected String       _dir;
    protected boolean      _isOverwrite;
    /**
     * Created once per document and refilled by each record, so each record's tags overwrite the
     * previous values.
     */
    protected Filter       _currentFilter;
    
    public SpcFilterBackUp(Context ctx,String dir){
        if(StringUtil.isEmpty(dir)) _dir = SpcBackUpUtil.DEFAULT_SPC_BACKUP_DIRECTORY;
        else                        _dir = dir;
        _ctx           = ctx;
    }
    
    public String backup() throws IOException {
        FileOutputStream fileos = SpcBackUpUtil.getDestination(_dir, SpcBackUpUtil.SPC_FILTERS_BACKUP_FNAME);
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(fileos, "UTF-8");
        serializer.startDocument(null, true);
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        Cursor c = null;
        try{
            c =SpcDBHelper.fetchFiltersCursor();
            serializer.startTag(null, "root");
            // restore ignores this attribute; it only records how many filter rows were written.
            serializer.attribute(null, "count",String.valueOf( c.getCount()));
            while (c.moveToNext()) {
                Filter filter = SpcDBHelper.buildFilterItem(c);
                // Each record's child tags must match the names endElement checks, or their values
                // are dropped on restore.
                serializer.startTag(null, "record");
                
                serializer.startTag(null, "resource_id");
                serializer.text(filter.getResourceId());
                serializer.endTag(null, "resource_id");

                serializer.startTag(null, "resource_type");
                // Numeric fields are written as decimal text so Long.parseLong can read them back.
                serializer.text(""+filter.getResourceType());
                serializer.endTag(null, "resource_type");
                
                serializer.startTag(null, "action_type");
                serializer.text(""+filter.getActionType());
                serializer.endTag(null, "action_type");
                
                serializer.startTag(null, "label_ID");
                serializer.text(""+filter.getLableId());
                serializer.endTag(null, "label_ID");
                
                serializer.startTag(null, "regex");
                serializer.text(filter.getRegex());
                serializer.endTag(null, "regex");
                
                serializer.endTag(null, "record");
            }
            serializer.endTag(null, "root");
            serializer.endDocument();
            serializer.flush();
        }finally{
            // The cursor and the stream are closed even when the loop fails, and the exception
            // still reaches the caller.
            if( c != null) c.close();
            fileos.close();
        }
        return _dir+"/"+SpcBackUpUtil.SPC_FILTERS_BACKUP_FNAME;
    }
    
    /**
     * Reads the filters file from the backup directory. A missing file surfaces as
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
        InputSource is = new InputSource(SpcBackUpUtil.getSource(_dir, SpcBackUpUtil.SPC_FILTERS_BACKUP_FNAME));
        xmlreader.parse(is);
    }
    
    // External entities in the backup file are never loaded.
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
        return new InputSource(new StringReader(""));
    }
    
    @Override 
    public void startDocument() throws SAXException {
        _currentFilter = new Filter();
    } 
    
    @Override 
    public void startElement(String uri, 
                             String localName, 
                             String qName, 
                             Attributes attributes) 
                      throws SAXException { 
      // Because root and record also reset the buffer, only the innermost element's own text is
      // there when it closes.
      _sb = new StringBuffer("");
    } 
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException { 
      // resource_type, action_type and label_ID must be whole numbers. Other text throws
      // NumberFormatException, which stops the parse, while filters already added stay in the
      // table.
      if(localName.equals("resource_id")) 
          _currentFilter.setResourceId(_sb.toString());
      else if(localName.equals("resource_type")) 
          _currentFilter.setResourceType(Long.parseLong(_sb.toString()));
      else if(localName.equals("action_type")) 
          _currentFilter.setActionType(Long.parseLong(_sb.toString()));
      else if(localName.equals("label_ID")) 
          _currentFilter.setLableId(Long.parseLong(_sb.toString()));
      else if(localName.equals("regex")) 
          _currentFilter.setRegex(_sb.toString());
      else if(localName.equals("record")){
          // Duplicates are judged by resource type and ID alone. For example, a record of type 1
          // for "abc" is skipped when a filter of type 1 for "abc" exists, even if its action or
          // regex differ.
          if( !SpcDBHelper.isFilterExist(_currentFilter.getResourceType(), _currentFilter.getResourceId()) )
            SpcDBHelper.addFilter(_currentFilter);
      }  
    } 
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException { 
        // Text for one element may arrive in several pieces, so each piece is appended.
        _sb.append(ch,start,length);
    } 
}
