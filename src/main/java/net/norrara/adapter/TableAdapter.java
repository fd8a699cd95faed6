/*
 * Shows the table grid, with each row filled by the base binding and then adjusted in getView. The
 * icon depends on the open state (opensort), the style (icoid) and whether the table is reserved.
 * The amount comes from the cursor for open tables and is blank for others. When the row's
 * dishcount is positive, the amount is recomputed from unbilled order lines and the name and
 * amount turn red. selectView only toggles the selected state of one row.
 */
package net.norrara.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import net.norrara.bycy.R;
import net.norrara.bycy.PosDatabase;

public class TableAdapter extends SimpleCursorAdapter{
	int selectedPosition=-1;
	View selectedView=null;
	PosDatabase helper;
	
	public TableAdapter(Context context, PosDatabase helper, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.helper=helper;
	}
	
	public int getSelectedPosition(){
		return this.selectedPosition;
	}

	public void selectView(View view,int index){
		if(selectedView!=null) {
			if(view==null) return;
			selectedView.setSelected(false);			
		}
		if(view!=null){
			view.setSelected(true);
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
		
		Cursor c=(Cursor)getItem(position);
		int opensort=c.getInt(c.getColumnIndex("opensort"));
		
		TextView amt=(TextView)v.findViewById(R.id.list_table_amt);
		
		String styeid=c.getString(c.getColumnIndex("icoid"));
		String memo=c.getString(c.getColumnIndex("vch_memo"));
		
		// A null style falls back to "0", which picks the default icon set.
		if(styeid==null) styeid="0";
		
		ImageView imgv=(ImageView)v.findViewById(R.id.list_table_ico);
		
		// memo must be non-null here, as equals is called on it; an open table (opensort 1) uses
		// the icons ending in 2 and 4 and shows ldec_costamount.
		if(opensort==1){
			if(styeid.equals("1")){
				if(memo.equals("预定"))
					imgv.setImageResource(R.drawable.table14);
				else
					imgv.setImageResource(R.drawable.table12);
			}else if(styeid.equals("2")){
				if(memo.equals("预定"))
					imgv.setImageResource(R.drawable.table24);
				else
					imgv.setImageResource(R.drawable.table22);
			}else{
				if(memo.equals("预定"))
					imgv.setImageResource(R.drawable.table04);
				else
					imgv.setImageResource(R.drawable.table02);
			}
			amt.setText("￥"+c.getDouble(c.getColumnIndex("ldec_costamount")));
		}else{
			String tblno=c.getString(c.getColumnIndex("_id"));
			if(opensort==0){
				// For opensort 0, any pos_u_table row for this table with memo '预定' marks it
				// reserved even when this row's memo differs.
				int reservedCount=helper.queryInt("select count(*) from pos_u_table where "+
					 "ch_tableno='"+String.valueOf(tblno).replace("'", "''")+"' and vch_memo='预定'");
				if(reservedCount>0) memo="预定";
			}
			if(styeid.equals("1")){
				if(memo.equals("预定"))
					imgv.setImageResource(R.drawable.table13);
				else
					imgv.setImageResource(R.drawable.table11);
			}else if(styeid.equals("2")){
				if(memo.equals("预定"))
					imgv.setImageResource(R.drawable.table23);
				else
					imgv.setImageResource(R.drawable.table21);
			}else{
				if(memo.equals("预定"))
					imgv.setImageResource(R.drawable.table03);
				else
					imgv.setImageResource(R.drawable.table01);
			}
			amt.setText("");
		}
		
		TextView tblname=(TextView)v.findViewById(R.id.list_table_tblname);
		
		// The amount is recomputed as price × qty × discount × discount2 × 0.0001 + add-on × qty +
		// sign(qty) × addprice2, skipping presented, billed and zero-quantity lines. Price 20, qty
		// 2, both discounts 100 and addprice2 3 give 43; a negative sum shows 0.
		if(c.getInt(c.getColumnIndex("dishcount"))>0){
			String tblno=c.getString(c.getColumnIndex("_id"));
			double costamt=helper.queryDouble("select ifnull(sum(Num_price *Num_num *int_discount*int_discount2*0.0001 + ifnull(num_addprice,0)*num_num + ifnull((num_num/abs(num_num))*num_addprice2,0)),0) from pos_u_orderdish where num_num <> 0 and ch_presentflag ='N' and ch_billno is null and ch_tableno='"+String.valueOf(tblno).replace("'", "''")+"'");
			
			if(costamt<0) costamt=0;
			
			amt.setText("￥"+costamt);
			amt.setTextColor(Color.RED);
			tblname.setTextColor(Color.RED);
		}else{
			// Resetting to black undoes red left on a recycled row.
			amt.setTextColor(Color.BLACK);
			tblname.setTextColor(Color.BLACK);
		}
		
		return v;
	}
}
