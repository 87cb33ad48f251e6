package com.galmera.spc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmera.spc.R;

/**
 * The three things Backup can save or restore. Backup.onItemClick reads the rows by position: 0
 * messages, 1 contacts, 2 settings.
 */
public class BackupListAdapter extends BaseAdapter
{
	int[] _iconRes = null;
	int[] _nameRes = null;
	private Context _ctx;

	public BackupListAdapter(Context ctx)
	{
		_ctx = ctx;
		// Index i in both arrays describes the same row.
		_iconRes = new int[]{
				R.drawable.import_sms,
				R.drawable.import_contacts,
				R.drawable.settings};
		_nameRes = new int[]{
				R.string.spc_messages,
				R.string.spc_contacts,
				R.string.spc_settings};
	}

	@Override
	public int getCount()
	{
		return _nameRes.length;
	}

	@Override
	public Object getItem(int position)
	{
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
		View view = ((LayoutInflater)_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.backup_options_row, parent, false);

		TextView title = (TextView)view.findViewById(R.id.title);
		title.setText(_nameRes[position]);
		ImageView image = (ImageView)view.findViewById(R.id.icon);
		image.setImageResource(_iconRes[position]);

		return view;
	}
}
