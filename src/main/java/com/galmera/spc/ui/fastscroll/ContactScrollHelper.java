/*
 * Builds one-letter section labels from the alphabet string resource and wraps an AlphabetIndexer
 * over column 1 of a contact cursor, so a fast-scroll bar can turn a section index into what the
 * indexer's indexOf returns. The indexer is built in the constructor when a cursor is given, or
 * else on the first getPositionForSection call.
 */
package com.galmera.spc.ui.fastscroll;

import android.content.Context;
import android.database.Cursor;

import com.galmera.spc.R;

public class ContactScrollHelper {
	private AlphabetIndexer _indexer;
	private String[] _alphabet;
	public ContactScrollHelper(Context context, Cursor cursor){
		getAlphabet(context);
		if(cursor != null){
			_indexer = new AlphabetIndexer(cursor, 1, _alphabet);
		}
	}
	
	/**
	 * Each character of the resource becomes its own label, so a 26-letter string yields 26
	 * sections whose order is the order of the string.
	 */
	private void getAlphabet(Context context) {
	    String s=context.getResources().getString(R.string.alphabet);
	    _alphabet = new String[s.length()];
		for (int i=0; i<_alphabet.length; i++)
			_alphabet[i] = String.valueOf(s.charAt(i));
	}
	
	public int getSectionForPosition(int position) {
		return 0;
	}
	    
	public int getPositionForSection(int index, Cursor contactCursor) {
		if(_indexer == null){
			if(contactCursor == null)
				return 0;
			// The indexer is created once; cursors passed on later calls are ignored after that.
			_indexer = new AlphabetIndexer(contactCursor, 1, _alphabet);
		}
		return _indexer.indexOf(index);
	}
			
	public Object[] getSections() {
		return _alphabet;
	}

}
