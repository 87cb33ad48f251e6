/*
 * Draws the multimedia-message part of a conversation row and acts as the slide view for a
 * thumbnail presenter. draw picks a branch from the download status. An undownloaded message shows
 * a download button plus size and expiry from its notification; a downloading one shows only the
 * downloading label. A downloaded one loads the body, hands this object to a presenter and sets
 * text, click handlers and the playback button. setImage, setVideo and setAudio use the image view
 * stored by that last branch, so they depend on it having run for the row. Most interface methods
 * here do nothing.
 */
package com.galmera.spc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.mms.MmsException;
import com.galmera.logger.LoggerFactory;
import com.galmera.mms.model.SlideModel;
import com.galmera.mms.model.SlideshowModel;
import com.galmera.mms.model.TextModel;
import com.galmera.spc.R;
import com.galmera.spc.db.SpcLog;
import com.galmera.spc.db.SpcSMSLog;
import com.galmera.spc.mms.pdu.MultimediaMessagePdu;
import com.galmera.spc.mms.pdu.NotificationInd;
import com.galmera.spc.mms.pdu.SpcPduPersister;
import com.galmera.spc.mms.transaction.TransactionService;
import com.galmera.spc.mms.ui.Presenter;
import com.galmera.spc.mms.ui.SlideViewInterface;
import com.galmera.spc.util.MessageUtils;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.DateUtil;
import com.galmera.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class MmsDrawer implements SlideViewInterface
{
	/**
	 * Overwritten by each downloaded row drawn; the presenter callbacks and click wiring act on
	 * whichever row set it last.
	 */
	private ImageView _imageView;
	private ImageButton _slideShowButton;
	/**
	 * Kept from draw so the callbacks can reach resources when decoding placeholder thumbnails.
	 */
	private Context _ctx;
	
	public void draw(final Context ctx, ConversationSmsLogRowViews view, final SpcSMSLog smsLog)
	{
		_ctx = ctx;
		//draw content
		int status = smsLog.getMMSDownloadStatus();
		// A status other than the three handled leaves the row's views as they were.
		switch(status)
		{
		// handle downloaded mms
		case SpcLog.MMS_STAUS_DOWNLOADED:
			handleDownloaded(ctx, view, smsLog);			
			break;
		// downloading
		case SpcLog.MMS_STAUS_DOWNLOADING:
			handleDownloading(view);
			break;
		// not downloaded yet
		case SpcLog.MMS_STAUS_UNDOWNLOAD:
			handleUndownload(ctx, view, smsLog);
			break;
		}
	}
	
	private void handleUndownload(final Context ctx, ConversationSmsLogRowViews view, final SpcSMSLog smsLog)
	{
		// show download controls
		view.mmsDownloadControls.setVisibility(View.VISIBLE);
		view.mmsView.setVisibility(View.GONE);
		//set download button action
		final Button downloadButton = (Button)view.mmsDownloadControls.findViewById(R.id.download_button);
		final TextView downloadingLable = (TextView)view.mmsDownloadControls.findViewById(R.id.downloading_label);
		// Both controls are reset here so the row starts with the button shown, whatever state its
		// views were left in.
		downloadingLable.setVisibility(View.INVISIBLE);
		downloadButton.setVisibility(View.VISIBLE);
		
		downloadButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View button)
			{
				//hide the button and show the downloading label
				downloadButton.setVisibility(View.GONE);
				downloadingLable.setVisibility(View.VISIBLE);
				// Passes the PDU id and a type extra of 1 to the transaction service; the row
				// switches to the downloading look at once, before the service does anything.
				Intent svc = new Intent(ctx, TransactionService.class);				
		        svc.putExtra("id", smsLog.getPduID());
		        svc.putExtra("type", 1);
		        ctx.startService(svc);
			}
		});		
		
		//bind message and time
		SpcPduPersister p = SpcPduPersister.getSpcPduPersister(ctx);
		try
		{
			// For an undownloaded message the stored PDU is cast to a notification, which supplies
			// size and expiry; a load failure is logged and leaves the text unset.
			NotificationInd notifInd = (NotificationInd)p.load(smsLog.getPduID());
			bindMessageContent(ctx, view, notifInd);
		}
		catch(MmsException e)
		{
			LoggerFactory.logger.error(MmsDrawer.class, e);			
		}
	}
	
	private void bindMessageContent(Context ctx, ConversationSmsLogRowViews views, NotificationInd notifInd)
	{
		StringBuilder builder = new StringBuilder();
		//set message size
		builder.append(getMessageSize(ctx,notifInd.getMessageSize())).append("\n");
		//set time
		builder.append(getTimestampString(ctx, notifInd.getExpiry()));
		views.messageView.setText(builder.toString());
	}
	
	private String getMessageSize(Context ctx, long size)
	{
		String result = ctx.getString(R.string.message_size);
		// Rounds the byte size up to whole kilobytes: 1 gives 1, 1024 gives 1, 1025 gives 2, and 0
		// gives 0.
		result += ": " + String.valueOf((size+1023)/1024) + ctx.getString(R.string.kb);
		return result;
	}
	
	private String getTimestampString(Context ctx, long expiry)
	{
		String timestamp = ctx.getString(R.string.expires);
		// Expiry is multiplied by 1000, so it is treated as seconds and passed on as milliseconds.
		timestamp += ": " + DateUtil.formatTimeStampString(ctx, expiry*1000);
		return timestamp;
	}
	
	private void handleDownloading(ConversationSmsLogRowViews view)
	{
		//show download contrals
		view.mmsDownloadControls.setVisibility(View.VISIBLE);
		view.mmsView.setVisibility(View.GONE);
		final Button downloadButton = (Button)view.mmsDownloadControls.findViewById(R.id.download_button);
		final TextView downloadingLable = (TextView)view.mmsDownloadControls.findViewById(R.id.downloading_label);
		downloadButton.setVisibility(View.GONE);
		downloadingLable.setVisibility(View.VISIBLE);
	}
	
	private void handleDownloaded(final Context ctx, ConversationSmsLogRowViews views, final SpcSMSLog smsLog)
	{
		// show mms view
		views.mmsDownloadControls.setVisibility(View.GONE);
		views.mmsView.setVisibility(View.VISIBLE);
		//get image view resource
		_imageView = (ImageView)views.mmsView.findViewById(R.id.image_view);
		_slideShowButton = (ImageButton)views.mmsView.findViewById(R.id.play_slideshow_button);
		try
		{
			SpcPduPersister p = SpcPduPersister.getSpcPduPersister(ctx);			
			
			MultimediaMessagePdu msg = (MultimediaMessagePdu)p.load(smsLog.getPduID());
			// Loading the PDU or building the slideshow can throw MmsException, which is logged
			// and leaves the text and buttons of this row unset.
			SlideshowModel slideshow = SlideshowModel.createFromPduBody(ctx, msg.getBody());
			
			Presenter presenter = new MmsThumbnailPresenter(ctx, this, slideshow);
			presenter.present();
			
			//bind text
			setTitleContent(ctx, msg,  slideshow,  views);
			
			//bind picture
			int attachmentType = MessageUtils.getAttachmentType(slideshow);
			if (attachmentType != 0)
			{				
				// Types 1 and 2 make the image clickable, types 2 to 4 show the playback button,
				// so type 2 gets both.
				setOnClickListener(ctx, attachmentType, slideshow, smsLog);
				drawPlaybackButton(ctx, attachmentType, slideshow, smsLog);
			}
			else
			{
				// there is no attachment, hide MMSview
				hideMmsViewIfNeeded(views);
			}
		}
		catch(MmsException e)
		{
			LoggerFactory.logger.error(MmsDrawer.class, e);		
		}		
	}
	
	private void setTitleContent(Context ctx, MultimediaMessagePdu msg, SlideshowModel slideshow, ConversationSmsLogRowViews views)
	{
		// message count line for the free version
		String mmsCount = SpcUtil.getMMScountFreeVerion(ctx);
		//bind subject
		String subject = "";
		if(msg.getSubject() != null)
		{
			subject = msg.getSubject().getString();
		}
		//bind text of slide		
		String bodyText = "";
		// Only the first slide's text is shown.
		SlideModel slide = slideshow.get(0);
		if(slide != null && slide.hasText())
		{
			TextModel tm = slide.getText();
			bodyText = tm.getText();			
		}
		
		String messageContent;
		if(StringUtil.isNotEmpty(subject))
		{
			// With subject "Hi" and body "See you" the text is the count line, a newline, then
			// "<Hi> - See you".
			messageContent = mmsCount + "\n" + "<" + subject + ">" + " - " +bodyText;
		}
		else
		{
			messageContent = mmsCount + "\n" +bodyText;
		}
		
		views.messageView.setText(messageContent);		
	}
	
	// set on click listener here
	private void setOnClickListener(final Context ctx, final int attachmentType, SlideshowModel slideshow, final SpcSMSLog smsLog)
	{
		switch(attachmentType)
		{
		case 1:
		case 2:
			
			// The click opens the attachment viewer for this row's PDU id, captured as a final
			// when the row is drawn.
			_imageView.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					MessageUtils.viewMmsMessageAttachment(ctx, smsLog.getPduID());					
				}
			});
			
			// show context menu on long click
			_imageView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// Returns whether a context menu was shown, so the long click counts as
					// handled only then.
					return v.showContextMenu();
				}
			});
			break;
		default:
			// Clearing the click listener stops a reused image view from opening an earlier row's
			// attachment.
			_imageView.setOnClickListener(null);			
			break;
		}		
	}
	
	private void drawPlaybackButton(final Context ctx,final int attachmentType, SlideshowModel slideshow, final SpcSMSLog smsLog)
	{
		// Draw the proper attachment icon.
		switch (attachmentType)
		{
		case 2:
		case 3:
		case 4:		
			_slideShowButton.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View arg0)
				{
					// The inner switch repeats the outer cases, so every type that reaches here
					// opens the attachment viewer.
					switch(attachmentType)
					{
						case 2:
						case 3:
						case 4:
							MessageUtils.viewMmsMessageAttachment(ctx, smsLog.getPduID());					
							break;
					}
				}
			});
			_slideShowButton.setVisibility(View.VISIBLE);
			break;
		default:
			// Hidden for type 1 and for any type outside 2 to 4.
			_slideShowButton.setVisibility(View.GONE);
			break;
		}
	}
	
	private void hideMmsViewIfNeeded(ConversationSmsLogRowViews view)
	{
		if (view.mmsView != null)
		{
			view.mmsView.setVisibility(View.GONE);
		}
	}

	@Override
	public void pauseAudio()
	{
	}

	@Override
	public void pauseVideo()
	{
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void seekAudio(int seekTo)
	{
	}

	@Override
	public void seekVideo(int seekTo)
	{
	}

	@Override
	public void setAudio(Uri audio, String name, Map<String, ?> extras)
	{
		// An audio slide has no picture, so the image view is hidden.
		_imageView.setVisibility(View.GONE);		
	}

	@Override
	public void setImage(String name, Bitmap bitmap)
	{
		Bitmap resultBitmap = bitmap;
		if (bitmap == null)
		{
			// A null bitmap is replaced by the missing-picture drawable, so the row still shows a
			// placeholder.
			resultBitmap = BitmapFactory.decodeResource(_ctx.getResources(), 
					 R.drawable.ic_missing_thumbnail_picture);
		}
		_imageView.setImageBitmap(resultBitmap);
		_imageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setImageRegionFit(String fit)
	{
	}

	@Override
	public void setImageVisibility(boolean visible)
	{
	}

	@Override
	public void setText(String name, String text)
	{
	}

	@Override
	public void setTextVisibility(boolean visible)
	{
	}

	@Override
	public void setVideo(String name, Uri video)
	{		
		// The thumbnail is read from the file at the URI's path; a null result falls back to the
		// missing-video drawable.
		Bitmap bitmap = createVideoThumbnail(_ctx, video);
		if(bitmap == null)
		{
			bitmap = BitmapFactory.decodeResource(_ctx.getResources(), 
					 R.drawable.ic_missing_thumbnail_video);
		}
		_imageView.setImageBitmap(bitmap);
		_imageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setVideoVisibility(boolean visible)
	{
	}

	@Override
	public void startAudio()
	{
	}

	@Override
	public void startVideo()
	{
	}

	@Override
	public void stopAudio()
	{
	}

	@Override
	public void stopVideo()
	{
	}

	@Override
	public int getHeight()
	{
		// Width and height are reported as 0; this view gives its callers no size.
		return 0;
	}

	@Override
	public int getWidth()
	{
		return 0;
	}

	@Override
	public void setVisibility(boolean visible)
	{
	}
	
	public static Bitmap createVideoThumbnail(Context context, Uri uri)
	{
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		
		try
		{
			// Only the URI's path is used, so it must name a readable local file; otherwise
			// FileNotFoundException is logged and null returned.
			File file = new File(uri.getPath());
			try (FileInputStream fis = new FileInputStream(file))
			{
				retriever.setDataSource(fis.getFD());
				// The stream stays open while the frame is read and is closed by
				// try-with-resources afterwards.
				bitmap = retriever.getFrameAtTime();
			}

		}
		catch(RuntimeException e)
		{
			// Runtime errors from setting the source or reading a frame are logged and give a null
			// bitmap, which setVideo replaces with a placeholder.
			LoggerFactory.logger.error(MmsDrawer.class, e);			
		}
		catch(FileNotFoundException e)
		{
			LoggerFactory.logger.error(MmsDrawer.class, e);	
			e.printStackTrace();
		}
		catch(IOException e)
		{
			LoggerFactory.logger.error(MmsDrawer.class, e);			
		}
		finally
		{
			// release runs on every path. Its own exception is logged so the bitmap, if
			// any, is still returned.
			try
			{
				retriever.release();
				
			}catch(RuntimeException | IOException ex){
				LoggerFactory.logger.error(MmsDrawer.class, ex);				
			}
		}
		return bitmap;
	}
}
