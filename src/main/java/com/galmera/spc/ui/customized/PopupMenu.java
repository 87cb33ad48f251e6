/*
 * A vertical layout holding one image button; each tap toggles a PopupWindow, anchored below the
 * layout, that shows a five-column grid of icon-and-label items. The constructor taking attributes
 * creates the popup and the button, while the grid and the popup size are set only by init, which
 * receives the icon and string arrays. Picking a grid item forwards the click to the registered
 * OnSelectedListener, dismisses the popup and clears the shown flag, so the next tap opens it
 * again.
 */
package com.galmera.spc.ui.customized;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galmera.spc.R;

public class PopupMenu extends LinearLayout {

	private PopupWindow _popup;
	private GridMenuView _gridView;
	private Activity _ctx;
	private boolean _isShowed =false;
	private ImageView _menuButton;
	private OnSelectedListener _selectListener;
	private Integer[] _icons;
	private Integer[] _strings;

	public PopupMenu(Context context) {
		super(context);
	}

	public PopupMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		_popup = new PopupWindow(context, attrs);
		// The context must be an Activity or this cast throws; the window manager it provides is
		// needed in initPopup to read the display size.
		_ctx =(Activity) context;
		initIconButton(_ctx);
	}

	public void init(Integer[] icons, Integer [] strings ){
		_icons = icons;
		_strings = strings;
		initGridMenu(_ctx);
		initPopup();
	}
	
	private void initPopup() {
		_popup.setContentView(_gridView);
		DisplayMetrics dm= new DisplayMetrics();
		_ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// The heights are raw pixels chosen by display height: a display 480 px tall gets an 80 px
		// popup, one 800 px tall gets 110 px.
		if(dm.heightPixels <= 500){
			_popup.setHeight(80);
		}else{
			_popup.setHeight(110);
		}
		// The popup spans the full display width, which the stretched grid columns then share.
		_popup.setWidth(screenWidth);
	}

	private void initIconButton(Context context) {
		_menuButton = new ImageView(context);
		_menuButton.setImageResource(R.drawable.pop_up_menu);
		_menuButton.setBackgroundResource(R.drawable.list_selector_bg);
		_menuButton.setScaleType(ImageView.ScaleType.CENTER);
		_menuButton.setPadding(0, 0, 0, 0);
		_menuButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The flag follows taps on this button and the dismissal after a grid item is picked.
				if(!_isShowed){
					show();
				}else{
					dismiss();
				}
				_isShowed = !_isShowed;
			}
		});
		// The button wraps its width and fills the layout's height.
		addView(_menuButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
	}
	
	private void initGridMenu(Context context){
		_gridView = new GridMenuView(context);
		_gridView.setAdapter(new GridMenuAdapter(context, _icons, _strings));
		// With five columns and STRETCH_COLUMN_WIDTH, five items fill one row spread across the
		// popup's width.
		_gridView.setNumColumns(5);
		_gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		_gridView.setPadding(0, 0, 0, 0);
		_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A listener must have been set through setOnSelectedListener before any item is
				// picked, since it is called without a null check.
				_selectListener.onSelected(parent, view, position, id);
				dismiss();
				// Reset here because the popup closed without a button tap, so the next tap has to
				// show it.
				_isShowed = false;
			}
		});
	}
	
	/**
	 * Does not update the shown flag; the button's toggle stays in step only when the popup is
	 * opened or closed through the button or a grid pick.
	 */
	public void dismiss(){
		_popup.dismiss();
	}
	
	public void show(){
		_popup.showAsDropDown(this);
	}
	
	public void setOnSelectedListener(OnSelectedListener l){
		_selectListener = l;
	}
	
	// Always reports focus so the grid inside the popup window shows its selection state.
	static class GridMenuView extends GridView{
		
		public GridMenuView(Context context) {
			super(context);
		}

		@Override
		public boolean hasWindowFocus() {
			return true;
		}

		@Override
		public boolean isFocused() {
			return true;
		}

		@Override
		public boolean hasFocus() {
			return true;
		}
	}
	
	/**
	 * Receives the grid's item-click arguments unchanged.
	 */
	public static interface OnSelectedListener{
		public void onSelected(AdapterView<?> parent, View view,
				int position, long id);
	}
}
