/*
 * Holds the app's shared runtime state in static fields and sets it up once. init(Context)
 * prepares the database helper, logger, contact map and filter cache, starts SpcService, and
 * creates the notification and auto-reply managers. The notification and auto-reply methods pass
 * their calls on to those managers, so they depend on init(Context) having run first. A
 * ConversationSmsLog screen, registered separately, is told when SMS data changes.
 */
package com.galmera.spc.data;

import android.content.Context;
import android.content.Intent;

import com.galmera.logger.AndroidLogger;
import com.galmera.logger.LoggerFactory;
import com.galmera.spc.bg.SpcService;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.ui.ConversationSmsLog;
import com.galmera.spc.util.AutoReplyManager;
import com.galmera.spc.util.NotifierManager;
import com.galmera.util.preference.DefaultPreferenceUtil;

public class GlobalSession {
	public static boolean _isInit = false;
	
	/**
	 * Volatile so that a screen registered on one thread is seen by notifySmsDataChange on
	 * another; null means there is no screen to notify.
	 */
	public static volatile ConversationSmsLog _smsLogActivtiy = null;
	private static NotifierManager  _notiMgr = null;
	private static AutoReplyManager _autoReplyManager = null;
	
	
	/**
	 * Synchronized so two concurrent first calls cannot both run the setup; any later call only
	 * logs. The database helper is set up before FilterManager.init reads filter rows through it.
	 */
	public static synchronized void init(Context context)
	{
		if (_isInit == false)
		{
			initDataBase(context);
			initLogger();
			SpcContactManager.INSTANSE.initPeopleMap();
			FilterManager.INSTANSE.init();
			
			context.startService(new Intent(context,SpcService.class));
			
			_isInit = true;
			if (_notiMgr == null)
			{
				_notiMgr = new NotifierManager(context);
			}
			if (_autoReplyManager == null)
			{
				_autoReplyManager = new AutoReplyManager(context);
			}
			LoggerFactory.logger.info(GlobalSession.class, "GlobalSession init finish");
		}
		else
		{
			LoggerFactory.logger.info(GlobalSession.class, "finished before");
		}
	}
	
	public static void init(ConversationSmsLog smsLogActivtiy)
	{
		_smsLogActivtiy = smsLogActivtiy;
	}
	
	public static void notifySmsDataChange()
	{
		if (_smsLogActivtiy != null)
		{
			_smsLogActivtiy.notifySmsDataChange();
		}
	}
	
	private static void initLogger()
	{
		LoggerFactory.setLogger(new AndroidLogger());
	}
	
	private static void initDataBase(Context context)
	{
		SpcDBHelper.init(context);
	}
	
	public static void cancelBlackListNoti()
	{
		if (_notiMgr != null)
		{
			_notiMgr.clearBlackListNoti();
		}
	}
	
	
	public static void cancelPrivateConversationNoti()
	{
		if (_notiMgr != null)
		{
			_notiMgr.clearPrivateConversationNoti();
		}
	}
	
	public static void addBlackListNoti(Context ctx)
	{
		// Reads the "noti_bl" preference, which counts as false when unset, to choose between the
		// two notifier calls; addPrivateConversationNoti does the same with "noti_pc".
		boolean enableBlNoti = DefaultPreferenceUtil.getBoolean(ctx, "noti_bl", false);
		if (enableBlNoti)
		{
			_notiMgr.addBlackListNoti();
		}else
		{
			_notiMgr.blackListNoti();
		}
	}
	public static void addPrivateConversationNoti(Context ctx,String number)
	{
		boolean enablePcNoti = DefaultPreferenceUtil.getBoolean(ctx, "noti_pc", false);
		if (enablePcNoti)
		{
			_notiMgr.addPrivateConversationNoti(number);
		}
		else
		{
			_notiMgr.privateConversationNoti();
		}
	}
	
	public static void addFullVersionNoti(String content)
	{
		_notiMgr.addFullVersionNoti(content);
	}
	
	public static void cancelFullVersionNoti()
	{
		if (_notiMgr != null)
		{
			_notiMgr.clearFullVerionNoti();
		}
	}
	
	public static void addCommonSmsNoti(String sender,String content)
	{
		_notiMgr.addCommonNoti(sender,content);
	}
	
	public static void cancelCommonSmsNoti()
	{
		if (_notiMgr!= null)
		{
			_notiMgr.clearCommonNoti();
		}
	}
	
	public static void autoReply(String address)
	{
		_autoReplyManager.reply(address);
	}
}
