/*
 * Supplies a grid with one cell per icon resource id, each cell inflated from the menu item layout
 * and filled with the icon and the text resource at the same index. The caller passes two parallel
 * arrays of resource ids, and the icon array alone sets how many cells there are.
 */
package com.galmera.spc.ui.customized;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmera.spc.R;

public class GridMenuAdapter extends BaseAdapter {
	
	private Integer [] _icons={
			R.drawable.send_call,
			R.drawable.change_theme,
			R.drawable.clear_log,
			R.drawable.back_blue,
			R.drawable.quit
			};
	
	private Integer [] _strings={
			R.string.call, 
			R.string.themes, 
			R.string.clear_log,
			R.string.back,
			R.string.exit
	};
	
	private LayoutInflater _inflater;
	
	/**
	 * The arrays are parallel: strings needs at least as many entries as icons, because getView
	 * indexes both with every position below getCount.
	 */
	public GridMenuAdapter(Context context,Integer[] icons,Integer[] strings){
		_inflater = LayoutInflater.from(context);
		_icons = icons;
		_strings = strings;
	}

	@Override
	public int getCount() {
		// The count follows the icons only, so a shorter strings array fails in getView rather
		// than shrinking the grid.
		return _icons.length;
	}

	@Override
	public Object getItem(int position) {
		// Item and id are both just the position; a listener maps the position back to the arrays
		// itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A passed convertView is reused and bound to this position like a new one.
		if(convertView ==null){
			convertView = _inflater.inflate(R.layout.menu_grid_item, parent, false);
		}
		ImageView icon = (ImageView)convertView.findViewById(R.id.menu_icon);
		icon.setImageResource(_icons[position]);
		TextView textView = (TextView)convertView.findViewById(R.id.menu_text);
		textView.setText(_strings[position]);
		return convertView;
	}

}
