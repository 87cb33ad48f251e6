/*
 * Decides, while a call is ringing, whether to hang it up. onCallStateChanged acts only on the
 * ringing state and passes the number to processIncomingCall; other states are only logged.
 * processIncomingCall normalizes the number and checks the "spc" preference. It then picks the
 * first matching filter in this order: exact number, unknown source for numbers that are not local
 * contacts, number starts-with. If that filter carries the reject action, rejectCall ends the
 * call.
 */
package com.galmera.spc.bg;

import android.content.Context;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.util.AndroidUtil;
import com.galmera.util.SuperUtil;
import com.galmera.util.preference.DefaultPreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CallStateListener extends PhoneStateListener {
	Context _context;
	final TelecomManager _telephony;
	Timer _timer;
	public CallStateListener(Context context) {
		_context=context;
		// Context.TELECOM_SERVICE, the same service CallContentObserver uses.
		_telephony = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
	}
	
    /**
     * The "hangup_mode" preference defaults to 0. With mode 1, the call is answered first and
     * ended 800 ms later on a one-shot Timer thread. Any other value ends it at once. Exceptions
     * from TelecomManager, such as a SecurityException, are caught and printed, and "phone is
     * endCall" is logged whether or not the call ended.
     */
    private void rejectCall()
    {
    	 try {
             int hangUpMode= DefaultPreferenceUtil.getInt(_context,"hangup_mode",0);
             if( hangUpMode==1)
             {
            	 LoggerFactory.logger.info(CallStateListener.class, "pick up before end call");
            	 _telephony.acceptRingingCall();
            	 final Timer timer=_timer=new Timer();
    	         timer.schedule(new TimerTask() {
    	           public void run() {
    	               try {
    	                   _telephony.endCall();
    	               } catch (Exception e) {
    	                   e.printStackTrace();
    	               }
    	               // Cancelling stops this task's own Timer thread once its single task has run.
    	               timer.cancel();
    	           } 
    	         }, 800);
             }
             else
             {
            	 _telephony.endCall();
             }
            
         } catch (Exception e) {
             e.printStackTrace();
             LoggerFactory.logger.info(CallStateListener.class, "phone is expcetion");
         }
    	LoggerFactory.logger.info(CallStateListener.class, "phone is endCall");
    }
	/**
	 * Only the reject flag is checked here; other actions on the filter have no effect while the
	 * phone rings.
	 */
	private void action(Filter filter,String number)
	{
		if(filter.isAction(Filter.ACTION_TYPE_CALL_REJECT))
		{
			rejectCall();
		}
	}
    /**
     * process the incoming call to decide the action
     * @param incomingNumber
     */
    public void processIncomingCall(String incomingNumber){
	// Normalizing first means filters match the same number form that CallContentObserver uses.
	incomingNumber= SuperUtil.processCellphone(incomingNumber);
	LoggerFactory.logger.info(CallStateListener.class, "process incoming call for " + incomingNumber);
	boolean enableSpc = DefaultPreferenceUtil.getBoolean(_context, "spc",true);
	if(enableSpc)
        {
		FilterManager filterManager=FilterManager.INSTANSE;
		Filter unknow=filterManager.getUnkownSource();
		Filter filter = filterManager.getFilterByPhoneNumber(incomingNumber);
		if(filter!=null)//hit the number filter
		{
            LoggerFactory.logger.info(CallStateListener.class,"number based filter");
			action(filter, incomingNumber);
		}
		else if(unknow!=null&& AndroidUtil.isLocalContact(_context, incomingNumber)==false)//hit the unknow filter
		{
            LoggerFactory.logger.info(CallStateListener.class, "unknow source");
            action(unknow, incomingNumber);
		}
		else if(filterManager.getNumberContains()!=null
				&& filterManager.getNumberContains().isRexStartWith(incomingNumber))
		{
            LoggerFactory.logger.info(CallStateListener.class, "start with");
            action(filterManager.getNumberContains(), incomingNumber);
		}
		
		
        } 
    }
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		 switch (state) {
         case TelephonyManager.CALL_STATE_IDLE:
    		
        	 LoggerFactory.logger.info(CallStateListener.class, "phone is idle");
         break;
         case  TelephonyManager.CALL_STATE_OFFHOOK:
             LoggerFactory.logger.info(CallStateListener.class, "phone is off hook");
             
         break;
         case TelephonyManager.CALL_STATE_RINGING:
        	 LoggerFactory.logger.info(CallStateListener.class, "phone is ringing");
            processIncomingCall(incomingNumber);
        break;
         default:
        	 LoggerFactory.logger.info(CallStateListener.class, "The state is "+state);

             break;
         }
	}

}
