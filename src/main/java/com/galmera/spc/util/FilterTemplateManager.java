/*
 * Keeps a process-wide list of four filter templates, each a numeric code plus a localized
 * description, and a parallel array of those descriptions for list UIs. init must run before the
 * getters, which otherwise return or index null; later init calls return at once without
 * rebuilding.
 */
package com.galmera.spc.util;

import android.content.Context;

import com.galmera.spc.R;

import java.util.ArrayList;
import java.util.List;

public class FilterTemplateManager {
	public static final int BLOCK_SMS_CALL_FROM_SOMEONE = 0;
	public static final int BLOCK_SMS_CALL_FROM_UNKNOWN_SOURCE = 1;
	public static final int MOVE_SMS_CALL_WITH_SOMEONE_TO_A_LABEL = 2;
	public static final int MOVE_SMS_CALL_WITH_UNKNOWN_SOURCE_TO_A_LABEL = 3;
	
	private static List<FilterTemplate> _filterTemplateList = null;
	private static String[] _filterTemplateDescriptions = null;

	/**
	 * Templates are added in code order 0 to 3, so a description's array index equals its template
	 * constant; index 2 gives the move-with-someone text. Strings are resolved once, in the locale
	 * current at the first init.
	 */
	public static void init(Context ctx) {
		if (_filterTemplateList != null) {
			return;
		}

		_filterTemplateList = new ArrayList<FilterTemplate>();
		_filterTemplateList.add(new FilterTemplate(ctx, BLOCK_SMS_CALL_FROM_SOMEONE,
				R.string.block_sms_call_from_someone));
		_filterTemplateList.add(new FilterTemplate(ctx, BLOCK_SMS_CALL_FROM_UNKNOWN_SOURCE,
				R.string.block_sms_call_from_unknown_source));
		_filterTemplateList.add(new FilterTemplate(ctx, MOVE_SMS_CALL_WITH_SOMEONE_TO_A_LABEL,
				R.string.move_sms_call_with_someone_to_a_label));
		_filterTemplateList.add(new FilterTemplate(ctx, MOVE_SMS_CALL_WITH_UNKNOWN_SOURCE_TO_A_LABEL,
				R.string.move_sms_call_with_unknown_source_to_a_label));
		
		_filterTemplateDescriptions = new String[_filterTemplateList.size()];
		int index = 0;
		for (FilterTemplate template : _filterTemplateList) {
			_filterTemplateDescriptions[index++] = template.getDescription();
		}
	}

	/**
	 * Returns the shared array itself, so a caller that changes an element changes it for every
	 * other caller.
	 */
	public static String[] getFilterTemplates() {
		return _filterTemplateDescriptions;
	}
	
	public static String getTemplateDescription(int index) {
		return _filterTemplateDescriptions[index];
	}


	/**
	 * Pairs a template code with its description text; the Context constructor looks the text up
	 * from a string resource when the template is built.
	 */
	static class FilterTemplate {
		private int _value;
		private String _description;
		
		public FilterTemplate(Context ctx, int value, int descriptionResId) {
			_value = value;
			_description = ctx.getString(descriptionResId);
		}
		
		public FilterTemplate(int value, String description) {
			_value = value;
			_description = description;
		}
		
		/**
		 * @return the value
		 */
		public int getValue() {
			return _value;
		}
		/**
		 * @param value the value to set
		 */
		public void setValue(int value) {
			_value = value;
		}
		/**
		 * @return the description
		 */
		public String getDescription() {
			return _description;
		}
		/**
		 * @param description the description to set
		 */
		public void setDescription(String description) {
			_description = description;
		}
	}

}
