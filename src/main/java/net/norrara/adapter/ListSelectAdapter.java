/*
 * Keeps one selected row of a cursor-backed list: the chosen view is marked selected with its
 * list_table_type_name text turned red, and selectView moves that mark from the old view to the
 * new one.
 */
package net.norrara.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import net.norrara.bycy.R;

public class ListSelectAdapter extends SimpleCursorAdapter {
	/**
	 * A value of -1 means no row is selected; selectView always sets this field and selectedView
	 * together.
	 */
	int selectedPosition = -1;
	View selectedView = null;

	public ListSelectAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	/**
	 * When a view is already selected and v is null, the method returns at once and keeps the
	 * current selection. Otherwise the old view is unmarked and its text set back to black before
	 * the new one is marked.
	 */
	public void selectView(View v, int position) {
		if (selectedView != null) {
			if (v == null)
				return;
			selectedView.setSelected(false);
			TextView typeName = (TextView) selectedView
					.findViewById(R.id.list_table_type_name);
			if (typeName != null) {
				typeName.setTextColor(Color.BLACK);
			}
		}
		if (v != null) {
			v.setSelected(true);
			TextView typeName = (TextView) v
					.findViewById(R.id.list_table_type_name);
			if (typeName != null) {
				typeName.setTextColor(Color.RED);
			}
			selectedView = v;
			selectedPosition = position;
		} else {
			selectedView = null;
			selectedPosition = -1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

}
