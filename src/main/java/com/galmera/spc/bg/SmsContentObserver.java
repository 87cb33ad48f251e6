/*
 * Watches the SMS provider and runs the app's message filters on the newest message by date.
 * onChange reads that row through getFirstSms and maps its type; drafts, queued and unknown types
 * mostly stop here. It then tries, in order, the exact-number filter, the unknown-source filter,
 * number starts-with, and keywords in the lowercased body. Drafts under a clear filter are deleted
 * outright, and a body matching the latest stored log for the number is deleted without being
 * logged again. Otherwise action stores and/or deletes the message; deletes run on
 * BackgroundQueryHandler, whose completion raises the notices for incoming messages. Incoming
 * unread messages that no filter moved or cleared update the new-message indicator.
 */
package com.galmera.spc.bg;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.data.GlobalSession;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;
import com.galmera.spc.db.SpcSMSLog;
import com.galmera.spc.notification.MessagingNotification;
import com.galmera.util.AndroidUtil;
import com.galmera.util.SuperUtil;
import com.galmera.util.preference.DefaultPreferenceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

public class SmsContentObserver extends ContentObserver {
	
	/**
	 * These are the values of the SMS provider's type column, from 0 for all up to 6 for queued.
	 */
	public static final int MESSAGE_TYPE_ALL = 0;
    public static final int MESSAGE_TYPE_INBOX = 1;
    public static final int MESSAGE_TYPE_SENT = 2;
    public static final int MESSAGE_TYPE_DRAFT = 3;
    public static final int MESSAGE_TYPE_OUTBOX = 4;
    public static final int MESSAGE_TYPE_FAILED = 5; 
    public static final int MESSAGE_TYPE_QUEUED = 6;
	private ContentResolver _contentResolver=null;
	private SpcService _ctx=null;
    Timer _timer;
    BackgroundQueryHandler _queryHandle=null;
    /**
     * The token tells onDeleteComplete which kind of delete finished. Only DELETE_SMS_TOKEN raises
     * notices; a DELETE_SMS_TOKEN_ONLY completion just reaches the superclass call.
     */
    private static final int DELETE_SMS_TOKEN = 1;
    private static final int DELETE_SMS_TOKEN_ONLY = 2;
	public SmsContentObserver(ContentResolver aContentResolver,SpcService ctx) {
		super(null);
		Uri smsUri = Uri.parse("content://sms");
		aContentResolver.registerContentObserver(
				smsUri,
				true, this);
		LoggerFactory.logger.info(SmsContentObserver.class,"register SMS ContentObserver");
		_contentResolver=aContentResolver;	
		// AsyncQueryHandler is a Handler, so this constructor must run on a thread with a Looper.
		// Delete completions are delivered back on that thread.
		_queryHandle=new BackgroundQueryHandler(_contentResolver);
		_ctx=ctx;
	}
	
