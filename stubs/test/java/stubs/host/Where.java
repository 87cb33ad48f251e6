/*
 * Part of the stand-in host providers (see HostProviders): a selection built from the row id,
 * box or parent id a URI names, joined with the caller's own selection. Values stay parameters.
 */
package stubs.host;

import android.database.DatabaseUtils;

final class Where {
	final String selection;
	final String[] args;

	Where(String selection, String[] args) {
		this.selection = selection;
		this.args = args;
	}

	Where and(String column, String value) {
		String[] first = { value };
		return new Where(DatabaseUtils.concatenateWhere(column + "=?", selection),
				args == null ? first : DatabaseUtils.appendSelectionArgs(first, args));
	}
}
