/*
 * Shows the lines of an order: the dish name with print memo and flag marks, line number, status
 * or operator, quantities, discount, add-on amount and line total. The base cursor binding fills
 * each row first, and getView then overwrites texts and colours. Output splits on
 * activity.posData.model: model 1 shows a status column, and other models show flags, operator,
 * discount and add-on. selectView sets the highlighted row, and getView re-applies it or selects
 * the last row when none is set. The constructor casts its context to StartActivity, so the
 * adapter works only inside that activity.
 */
package net.norrara.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

import net.norrara.bycy.R;
import net.norrara.bycyMain.StartActivity;

public class DishOrderAdapter extends SimpleCursorAdapter{
	
	/**
	 * -1 means no row is selected.
	 */
	int selectedPosition=-1;
	View selectedView=null;
	StartActivity activity;
	/**
	 * Both buffers are reused by every getView call and emptied at its start, so rows must be
	 * built one at a time.
	 */
	StringBuffer flagText=new StringBuffer(20);
	StringBuffer dishText=new StringBuffer(100);
	
	public DishOrderAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		
		activity=(StartActivity)context;
	}
	
	/**
	 * For id 0 a non-empty mark is appended only when the column is "Y". Otherwise the CheckBox
	 * with that id is checked for "Y" and cleared for anything else, and the mark is appended. A
	 * null column leaves the mark off and the checkbox as it was.
	 */
	private void appendFlag(View v,Cursor cursor,String key,int id,String mark){
		String flagY=cursor.getString(cursor.getColumnIndex(key));
		
		if(flagY!=null){
			if(id==0){
				if(flagY.equals("Y")&&mark.length()>0){
					flagText.append(mark);
				}
			}else{
				CheckBox cb=(CheckBox)v.findViewById(id);
				if(flagY.equals("Y")) {
					flagText.append(mark);
					cb.setChecked(true);
				}else{
					cb.setChecked(false);
				}
			}
		}		
	}
	
	public int getSelectedPosition(){
		return this.selectedPosition;
	}
	
	/**
	 * Clears the old row's background and highlights the new one; a null view clears the selection
	 * back to -1.
	 */
	public void selectView(View view,int index){
		if(selectedView!=null) selectedView.setBackgroundDrawable(null);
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
		
		// Clamps a selection that is past the end after the list shrank: with 3 rows a selection
		// of 5 becomes 2, and with 0 rows it becomes -1.
		if(this.selectedPosition>this.getCount()-1) this.selectedPosition=this.getCount()-1;
		
		if(position==this.selectedPosition) {
			v.setBackgroundResource(R.drawable.spacebar);
			selectedView=v;
			selectedPosition=position;
		}else if(position==this.getCount()-1&&this.selectedPosition==-1){
			v.setBackgroundResource(R.drawable.spacebar);
			selectedView=v;
			selectedPosition=position;
		}else{
			v.setBackgroundDrawable(null);
		}
		
		Cursor cursor=(Cursor)this.getItem(position);

		TextView dishname=(TextView)v.findViewById(R.id.dish_lv_dishname);

		dishText.delete(0, dishText.length());
		flagText.delete(0, flagText.length());
				
		dishText.append(cursor.getString(cursor.getColumnIndex("vch_dishname")));
		String dishmemo=cursor.getString(cursor.getColumnIndex("vch_print_memo"));
		if(dishmemo==null) dishmemo="";

		// Marks are joined in this order, so a hung, presented line with memo "x" reads
		// "name(x)[挂送]"; model 1 adds no marks.
		if(activity.posData.model!=1){
			appendFlag(v, cursor, "ch_hangflag", 0, "挂");
			appendFlag(v, cursor, "ch_suitflag", 0, "套");
			appendFlag(v, cursor, "ch_printflag", R.id.dish_lv_printflag, "");
			appendFlag(v, cursor, "ch_presentflag", 0, "送");
			appendFlag(v, cursor, "ch_specialflag", 0, "特");
			appendFlag(v, cursor, "ch_favourable", 0, "券");
		}
		
		if(dishmemo.length()>0) dishText.append("("+dishmemo+")");
		if(flagText.length()>0) dishText.append("["+flagText.toString()+"]");

        dishname.setText(dishText.toString());

		TextView lineno=(TextView)v.findViewById(R.id.dish_lv_lineno);
		lineno.setText(String.valueOf(position+1));
		
		String billno=cursor.getString(cursor.getColumnIndex("ch_billno"));
				
		// Lines without a bill number are shown in red: through the status text in model 1,
		// through the line number colour otherwise.
		if(activity.posData.model==1){
			TextView statusView=(TextView)v.findViewById(R.id.dish_lv_status);
			if(billno!=null){
				statusView.setText("已落单");
				statusView.setTextColor(Color.BLACK);
			}else{
				statusView.setText("未落单");
				statusView.setTextColor(Color.RED);
			}
		}else{
			if(billno!=null){
				lineno.setTextColor(Color.BLACK);
			}else{
				lineno.setTextColor(Color.RED);
			}
		}
				
		// 显示条码开始 显示条码的时候代表了规格
		String barcode=cursor.getString(cursor.getColumnIndex("spec"));
		
		// Only a null spec is replaced by "默认"; otherwise the view keeps what the base binding put
		// there.
		if(barcode==null){
			TextView bc=(TextView)v.findViewById(R.id.dish_lv_barcode);
			bc.setText("默认");
		}
		
		// 显示条码结束
		
		if(activity.posData.model!=1){
			// 显示操作员开始
			String vch_operid=cursor.getString(cursor.getColumnIndex("vch_operid"));
			String operid=cursor.getString(cursor.getColumnIndex("operid"));
			if(vch_operid==null) vch_operid="";
			// Operator "1001" is shown as "System"; another operator is written only when the
			// operid column is null.
			if(vch_operid.equals("1001")){
				TextView tc=(TextView)v.findViewById(R.id.dish_lv_operid);
				tc.setText("System");
			}else if(operid==null){
				TextView tc=(TextView)v.findViewById(R.id.dish_lv_operid);
				tc.setText(vch_operid);
			}
			// 显示操作员结束
		}
		
		double int_discount2=cursor.getDouble(cursor.getColumnIndex("int_discount2"));
		double int_discount=cursor.getDouble(cursor.getColumnIndex("int_discount"));
		// The two discounts are percentages multiplied into one: 90 and 80 give 72.
		double num_integral_discount=int_discount*int_discount2*0.01;
		double num_num=cursor.getDouble(cursor.getColumnIndex("num_num"));
		
		// Colours are set in both branches because recycled rows keep the previous line's colours.
		if(num_num<0){
			TextView tc=(TextView)v.findViewById(R.id.dish_lv_dishno);
			tc.setTextColor(Color.RED);
			tc=(TextView)v.findViewById(R.id.dish_lv_dishname);
			tc.setTextColor(Color.RED);
			tc=(TextView)v.findViewById(R.id.dish_lv_num);
			tc.setTextColor(Color.RED);
			tc=(TextView)v.findViewById(R.id.dish_lv_barcode);
			tc.setTextColor(Color.RED);
		}else{
			TextView tc=(TextView)v.findViewById(R.id.dish_lv_dishno);
			tc.setTextColor(Color.BLACK);
			tc=(TextView)v.findViewById(R.id.dish_lv_dishname);
			tc.setTextColor(Color.BLACK);
			tc=(TextView)v.findViewById(R.id.dish_lv_num);
			tc.setTextColor(Color.BLACK);
			tc=(TextView)v.findViewById(R.id.dish_lv_barcode);
			tc.setTextColor(Color.BLACK);
		}
		
//		显示加料份数
		double num_fee_num=cursor.getDouble(cursor.getColumnIndex("m_dish_memonums"));
		
		// With add-ons, a second line of "只数" goes under the unit text, or under the barcode view
		// when the layout has no dish_lv_unitno.
		if(num_fee_num>0){
			TextView tv=(TextView)v.findViewById(R.id.dish_lv_unitno);
			if(tv==null){
				TextView bar=(TextView)v.findViewById(R.id.dish_lv_barcode);
				if(barcode==null){
					bar.setText("默认\n\n只数");
				}else{
					bar.setText(barcode+"\n\n只数");
				}
			}else{
				String unit=cursor.getString(cursor.getColumnIndex("unit"));
				tv.setText(unit+"\n\n只数");			
			}			
			TextView tc=(TextView)v.findViewById(R.id.dish_lv_num);
			tc.setText(cursor.getString(cursor.getColumnIndex("num_num"))+"\n\n"+num_fee_num);
		}				
		
		// 给无条码商品特别标识 
		TextView tv=(TextView)v.findViewById(R.id.dish_lv_dishname);
		String dishBarcode=cursor.getString(cursor.getColumnIndex("ch_dish_barcode"));
		
		if(dishBarcode==null) dishBarcode="";
		// This runs after the quantity colouring, so the name colour depends only on whether
		// ch_dish_barcode is empty.
		if(dishBarcode.length()==0){
			tv.setTextColor(Color.RED);
		}else{
			tv.setTextColor(Color.BLACK);
		}
		
		// 计算单个商品的总价-核算价
		double num_price=cursor.getDouble(cursor.getColumnIndex("num_price"));
		double num_addprice=cursor.getDouble(cursor.getColumnIndex("num_addprice"));
		double num_addprice2=cursor.getDouble(cursor.getColumnIndex("num_addprice2"));
		
		double add_total=0;
		// Line total is price × qty × discount% / 100 + add-on × qty, then num_addprice2 is added
		// for positive qty and subtracted otherwise. Price 20, qty 2, discount 72, add-on 1 and
		// addprice2 3 give 28.8 + 2 + 3 = 33.8; qty -2 gives -33.8.
		if(num_num>0){
			add_total=num_price*num_num*num_integral_discount*0.01+num_addprice*num_num+num_addprice2;			
		}else{
			add_total=num_price*num_num*num_integral_discount*0.01+num_addprice*num_num-num_addprice2;
		}
		
		if(activity.posData.model!=1){
			DecimalFormat discountFormat=new DecimalFormat("0");
			tv=(TextView)v.findViewById(R.id.dish_lv_discount);
			// DecimalFormat "0" rounds half-even to a whole number, so 72.5 shows as "72".
			tv.setText(discountFormat.format(num_integral_discount));
			tv=(TextView)v.findViewById(R.id.dish_lv_addprice);
			if(num_num>0){
				tv.setText(num_addprice*num_num+num_addprice2+"");
			}else{
				tv.setText(num_addprice*num_num-num_addprice2+"");
			}
		}
		
		tv=(TextView)v.findViewById(R.id.dish_lv_amt);
		DecimalFormat amountFormat=new DecimalFormat("0.00");
		tv.setText(amountFormat.format(add_total));
		
		// 显示总价
		String dishid=cursor.getString(cursor.getColumnIndex("ch_dishno"));
		String dishnoAndAmount=dishid+"\n\n"+amountFormat.format(add_total);
		
		tv=(TextView)v.findViewById(R.id.dish_lv_dishno);
		
		// Both spans run from the end of the dish number through the "\n\n" and the amount, so
		// only the total is blue bold italic.
		SpannableStringBuilder builder=new SpannableStringBuilder(dishnoAndAmount);
		ForegroundColorSpan foreBlue=new ForegroundColorSpan(Color.BLUE);
		builder.setSpan(foreBlue, dishid.length(), dishnoAndAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), dishid.length(), dishnoAndAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(builder);
		
		return v;
	}
}