	private final class BackgroundQueryHandler extends
	    AsyncQueryHandler {
    public BackgroundQueryHandler(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
    switch (token) {
        case DELETE_SMS_TOKEN:
        {
        	// The cookie is the one-entry map built in deleteOneSms, so only its first key is
        	// read.
        	HashMap<Filter, SpcSMSLog>  cookieobj= (HashMap<Filter, SpcSMSLog>) cookie;
        	
        	Iterator<Filter> iter=cookieobj.keySet().iterator();
        	 if (iter.hasNext()) {
        		 Filter filter=iter.next();
        		 SpcSMSLog spcSmsLog=cookieobj.get(filter);
        		//notifications are only raised for incoming messages
        	    if(spcSmsLog.isIncoming())
        	    {
        	    	  // Label id 2 gives addBlackListNoti, plus autoReply when "auto_reply"
        	    	  // (default false) is on. Any other label gives the private-conversation
        	    	  // notice and notifySmsDataChange. For example, an incoming message under
        	    	  // label 3 raises the private notice and a data change but no auto reply.
        	    	  if(filter.getLableId()==2L)
              		{
              			GlobalSession.addBlackListNoti(_ctx);
              		}
              		boolean isAutoReply=DefaultPreferenceUtil.getBoolean(_ctx, "auto_reply",false);
              		if(isAutoReply&&filter.getLableId()==2L)
              		{
              			LoggerFactory.logger.error(getClass(),"number:"+spcSmsLog.getPhoneNumber());
              			GlobalSession.autoReply(spcSmsLog.getPhoneNumber());
              		}
              		if(filter.getLableId()!=2L)
              		{
              			GlobalSession.addPrivateConversationNoti(_ctx,filter.getResourceId());
              		}
              		if(filter.getLableId()!=2L)
              		{
              			GlobalSession.notifySmsDataChange();
              		}
        	    }
        	 }
            break;
        }
    }
        super.onDeleteComplete(token, cookie, result);
    }
	}
	class SmsItem
	{
		public long smsId;
		public long threadID;
		public String address;
		public long date;
		public String body;
		public int type;
		public boolean isRead;
		public SmsItem(long sid,long tid,String ads,long d,String b,int t,boolean isread)
		{
			smsId=sid;
			 threadID=tid;
			 address=ads;
			 date=d;
			 body=b;
			 type=t;
			 this.isRead=isread;
		}
		
		
	}
	/**
	 * Sorting by "date desc" makes the first row the newest by date. Returns null when the query
	 * returns no cursor or no rows.
	 */
	private SmsItem getFirstSms()
	{
		SmsItem result=null;
		Cursor curosr=_contentResolver.query(Uri.parse("content://sms"), new
    			String[]{ "_id", "thread_id",
                "address", "date",  
                "body","type","read"
         }, null, null, "date desc");
		if(curosr!=null)
    	{
    		try
    		{
    			if(curosr.moveToNext())
        		{
        			// Column indexes follow the projection order above, so reordering the
        			// projection changes what each read returns. The read flag is true only when
        			// the column holds 1.
        			long sid =curosr.getLong(0);
        			long tid=curosr.getLong(1);
        			String address =curosr.getString(2);
        			address= SuperUtil.processCellphone(address);
        			long date=curosr.getLong(3);
        			String body=curosr.getString(4);
        			int type=curosr.getInt(5);
        			boolean isRead=curosr.getInt(6)==1;
        			LoggerFactory.logger.error(getClass(), "_Id:"+sid);
        			LoggerFactory.logger.error(getClass(), "threadID:"+tid);
        			LoggerFactory.logger.error(getClass(), "address:"+address);
        			LoggerFactory.logger.error(getClass(), "date:"+date);
        			LoggerFactory.logger.error(getClass(), "body:"+body);
        			LoggerFactory.logger.error(getClass(), "type:"+type);
        			result=new SmsItem(sid, tid, address, date, body,type,isRead);
                        
        		}
    		}
    		finally
    		{
    			curosr.close();
    		}
    		
    	}
		return result;
	}
	private void deleteOneSms(long id,long threadID,Filter filter,SpcSMSLog oneSms) 
	{
		
	        Uri uri = Uri.withAppendedPath(Uri.parse("content://sms"),
	                String.valueOf(id));

	        // Pairing the filter with its log lets onDeleteComplete raise the right notices once
	        // the row is gone.
	        HashMap<Filter, SpcSMSLog> cookie=new HashMap<Filter, SpcSMSLog>();
	        cookie.put(filter, oneSms);
	        _queryHandle.startDelete(DELETE_SMS_TOKEN, cookie, uri, null, null);
	}
	
