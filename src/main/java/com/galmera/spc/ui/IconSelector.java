/*
 * Lets the user pick a notification icon from a fixed grid and stores the chosen grid position as
 * an int preference under the key passed in the Setting.ICON_PREF extra. The stored value is an
 * index into _iconResId. A tap only updates the preview; the value is written when OK is pressed.
 */
package com.galmera.spc.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.galmera.spc.R;
import com.galmera.spc.adapter.IconSelectorAdapter;
import com.galmera.spc.ui.setting.Setting;
import com.galmera.spc.ui.setting.SettingPreferenceKey;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.util.preference.DefaultPreferenceUtil;

public class IconSelector extends Activity {
	/**
	 * Saved preferences hold positions in this array, so valid values are 0 to 24 for its 25
	 * entries. Reordering or inserting entries changes which icon an existing saved index shows.
	 */
	public static int[] _iconResId = new int[] {
		R.drawable.stat_notify_sms,		
		R.drawable.notify_sms_20,		
		R.drawable.logo_spc,		
		R.drawable.conversation_old,		
		R.drawable.blacklist_old,		
		R.drawable.log_old,		
		R.drawable.shield,		
		R.drawable.noti_1,		
		R.drawable.noti_2,		
		R.drawable.noti_3,		
		R.drawable.noti_4,		
		R.drawable.noti_5,		
		R.drawable.noti_6,		
		R.drawable.alert_dialog_icon,		
		R.drawable.noti_7,		
		R.drawable.noti_8,		
		R.drawable.noti_9,		
		R.drawable.noti_10,		
		R.drawable.noti_11,		
		R.drawable.noti_12,		
		R.drawable.noti_13,		
		R.drawable.noti_14,		
		R.drawable.noti_15,		
		R.drawable.noti_16,		
		R.drawable.noti_17		, 
	};

	ImageView _image;
    GridView mGrid;
    int _currentSelectIndex;
    String preferenceKey;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icon_selector);
		
		preferenceKey = getIntent().getStringExtra(Setting.ICON_PREF);
		// All three branches do the same read; the default 0 shows the first icon when nothing has
		// been saved.
		if (SettingPreferenceKey.SETTING_BL_NOTI_SELECT_ICON.equals(preferenceKey)) {
			_currentSelectIndex = DefaultPreferenceUtil.getInt(
    				this, preferenceKey, 0);
		}else if (SettingPreferenceKey.SETTING_PC_NOTI_SELECT_ICON.equals(preferenceKey)) {
			_currentSelectIndex = DefaultPreferenceUtil.getInt(
    				this, preferenceKey, 0);
		}else {
			_currentSelectIndex = DefaultPreferenceUtil.getInt(
    				this, preferenceKey, 0);
		}
		
		_image = (ImageView) findViewById(R.id.current_select_image);
		setCurrentImage();
		
		mGrid = (GridView) findViewById(R.id.myGrid);
        mGrid.setAdapter(new IconSelectorAdapter(_iconResId, this));
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long id) {
				// The grid position equals the array index because the adapter is given this same
				// array.
				_currentSelectIndex = position;
				setCurrentImage();
			}
        });
        
        initButton();
	}
	
	@Override
	public void onResume() {
		HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
        super.onResume();
	}
	
    @Override
	protected void onPause() {
    	HistoryViewStack.setPausedActivityName(getClass().getName());
		super.onPause();
	}
    
    void setCurrentImage() {
    	_image.setImageResource(_iconResId[_currentSelectIndex]);
    }
    
    void initButton() {
    	Button okButton = (Button) findViewById(R.id.ok_button);
    	okButton.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View arg0) {
    			// Only this button saves the choice; leaving by Back keeps the old preference.
    			DefaultPreferenceUtil.setInt(IconSelector.this, preferenceKey, 
    					_currentSelectIndex);
    			IconSelector.this.finish();
    		}
    	});
    }
}
