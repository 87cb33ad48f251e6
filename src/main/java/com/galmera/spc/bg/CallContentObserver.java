/*
 * Watches the system call log and runs the app's call filters on each newly logged call. On every
 * onChange, when the "spc" preference is on (default true), it reads only the newest row, skips it
 * unless its _ID is above _handledId, and wraps it in an SpcCallLog. processCall applies at most
 * one filter, tried in this order: the exact-number filter, the unknown-source filter for numbers
 * that are not local contacts, and the number-starts-with filter. action then runs that filter's
 * clear-system-log step (delete the row, raise notices) and its move step (store the call in the
 * app's own log).
 */
package com.galmera.spc.bg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.CallLog;
import android.telecom.TelecomManager;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.data.GlobalSession;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcCallLog;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.util.AndroidUtil;
import com.galmera.util.SuperUtil;
import com.galmera.util.preference.DefaultPreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CallContentObserver extends ContentObserver {
	private ContentResolver _contentResolver=null;
	private SpcService _ctx=null;
    final  TelecomManager _telephony;
    Timer _timer;
    // _ID of the newest row already examined; older rows and repeats are not handled again.
    private int _handledId=-1;
    public CallContentObserver(ContentResolver aContentResolver,SpcService ctx) {
		// No Handler is passed, so onChange is called directly on the thread that delivers the
		// change instead of being posted to a Looper.
		super(null);
		// notifyForDescendants is true, so changes on single-row URIs under the call-log URI also
		// trigger onChange.
		aContentResolver.registerContentObserver(
				CallLog.Calls.CONTENT_URI,
				true, this);
		LoggerFactory.logger.info(CallContentObserver.class, "register Call ContentObserver");

		_contentResolver=aContentResolver;
		_ctx=ctx;
        _telephony = (TelecomManager) ctx.getSystemService(Context.TELECOM_SERVICE);

	}
    /**
     * Cancels the missed-call notification now and again 800 ms later on a one-shot Timer, so a
     * notification posted after the first cancel is also removed. Exceptions, such as a
     * SecurityException from TelecomManager, are caught and printed, and the closing log line is
     * written either way.
     */
    private void clearMissCall()
    {
        try {
            _telephony.cancelMissedCallsNotification();
            final Timer timer = _timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        _telephony.cancelMissedCallsNotification();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timer.cancel();
                }
            }, 800);
        } catch (Exception e) {
            e.printStackTrace();
            LoggerFactory.logger.info(CallContentObserver.class, "phone is exception in clear miss call");
        }
        LoggerFactory.logger.info(CallContentObserver.class, "phone is clear miss call");
    }

    /**
     * The two action flags are checked separately, so one filter can both clear and move. Clearing
     * runs first; the move works from the SpcCallLog object, not from the deleted row. Notices go
     * only to incoming or not-answered calls. Label id 2 adds addBlackListNoti, plus autoReply
     * when "auto_reply" (default false) is on. Any other label adds addPrivateConversationNoti,
     * and only for a not-answered call. For example, a missed call under label 5 gets the
     * missed-call notice cleared, its row deleted and the private notice added.
     */
    private void action(Filter filter,SpcCallLog calllog,int logid)
    {
        if(filter.isAction(Filter.ACTION_TYPE_CALL_CLEAR_SYSTEM_LOG))
        {
            if(calllog.isNotAnswered())
            {
                clearMissCall();
            }
            LoggerFactory.logger.info(CallContentObserver.class, "clear call log");
            // The delete fires onChange again. If the row now on top has a lower _ID, it is
            // skipped: after deleting row 57, row 56 fails the check 56 > 57.
            _contentResolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{"" + logid});
            if(calllog.isIncoming()||calllog.isNotAnswered())
            {
                if(filter.getLableId()==2L)
                {
                    GlobalSession.addBlackListNoti(_ctx);
                }
                boolean isAutoReply= DefaultPreferenceUtil.getBoolean(_ctx, "auto_reply",false);
                if (isAutoReply&&filter.getLableId()==2L)
                {
                    GlobalSession.autoReply(calllog.getPhoneNumber());
                }
                if(filter.getLableId()!=2L&&calllog.isNotAnswered())
                {
                    GlobalSession.addPrivateConversationNoti(_ctx, filter.getResourceId());
                }
            }
        }
        if(filter.isAction(Filter.ACTION_TYPE_CALL_MOVE))
        {
            // The label is set before addSpcLog so that the stored entry carries it.
            calllog.setLabelID(filter.getLableId());
            SpcDBHelper.addSpcLog(calllog);
            // Only for a number-filter match is getPhoneNumber the filter's resource id, which
            // processCall put there. In that case a not-answered call flags that entry as having a
            // new call.
            if(calllog.getResourceType()== Filter.RESOURCE_TYPE_CELLPHONE_NUMBER)
            {
                if(calllog.isNotAnswered())
                {
                    SpcDBHelper.contactHasNewCall(calllog.getPhoneNumber());
                }
            }
        }
    }
	/**
	 * process the call log to decide the action
	 * @param calllog
	 */
	public void processCall(SpcCallLog calllog,int logid)
	{
		// The branches below are tried in order, and the first match wins. A call that matches
		// none is left untouched. Each branch sets the resource type before action, which reads
		// it.
		LoggerFactory.logger.info(CallContentObserver.class, "process call for "+calllog.getPhoneNumber());
		FilterManager filterManager=FilterManager.INSTANSE;
		Filter unknow=filterManager.getUnkownSource();
		Filter filter = filterManager.getFilterByPhoneNumber(calllog.getPhoneNumber());
		if(filter!=null)//hit the number filter
		{
            LoggerFactory.logger.info(CallContentObserver.class,"number based filter");
		    //conversation number sourceID is contact ID
            calllog.setResourceType(Filter.RESOURCE_TYPE_CELLPHONE_NUMBER);
            // From here on the log holds the filter's resource id in place of the call's number.
            // That id is what addSpcLog stores and what contactHasNewCall receives.
            calllog.setPhoneNumber(filter.getResourceId());

			action(filter, calllog, logid);
		}
		else if(unknow!=null&& AndroidUtil.isNotLocalContact(_contentResolver, calllog.getPhoneNumber()))//hit the unknow filter
		{
            LoggerFactory.logger.info(CallContentObserver.class, "unknow source");
            calllog.setResourceType(Filter.RESOURCE_TYPE_UNKOWN_SOURCE);
			action(unknow, calllog, logid);

		}
		else if(filterManager.getNumberContains()!=null
				&& filterManager.getNumberContains().isRexStartWith(calllog.getPhoneNumber()))
		{
            LoggerFactory.logger.info(CallContentObserver.class, "start with");
            calllog.setResourceType(Filter.RESOURCE_TYPE_NUMBER_CONTAINS);
            action(filterManager.getNumberContains(), calllog, logid);
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		LoggerFactory.logger.info(CallContentObserver.class, "call log change detected");
        boolean enableSpc= DefaultPreferenceUtil.getBoolean(_ctx, "spc",true);
        if(enableSpc)
        {
        	Cursor c=null;
            try{
            	// DEFAULT_SORT_ORDER lists newest first, so moveToFirst reaches the latest call.
            	// Only that row is read per change: with _handledId at 40 and rows 41 and 42
            	// logged before one notice, only 42 is handled.
            	c=_contentResolver.query(CallLog.Calls.CONTENT_URI, new
            			String[]{CallLog.Calls._ID,
            			CallLog.Calls.NUMBER,CallLog.Calls.TYPE,CallLog.Calls.NEW,CallLog.Calls.DATE}, 
                null, null, CallLog.Calls.DEFAULT_SORT_ORDER);  
               if(c!=null){
               	
                   if  (c.moveToFirst()&&c.getInt(c.getColumnIndex(CallLog.Calls._ID))>_handledId) 
                   {
                   	int type= c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
                   	String number= c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
                   	number= SuperUtil.processCellphone(number);
                   	int id=c.getInt(c.getColumnIndex(CallLog.Calls._ID));
                   	// _handledId advances before processCall, so a notice raised by processCall's
                   	// own delete cannot pick up this id again.
                   	_handledId=id;
                   	long date=c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
                    SpcCallLog calllog=new SpcCallLog();
                    calllog.setPhoneNumber(number);
                    calllog.setDateTime(date);
                   	switch(type)
                   	{
                   	case CallLog.Calls.INCOMING_TYPE:
                           LoggerFactory.logger.info(CallContentObserver.class, "incoming type:"+number);
                           calllog.setAsIncoming();
                           processCall(calllog,id);
                           break;
                   	case CallLog.Calls.OUTGOING_TYPE:
                           LoggerFactory.logger.info(CallContentObserver.class, "outcoming type:"+number);
                           calllog.setAsOutComing();
                           processCall(calllog,id);
                           break;
                       case CallLog.Calls.MISSED_TYPE:
                           LoggerFactory.logger.info(CallContentObserver.class, "missed type");
                           if (c.getInt(c.getColumnIndex(CallLog.Calls.NEW)) == 1) {
                               LoggerFactory.logger.info(CallContentObserver.class, "you have a missed call:"+number);
                           }
                           calllog.setAsNotAnswered();
                           processCall(calllog,id);
                           break;
                       // Other call types are ignored, but _handledId has already moved past their
                       // row.
                       default:
                           break;
                   	}

                   }
               }

            }finally{
                  
                if(c!=null){
                       c.close();
                       c=null;  
                   }
            }   
        }
	}
}
