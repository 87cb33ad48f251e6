package com.galmera.spc.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one message row of ConversationSmsLog, kept as the row's tag. MmsDrawer draws MMS
 * rows into messageView, mmsView (image_view, play_slideshow_button) and mmsDownloadControls
 * (download_button, downloading_label).
 */
public class ConversationSmsLogRowViews
{
	public TextView messageView;
	public View mmsView;
	public View mmsDownloadControls;
	public TextView dateView;
	public ImageView statusView;
	/**
	 * The bubble around message and MMS views; iPhone-style rows only.
	 */
	public View messageWrapper;
	/**
	 * The sender label; android-style rows only.
	 */
	public TextView nameView;
}