	 private void deleteOneSmsOnly(long id,long threadID)
	    {
		 Uri uri = Uri.withAppendedPath(Uri.parse("content://sms"),String.valueOf(id));
		 // The thread id travels as the cookie, and no notice follows this delete.
		 _queryHandle.startDelete(DELETE_SMS_TOKEN_ONLY, threadID, uri, null, null);
	    }
    /**
     * The log for bit 8 is stored before the delete for bit 16 is started, so the notices raised
     * when the delete completes count and list the new log.
     */
    private void action(Filter filter,SpcSMSLog oneSms)
    {
        if(filter.isAction(Filter.ACTION_TYPE_SMS_MOVE))
        {
        	oneSms.setLabelID(filter.getLableId());
        	SpcDBHelper.addSpcLog(oneSms);
        	
        	if(oneSms.getResourceType()== Filter.RESOURCE_TYPE_CELLPHONE_NUMBER)
            {
                if(oneSms.isUnRead())
                {
                    SpcDBHelper.contactHasNewSms(oneSms.getPhoneNumber());
                }
            }
        	// "transfer_prompt" defaults to false. When it is on, an outgoing message that was
        	// moved calls sendMessage on the service.
        	boolean isPromptEnable=DefaultPreferenceUtil.getBoolean(_ctx, "transfer_prompt", false);
        	if(oneSms.isOutgoing()&&isPromptEnable)
        	{
	        	_ctx.sendMessage();
        	}
        }
        if(filter.isAction(Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG))
        {
        	deleteOneSms(oneSms.getId(), oneSms.getThreadID(), filter,oneSms);
        }
    }
    
