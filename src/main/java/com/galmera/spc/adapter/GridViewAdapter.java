/*
 * Supplies the main menu grid, where each cell shows an icon and a name taken from two parallel
 * resource id arrays, plus status badges. getView inflates a cell only when no recycled view is
 * given and caches its icon and name views in a ViewHolder tag. It fills the cell by position,
 * then calls setStatus. setStatus asks the database helper or the preference manager whether that
 * position needs a new-message or missed-call badge.
 */
package com.galmera.spc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.preference.PreferenceMgr;

public class GridViewAdapter extends BaseAdapter
{
	int[] _iconRes = null;
	int[] _nameRes = null;
	private Activity _activity = null;
	private PreferenceMgr _preferenceMgr = null;
	
	public GridViewAdapter(Activity activity, PreferenceMgr preferenceMgr, 
			int[] iconRes, int[] nameRes)
	{					
		_activity = activity;
		_preferenceMgr = preferenceMgr;		
		_iconRes = iconRes;
		_nameRes = nameRes;
	}
	
	@Override
	public int getCount()
	{		
		// The count comes from the icon array, so the name array must be at least as long or
		// getItem and getView fail for the last positions.
		return _iconRes.length;
	}

	@Override
	public Object getItem(int position)
	{		
		// Returns the name's string resource id boxed as an Integer, not the text itself.
		return _nameRes[position];
	}

	@Override
	public long getItemId(int position)
	{		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		//reuse convertView
		ViewHolder holder;
		if(convertView == null)
		{
			convertView = _activity.getLayoutInflater().inflate(R.layout.main_menu_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.menu_icon);
			holder.name = (TextView)convertView.findViewById(R.id.menu_name);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.icon.setImageResource(_iconRes[position]);
		holder.name.setText(_nameRes[position]);
		
		setStatus(position, convertView);
		
		return convertView;
	}
	
	private void setStatus(int position, View convertView)
	{
		// The badges are looked up with findViewById on every call rather than kept in the
		// ViewHolder.
		ImageView newBadge = (ImageView)convertView.findViewById(R.id.is_new);
		ImageView missedCallBadge = (ImageView)convertView.findViewById(R.id.missed_call);
		
		// Badges depend on menu order: position 0 checks new messages and calls, 2 the blacklist,
		// 5 notices. Both start hidden, since a reused view may still show an earlier badge.
		newBadge.setVisibility(View.GONE);
		missedCallBadge.setVisibility(View.GONE);
		switch (position)
		{
		// received message / missed call
		case 0:
			if (SpcDBHelper.isConversationHasNewSMSLog())
			{
				newBadge.setVisibility(View.VISIBLE);
			}
			if (SpcDBHelper.isConversationHasNewCallLog())
			{
				missedCallBadge.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if (SpcDBHelper.isBlackListHasNewSMSLog())
			{
				newBadge.setVisibility(View.VISIBLE);
			}
			break;
		case 5:
			if (_preferenceMgr.getHasNewNotice())
			{
				newBadge.setVisibility(View.VISIBLE);
			}
			break;
		default:
			missedCallBadge.setVisibility(View.GONE);
			newBadge.setVisibility(View.GONE);
		}	
		
		
	}
	
	/**
	 * Holder stored as the cell's tag when it is inflated and read back when the grid hands the
	 * cell in again for reuse.
	 */
	class ViewHolder
	{
		ImageView icon;
		TextView name;
	}
}
