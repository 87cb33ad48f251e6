/*
 * Fills the two resource arrays that InputNumberAdapter draws rows from. Reordering an entry here
 * changes what Backup.onItemClick does at that position.
 */
package com.galmera.spc.adapter;

import android.content.Context;

import com.galmera.spc.R;

/**
 * The three things Backup can save or restore, in InputNumberAdapter's icon-and-title rows.
 * Backup.onItemClick reads the rows by position: 0 messages, 1 contacts, 2 settings.
 */
public class BackupListAdapter extends InputNumberAdapter
{
	public BackupListAdapter(Context ctx)
	{
		super(ctx);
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
}
