/*
 * Shows drawable resource ids as image cells, one per id. getView builds a fit-centred image view
 * with 50 by 50 pixel layout params only when no recycled view is given, otherwise reuses that
 * view, then sets the image for the position.
 */
package com.galmera.spc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class IconSelectorAdapter extends BaseAdapter
{
	int[] _resIds = null;
	Context _ctx;
	
	public IconSelectorAdapter(int[] resIds, Context ctx)
	{
		_resIds = resIds;
		_ctx = ctx;
	}

	@Override
	public int getCount()
	{
		return _resIds.length;
	}

	@Override
	public Object getItem(int position)
	{
		return _resIds[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView i;
		if(convertView == null)
		{
			i = new ImageView(_ctx);
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);		
			i.setLayoutParams(new AbsListView.LayoutParams(50, 50));
		}
		else
		{
			i = (ImageView)convertView;
		}
		i.setImageResource(_resIds[position]);
		
		return i;
	}
}
