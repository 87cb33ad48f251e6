/*
 * Wraps the platform alphabet indexer for fast scroll. It takes the alphabet as an array of
 * strings and answers a section index with a row position.
 */
package com.galmera.spc.ui.fastscroll;

import android.database.Cursor;

/**
 * Finds the first row of each alphabet section in a cursor sorted on one column. The work is
 * done by the platform indexer, which takes the alphabet as one string of single letters.
 */
public class AlphabetIndexer {
	private android.widget.AlphabetIndexer _indexer;

	public AlphabetIndexer(Cursor cursor, int sortedColumnIndex, String[] alphabet) {
		StringBuilder letters = new StringBuilder();
		for (String letter : alphabet) {
			// The entries are joined, so {"A","B","C"} becomes "ABC", and each character of the
			// result is one section.
			letters.append(letter);
		}
		_indexer = new android.widget.AlphabetIndexer(cursor, sortedColumnIndex, letters);
	}

	/**
	 * Returns the position of the first row that sorts at or after the section's letter.
	 */
	public int indexOf(int sectionIndex) {
		return _indexer.getPositionForSection(sectionIndex);
	}
}
