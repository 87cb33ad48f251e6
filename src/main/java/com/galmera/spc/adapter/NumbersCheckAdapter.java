package com.galmera.spc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.ui.dialog.NumbersDialog;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.StringUtil;

import java.util.List;

/**
 * The numbers NumbersDialog offers, each with a check box. An item may be a contact's
 * "number type" string; the number before the first space is what the dialog collects.
 */
public class NumbersCheckAdapter extends BaseAdapter
{
	private NumbersDialog _dialog;
	private List<String> _numbers;
	/**
	 * Check state by position, so a row built again shows the state it had.
	 */
	private boolean[] _checked;

	public NumbersCheckAdapter(NumbersDialog dialog, List<String> numbers)
	{
		_dialog = dialog;
		_numbers = numbers;
		_checked = new boolean[numbers.size()];
	}

	@Override
	public int getCount()
	{
		return _numbers.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _numbers.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = LayoutInflater.from(_dialog).inflate(R.layout.numbers_check_row, parent, false);
		String item = _numbers.get(position);
		final String number = SpcUtil.extractFirstNumber(item);

		TextView numberView = (TextView)view.findViewById(R.id.number);
		numberView.setText(item);
		// Tells whether the number is already in the blacklist, a conversation or a filter.
		TextView discription = (TextView)view.findViewById(R.id.discription);
		String inFilter = SpcUtil.buildDisplayString(number, _dialog);
		if (StringUtil.isEmpty(inFilter))
		{
			discription.setVisibility(View.GONE);
		}
		else
		{
			discription.setText(inFilter);
		}

		CheckBox checkBox = (CheckBox)view.findViewById(R.id.check_box);
		checkBox.setChecked(_checked[position]);
		// Set after setChecked, so only the user's clicks reach the dialog.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked)
			{
				_checked[position] = isChecked;
				if (isChecked)
				{
					_dialog.addCheckedNumbers(number);
				}
				else
				{
					_dialog.removeCheckedNumbers(number);
				}
			}
		});
		return view;
	}
}
