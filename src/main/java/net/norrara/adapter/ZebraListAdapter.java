/*
 * Draws list rows in alternating greys, rgb 236 for even and rgb 248 for odd positions, and gives
 * the selected row the spacebar drawable instead. selectView and getView apply the same rule, so
 * the highlight survives scrolling.
 */
package net.norrara.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import net.norrara.bycy.R;

public class ZebraListAdapter extends SimpleCursorAdapter{
	int selectedPosition=-1;
	View selectedView=null;
	
	public ZebraListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}
	
	public void selectView(View view,int index){
		if(selectedView!=null) {
			// The previous row gets back the stripe that matches its stored position's parity.
			if(selectedPosition%2==0)
				selectedView.setBackgroundColor(Color.rgb(236, 236, 236));
			else
				selectedView.setBackgroundColor(Color.rgb(248, 248, 248));
		}
		if(view!=null){
			view.setBackgroundResource(R.drawable.spacebar);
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
		
		// Recycled rows are repainted every time, so a row that was selected does not keep the
		// highlight.
		if(position==selectedPosition) {
			v.setBackgroundResource(R.drawable.spacebar);
		}else{
			if(position%2==0)
				v.setBackgroundColor(Color.rgb(236, 236, 236));
			else
				v.setBackgroundColor(Color.rgb(248, 248, 248));
		}
				
		return v;
	}
}
