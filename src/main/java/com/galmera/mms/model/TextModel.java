/*
 * Wraps a text part and decodes it on demand. getText reads the part's bytes and charset on every
 * call and keeps no decoded copy.
 */
package com.galmera.mms.model;

import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.PduPart;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * The text of a slide, decoded from its part in the part's charset.
 */
public class TextModel
{
	private final PduPart mPart;

	public TextModel(PduPart part)
	{
		mPart = part;
	}

	/**
	 * Never null: a part without bytes gives "". An unset or unknown charset is read as UTF-8.
	 */
	public String getText()
	{
		byte[] data = mPart.getData();
		if (data == null)
		{
			return "";
		}
		try
		{
			// getMimeName maps the part's numeric charset to a charset name. A failure to map it,
			// or a name String can't use, lands in the catch below.
			return new String(data, CharacterSets.getMimeName(mPart.getCharset()));
		}
		catch (UnsupportedEncodingException e)
		{
			return new String(data, StandardCharsets.UTF_8);
		}
	}
}
