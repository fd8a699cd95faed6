/*
 * Shows menu types with the plain cursor binding. selectView highlights one row by setting it
 * selected and turning its type number and name red, and it restores black on the previous row.
 * clearSelection only recolours the selected row's texts.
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

public class MenuTypeAdapter extends SimpleCursorAdapter{
	int selectedPosition=-1;
	View selectedView=null;
	
	public MenuTypeAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}
	
	/**
	 * Turns the selected row's texts black but keeps selectedView, selectedPosition and its
	 * selected state, so the next selectView still treats that row as the old selection.
	 */
	public void clearSelection(){
		TextView textView;
		
		if(selectedView!=null) {
			textView=(TextView)selectedView.findViewById(R.id.list_menu_type_no);
			if(textView!=null){
				textView.setTextColor(Color.BLACK);
			}
			textView=(TextView)selectedView.findViewById(R.id.list_menu_type_name);
			if(textView!=null){
				textView.setTextColor(Color.BLACK);
			}
		}
	}
	
	public void selectView(View view,int index){
		if(selectedView!=null) {
			// While a row is selected, a null view is ignored, so only clearSelection removes the
			// red.
			if(view==null) return;
			selectedView.setSelected(false);
			TextView textView=(TextView)selectedView.findViewById(R.id.list_menu_type_no);
			if(textView!=null){
				textView.setTextColor(Color.BLACK);
			}
			textView=(TextView)selectedView.findViewById(R.id.list_menu_type_name);
			if(textView!=null){
				textView.setTextColor(Color.BLACK);
			}
		}
		if(view!=null){
			view.setSelected(true);
			TextView textView=(TextView)view.findViewById(R.id.list_menu_type_no);
			if(textView!=null){
				textView.setTextColor(Color.RED);
			}
			textView=(TextView)view.findViewById(R.id.list_menu_type_name);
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
