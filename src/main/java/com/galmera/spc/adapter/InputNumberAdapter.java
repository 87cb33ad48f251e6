/*
 * Offers four fixed ways to add numbers: batch import, from contacts, from the call log and from
 * messages. Each appears as a row with an icon and a title. The constructor fills two parallel
 * arrays of drawable and string resource ids in the same order, so one position picks both.
 * getView inflates a new row on every call and does not use the recycled view.
 */
package com.galmera.spc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmera.spc.R;

public class InputNumberAdapter extends BaseAdapter
{
	int[] _iconRes = null;
	int[] _nameRes = null;
	private Context _ctx;
	
	public InputNumberAdapter(Context ctx)
	{
		_ctx = ctx;
		
		_iconRes = new int[]{
				R.drawable.import_batch, 
				R.drawable.import_contact,
				R.drawable.import_calllog,
				R.drawable.import_smslog};
		_nameRes = new int[]{
				R.string.batch_import,
				R.string.add_from_contacts,
				R.string.add_from_calllog,
				R.string.add_from_sms};
	}
	
	@Override
	public int getCount()
	{		
		return _nameRes.length;
	}

	@Override
	public Object getItem(int position)
	{		
		// Returns the title's string resource id, boxed; getItemId returns the position itself.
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
		LinearLayout view = (LinearLayout)((LayoutInflater)_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.input_number_row, null);
		
		TextView title = (TextView)view.findViewById(R.id.title);
		title.setText(_nameRes[position]);
		ImageView image = (ImageView)view.findViewById(R.id.icon);
		image.setImageResource(_iconRes[position]);
		
		
		return view;
	}
}