    /**
     * Treats the message as already handled when its body equals the latest stored log for the
     * number: the system row is deleted with no log and no notice. The number-filter branch passes
     * the filter's resource id because that is what stored logs hold as their number. For example,
     * a moved "hi" seen again in the provider is deleted instead of being stored twice.
     */
    protected boolean shoudStopForHandcent(String number ,SpcSMSLog sms,SmsItem smsitem)
    {
    	 SpcLog recentLog=SpcDBHelper.getLatestSMSByPhone(number);
         if(recentLog!=null&&sms.getContent().equals(recentLog.getContent()))
         {
        	 LoggerFactory.logger.error(getClass(), "FOR HANDCENT _Id:"+sms.getContent());
        	 deleteOneSmsOnly( smsitem.smsId, smsitem.threadID); 
 			return true;
         }
         return false;
    }
	public void onChange(boolean selfChange) {
		LoggerFactory.logger.info(SmsContentObserver.class, "sms change detected this:"+this);
        boolean enableSpc= DefaultPreferenceUtil.getBoolean(_ctx, "spc",true);
        if(enableSpc)
        {
        	// No row id is remembered here. Each change re-reads whatever message is newest, and
        	// repeats are caught only by shoudStopForHandcent.
        	SmsItem smsitem=getFirstSms();
        	if(smsitem==null)
        	{
        		return;
        	}
         	 SpcSMSLog sms= new SpcSMSLog(smsitem.address,smsitem.date, smsitem.body, 0l, true, smsitem.threadID,smsitem.smsId);
         	 boolean isdraft=false;
	    	// Inbox rows are marked unread whatever their read column says; the actual read flag
	    	// is checked again at the end. Sent rows become outgoing, and failed rows are marked
	    	// not sent. Queued rows, outbox rows and any other type return without filtering.
	    	switch(smsitem.type)
	         {
	    	 case MESSAGE_TYPE_INBOX:
				sms.setAsUnRead();
	    		 break;
	         case  MESSAGE_TYPE_SENT :
				sms.setAsOutgoing();
	         break;
             case  MESSAGE_TYPE_DRAFT:
  				isdraft=true;
              break;   
	         case MESSAGE_TYPE_FAILED:
				sms.setAsSendNotSuccess();
	        break;
             case MESSAGE_TYPE_QUEUED:
  				sms.setAsSendNotSuccess();
             return;
	         default:
	        	 return;
	         }
	    	FilterManager filterManager=FilterManager.INSTANSE;
			Filter unknow=filterManager.getUnkownSource();
	        String phoneNumber=sms.getPhoneNumber();
	    	Filter filter = filterManager.getFilterByPhoneNumber(phoneNumber);
	        if(filter!=null)//hit the number filter
	        {
				// A draft under a filter with the clear action is deleted with no log and no
				// notice. Drafts under other filters continue as normal messages.
				if(isdraft  &&filter.isAction(Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG))
				{
                    deleteOneSmsOnly( smsitem.smsId, smsitem.threadID);
					return;
				}
	
				if(shoudStopForHandcent(filter.getResourceId(), sms, smsitem))
				{
					return;
				}
	            //conversation number sourceID is contact ID
	            sms.setResourceType(Filter.RESOURCE_TYPE_CELLPHONE_NUMBER);
	            sms.setPhoneNumber(filter.getResourceId());
	        	action(filter, sms);
	        	// Handling stops here unless the message is incoming and the filter neither moves
	        	// nor clears it. Only such messages fall through to the indicator update below.
	        	if(!sms.isIncoming()||filter.isAction(Filter.ACTION_TYPE_SMS_MOVE)||filter.isAction(Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG))
	        	{
	        		return;
	        	}
	        }
	        else if(unknow!=null&&AndroidUtil.isNotLocalContact(_contentResolver, phoneNumber))
	        {
				if(isdraft&&unknow.isAction(Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG))
				{
                    deleteOneSmsOnly( smsitem.smsId, smsitem.threadID);
					return;
				}
	
				if(shoudStopForHandcent(sms.getPhoneNumber(), sms, smsitem))
				{
					 return;
				}
	            sms.setResourceType(Filter.RESOURCE_TYPE_UNKOWN_SOURCE);
	             action(unknow, sms);
	             if (!sms.isIncoming()||unknow.isAction(Filter.ACTION_TYPE_SMS_MOVE)||unknow.isAction(Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG)) {
	                 return;
	             }
	        }
	        else if(filterManager.getNumberContains()!=null
	    				&& filterManager.getNumberContains().isRexStartWith(phoneNumber))
	    	{
	            LoggerFactory.logger.info(SmsContentObserver.class, "start with");
				if(isdraft&&filterManager.getNumberContains().isAction(Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG))
				{
                    deleteOneSmsOnly( smsitem.smsId, smsitem.threadID);
					return;
				}
	
				if(shoudStopForHandcent(sms.getPhoneNumber(), sms, smsitem))
				{
					return;
				}
	            sms.setResourceType(Filter.RESOURCE_TYPE_NUMBER_CONTAINS);
	            action(filterManager.getNumberContains(), sms);
	            if (!sms.isIncoming()||filterManager.getNumberContains().isAction(Filter.ACTION_TYPE_SMS_MOVE)
                        ||filterManager.getNumberContains().isAction(Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG)) {
	                return;
	            }
	    	}
	        else if(filterManager.getSMSKeywords()!=null
	                && filterManager.getSMSKeywords().isRexContains(sms.getContent().toLowerCase()))
	        {
	            LoggerFactory.logger.info(SmsContentObserver.class, "sms keywords contains");
				if(isdraft&&filterManager.getSMSKeywords().isAction(Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG))
				{
                    deleteOneSmsOnly( smsitem.smsId, smsitem.threadID);
					return;
				}
	
				if(shoudStopForHandcent(sms.getPhoneNumber(), sms, smsitem))
				{
					return;
				}
	            sms.setResourceType(Filter.RESOURCE_TYPE_SMS_KEYWORDS);
	            action(filterManager.getSMSKeywords(), sms);
	            if (!sms.isIncoming()||filterManager.getSMSKeywords().isAction(Filter.ACTION_TYPE_SMS_MOVE)||
                        filterManager.getSMSKeywords().isAction(Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG)) {
	                return;
	            }
	        }

			//notify for a new incoming message that is not read yet
			if(sms.isIncoming()&&!smsitem.isRead)
			{
                MessagingNotification.updateNewMessageIndicator(_ctx,true);
			}
        }
	}
}
