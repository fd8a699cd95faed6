/*
 * Shows dish series with the plain cursor binding; getView adds nothing. selectView highlights one
 * row by setting it selected and turning its series number and name red, and it restores black on
 * the previous row.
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

public class MenuSeriesAdapter extends SimpleCursorAdapter{
	int selectedPosition=-1;
	View selectedView=null;
	
	public MenuSeriesAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}
	
	public void selectView(View view,int index){
		if(selectedView!=null) {
			// While a row is selected, a null view is ignored, so the selection stays.
			if(view==null) return;
			selectedView.setSelected(false);
			TextView textView=(TextView)selectedView.findViewById(R.id.list_menu_series_no);
			if(textView!=null){
				textView.setTextColor(Color.BLACK);
			}
			textView=(TextView)selectedView.findViewById(R.id.list_menu_series_name);
			if(textView!=null){
				textView.setTextColor(Color.BLACK);
			}
		}
		if(view!=null){
			view.setSelected(true);
			// Either text view may be absent from the layout; a null lookup is skipped.
			TextView textView=(TextView)view.findViewById(R.id.list_menu_series_no);
			if(textView!=null){
				textView.setTextColor(Color.RED);
			}
			textView=(TextView)view.findViewById(R.id.list_menu_series_name);
			if(textView!=null){
				textView.setTextColor(Color.RED);
			}
			selectedView=view;
			selectedPosition=index;
		}else{
			selectedView=null;
			selectedPosition=-1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}
}
