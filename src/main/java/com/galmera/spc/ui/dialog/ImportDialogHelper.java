/*
 * Turns a list of chosen phone numbers into blacklist or private-conversation entries. Each number
 * gets a number-based filter and an SpcContact record, optionally has its SMS imported, and either
 * the source phone contact or just those numbers can be deleted. showBlockTypeDialog first asks
 * whether to block calls, SMS or both, while addToPrivateConversation builds a conversation filter
 * directly. Both hand one Filter and one SpcContact to batchAddFilters, which runs importNumber in
 * a ProgressableTask that sets the calling activity's result to RESULT_OK and finishes it.
 */
package com.galmera.spc.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmera.spc.R;
import com.galmera.spc.SpcConstant;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContact;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.util.MessageDeleteHandler;
import com.galmera.spc.util.SmsUtil;
import com.galmera.util.ContactHelper;
import com.galmera.util.ProgressableRunnable;
import com.galmera.util.ProgressableTask;

import java.util.List;

public class ImportDialogHelper {

	private final Activity _ctx;
	private MessageDeleteHandler _handler;
	/**
	 * Index into _blockTypes, kept across showings of the dialog from this helper; 0 means block
	 * both calls and SMS.
	 */
	private int _blockTypeIndex = 0;

	/**
	 * Set once run's import has covered every number; onCancel reads it to decide whether to
	 * repeat the import without SMS.
	 */
	private boolean _isEndProcess=false;

	private String[] _blockTypes;

	public ImportDialogHelper(Activity ctx) {
		_ctx = ctx;
		// The order here must match the index checks in the Finish handler: 0 blocks both, 1
		// blocks calls only, 2 blocks SMS only.
		_blockTypes = new String[] { _ctx.getString(R.string.block_call_and_sms),
									 _ctx.getString(R.string.block_call_only),
									 _ctx.getString(R.string.block_sms_only) };
		// One handler is shared by every SMS import this helper starts.
		_handler = new MessageDeleteHandler(_ctx.getContentResolver());
	}

	
	private void batchAddFilters(final Filter filter, final SpcContact contact,
			final List<String> numbers, final boolean isImportSms,
			final int deleteType, final long peopleId) {
		ProgressableRunnable progressable = new ProgressableRunnable() {
			@Override
			public void onCancel() {
				// Cancelling before run has finished repeats the filter and contact adds for every
				// number with isInProgress false, which skips the SMS import.
				if (!_isEndProcess) {
					importNumber(filter, contact, numbers, isImportSms,
							deleteType, peopleId, false);
				}

			}

			@Override
			public void run() {
				importNumber(filter, contact, numbers, isImportSms,
						deleteType, peopleId, true);
				_isEndProcess = true;

			}
		};
		ProgressableTask task = new ProgressableTask(_ctx, progressable,
				R.string.importing_sms_title, R.string.wait, R.string.cancel);
		task.start();

	}

	// deleteType: 3 deletes the whole contact, 2 deletes only the imported numbers from it
	private void importNumber(Filter filter, SpcContact contact,
			List<String> numbers, boolean isImportSms, int deleteType,
			long peopleId, boolean isInProgress) {
		// The whole contact is deleted once, before the loop, rather than per number.
		if (deleteType == SpcConstant.IMPORT_NUMBER_DELETE_CONTACT) {
			ContactHelper.getContactInstance().deleteContact(_ctx, peopleId);
		}
		for (String number : numbers) {
			// The same filter and contact objects are reused for every number, re-pointed at it
			// just before they are added.
			filter.setResourceId(number);
			contact.setPhoneNumber(number);
			// SMS is imported only on the worker path and only when requested.
			if (isInProgress && isImportSms) {
				SmsUtil.importSmsByAddress(_ctx.getContentResolver(), filter,
						number, _handler);
			}
			FilterManager.INSTANSE.addNumberBasedFilter(filter);

			SpcContactManager.INSTANSE.addNumber(contact);
			// Deletes only this number from the phone contact, one number per iteration.
			if (deleteType == SpcConstant.IMPORT_NUMBER_DELETE_NUMBER) {
				ContactHelper.getContactInstance().deleteNumberOfContact(_ctx,
						number, peopleId);
			}
		}
		// Runs on both the worker and the cancel path, so the activity passed to the constructor
		// is finished with RESULT_OK either way.
		_ctx.setResult(Activity.RESULT_OK);
		_ctx.finish();
	}


	public void showBlockTypeDialog(final List<String> numbers,
			final String name, final long peopleId, final boolean isImportSms,
			final int deleteType) {

		AlertDialog.Builder builder = new AlertDialog.Builder(_ctx);
		builder.setTitle(R.string.choose_block_type);
		// The kept choice is preselected, so the type shown checked is the one Finish applies.
		builder.setSingleChoiceItems(this._blockTypes, _blockTypeIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						_blockTypeIndex = position;
					}
				}
				);
		builder.setPositiveButton(R.string.finish,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int whichButton) {
						boolean isBlockCall = false;
						boolean isBLockSMS = false;
						// For example, index 1 leaves isBlockCall true and isBLockSMS false,
						// giving a call-only filter.
						if (_blockTypeIndex == 0) {
							isBlockCall = isBLockSMS = true;
						} else if (_blockTypeIndex == 1) {
							isBlockCall = true;
						} else if (_blockTypeIndex == 2) {
							isBLockSMS = true;
						}
						Filter filter = FilterManager.INSTANSE
								.generateBlackListFilter("", isBlockCall, isBLockSMS);
						// The phone number starts empty and is set for each number in
						// importNumber.
						SpcContact contact = new SpcContact(name, "", SpcContact.CONTACT_STATUS_USER_BLOCKED,
								peopleId);
						batchAddFilters(filter, contact, numbers,
								isImportSms, deleteType, peopleId);
					}
				});

		// Cancel only closes the dialog; nothing is imported.
		builder.setNeutralButton(R.string.cancel, null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void addToPrivateConversation(final List<String> numbers,
			final String name, final long peopleId, final boolean isImportSms,
			final int deleteType) {
		// Both boolean flags are passed as true for conversation filters.
		Filter filter = FilterManager.INSTANSE.generateConversationFiltet("",
				true, true);
		SpcContact contact = new SpcContact(name, "",
				SpcContact.CONTACT_STATUS_USER_CONVERSATION, peopleId);
		batchAddFilters(filter, contact, numbers, isImportSms, deleteType,
				peopleId);
	}
}
