/*
 * Shows an indeterminate ProgressDialog on the UI thread, runs the work on a new thread, and ends
 * in at most one of two ways. Either the worker's end posts to the main looper to close the
 * dialog, or a cancel closes it and calls onCancel(). Both paths check and set _isDone on the UI
 * thread before acting, so whichever comes second finds it set and does nothing. start() must run
 * on the UI thread before any cancel.
 */
package com.galmera.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.galmera.logger.LoggerFactory;

/**
 * Runs a ProgressableRunnable on a worker thread while a progress dialog shows. When run()
 * returns, the dialog closes. Cancelling (the cancel button, the back key or cancel()) closes the
 * dialog and calls onCancel() once; the worker cannot be stopped and is left to end, and its end
 * then does nothing more. A cancel button id of -1 gives a dialog that cannot be cancelled.
 */
public class ProgressableTask {
	private final Context _ctx;
	private final ProgressableRunnable _runnable;
	private final int _titleResId;
	private final int _messageResId;
	private final int _cancelButtonResId;
	/**
	 * Bound to the main looper, so the worker's end is handled on the UI thread, where _isDone is
	 * read and written.
	 */
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private ProgressDialog _dialog;
	/**
	 * Set on the UI thread when run() has returned or the task was cancelled.
	 */
	private boolean _isDone = false;

	public ProgressableTask(Context ctx, ProgressableRunnable runnable, int titleResId,
			int messageResId, int cancelButtonResId) {
		_ctx = ctx;
		_runnable = runnable;
		_titleResId = titleResId;
		_messageResId = messageResId;
		_cancelButtonResId = cancelButtonResId;
	}

	/**
	 * Called on the UI thread.
	 */
	public void start() {
		_dialog = new ProgressDialog(_ctx);
		_dialog.setTitle(_titleResId);
		_dialog.setMessage(_ctx.getString(_messageResId));
		_dialog.setIndeterminate(true);
		// Without a cancel button the back key and outside touches do nothing, so only the end of
		// run() closes the dialog.
		_dialog.setCancelable(_cancelButtonResId != -1);
		if (_cancelButtonResId != -1) {
			_dialog.setButton(DialogInterface.BUTTON_NEGATIVE, _ctx.getString(_cancelButtonResId),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancel();
						}
					});
			// The back key cancels through this listener. Both this and the button reach cancel(),
			// whose guard keeps onCancel() to one call.
			_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel();
				}
			});
		}
		_dialog.show();

		new Thread("ProgressableTask") {
			@Override
			public void run() {
				try {
					_runnable.run();
				} finally {
					// Posted from finally, so the dialog closes even when run() throws; the
					// exception still ends the worker thread.
					_handler.post(new Runnable() {
						@Override
						public void run() {
							if (!_isDone) {
								_isDone = true;
								dismissDialog();
							}
						}
					});
				}
			}
		}.start();
	}

	public boolean isDone() {
		return _isDone;
	}

	/**
	 * Called on the UI thread. Does nothing once run() has returned or the task was cancelled.
	 */
	public void cancel() {
		if (_isDone) {
			return;
		}
		_isDone = true;
		dismissDialog();
		_runnable.onCancel();
	}

	/**
	 * The runnable may have finished the activity, so the dialog's window can already be gone.
	 */
	private void dismissDialog() {
		try {
			if (_dialog != null && _dialog.isShowing()) {
				_dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			// Dismissing a dialog whose window is gone throws IllegalArgumentException. It is
			// logged rather than rethrown, so neither the end path nor cancel() fails on it.
			LoggerFactory.logger.error(ProgressableTask.class, e);
		}
	}
}
