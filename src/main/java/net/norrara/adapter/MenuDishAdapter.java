/*
 * Lists dishes for picking: the base binding fills each row, then getView paints the price purple
 * and replaces it with a red special price when one exists. The "flowid" column chooses the
 * lookup. -2 and -4 leave the price alone, and -3 looks up ch_dishno with the unit held in _id.
 * Any other value uses _id with "默认". selectView marks one row as selected and turns its number
 * and name red, and turns the previous row's back to black.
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
import net.norrara.bycy.PosDatabase;

public class MenuDishAdapter extends SimpleCursorAdapter{
	int selectedPosition=-1;
	View selectedView=null;
	PosDatabase helper;
	
	public MenuDishAdapter(Context context, PosDatabase helper, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.helper=helper;
	}
	
	public void selectView(View view,int index){
		if(selectedView!=null) {
			// While a row is selected, a null view returns here, so the selection is not cleared
			// this way.
			if(view==null) return;
			selectedView.setSelected(false);
			TextView textView=(TextView)selectedView.findViewById(R.id.list_menu_dishno);
			// findViewById may return null when the layout lacks the id, so each text view is
			// checked.
			if(textView!=null){
				textView.setTextColor(Color.BLACK);
			}
			textView=(TextView)selectedView.findViewById(R.id.list_menu_dishname);
			if(textView!=null){
				textView.setTextColor(Color.BLACK);
			}
		}
		if(view!=null){
			view.setSelected(true);
			TextView textView=(TextView)view.findViewById(R.id.list_menu_dishno);
			if(textView!=null){
				textView.setTextColor(Color.RED);
			}
			textView=(TextView)view.findViewById(R.id.list_menu_dishname);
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
		View v= super.getView(position, convertView, parent);
		
		TextView priceView = (TextView)v.findViewById(R.id.list_menu_price);
		// The colour is reset on every call so a recycled row does not keep the red of an earlier
		// special price.
		priceView.setTextColor(Color.rgb(128, 0, 128));
		
		Cursor c=(Cursor)getItem(position);
		int flowid=c.getInt(c.getColumnIndex("flowid"));
		
		if(flowid==-2){
			
		} else if(flowid==-3){// 查询特价价格
			String dishno=c.getString(c.getColumnIndex("ch_dishno"));
			String unitno=c.getString(c.getColumnIndex("_id"));
			double specialprice=helper.getSpecialPrice(dishno, unitno);
			// A negative result means no special price; zero is still shown.
			if(specialprice>=0){
				priceView.setText(String.valueOf(specialprice));
				priceView.setTextColor(Color.RED);
			}
		} else if(flowid==-4){
			
		} else {// 查询特价价格
			String dishno=c.getString(c.getColumnIndex("_id"));
			double specialprice=helper.getSpecialPrice(dishno, "默认");
			if(specialprice>=0){
				priceView.setText(String.valueOf(specialprice));
				priceView.setTextColor(Color.RED);
			}
		}
		
		return v;
	}
}
