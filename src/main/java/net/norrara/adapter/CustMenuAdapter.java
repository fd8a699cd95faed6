/*
 * Fills each cell of a customer menu grid with a dish image, the dish name, a price and a badge
 * showing how many of that dish are already ordered at the current table. The shared helper
 * supplies the image source and the database queries. It also supplies the special price lookup,
 * the table number and the text and background colours, so all cells use the same settings.
 * setImageHeight only affects cells drawn after it is called, because the height is applied inside
 * getView.
 */
package net.norrara.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import net.norrara.bycy.R;
import net.norrara.bycy.PosDatabase;

public class CustMenuAdapter extends SimpleCursorAdapter{
	private Context context;
	private PosDatabase helper;
	/**
	 * Height in pixels written into the image's layout params on every getView call; 75 until
	 * setImageHeight changes it.
	 */
	private int imageHeight=75;
	
	public CustMenuAdapter(Context context, PosDatabase helper, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context=context;
		this.helper=helper;
	}
	
	public void setImageHeight(int height){
		this.imageHeight=height;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated only when none is passed in; every cell is then filled for this
		// position, as a recycled one still shows its earlier dish.
		if(convertView==null){
			LayoutInflater inflater=LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.list_cust_menu, null);
		}
			ImageView imageView=(ImageView)convertView.findViewById(R.id.list_cust_image);
			TextView menuView=(TextView)convertView.findViewById(R.id.list_cust_meno);
			TextView priceView=(TextView)convertView.findViewById(R.id.list_cust_price);
			
			// The cast requires the image's parent in list_cust_menu to be a RelativeLayout, or
			// getView throws ClassCastException.
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)imageView.getLayoutParams();
			lp.height=this.imageHeight;
			imageView.setLayoutParams(lp);
			
			Cursor c=(Cursor)this.getItem(position);
			// The "_id" column holds the dish number that keys the image, the ordered quantity and
			// the special price lookups below.
			String dishno=c.getString(c.getColumnIndex("_id"));
			
			// Any exception while loading the image leaves the cell's image as is, and the cell
			// is still filled.
			try{
				// helper.fileMenuImage chooses the image source: a bitmap from loadSmallBitmap, or
				// raw bytes from getDishSmallImage that are decoded here.
				if(helper.fileMenuImage){
					
					Bitmap bmp=helper.loadSmallBitmap(dishno);
					
					if(bmp!=null){
						imageView.setImageBitmap(bmp);
					}else{
						imageView.setImageResource(R.drawable.defaultdish);
					} 
					
				}else{
				
					byte[] image=helper.getDishSmallImage(dishno);
					if(image!=null){	
						
						// Byte arrays of 10 bytes or fewer get the default dish image instead of
						// being decoded.
						if(image.length>10){	
							Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
							imageView.setImageBitmap(bitmap);
						} else{
							imageView.setImageResource(R.drawable.defaultdish);
						}
						
					}else{
						imageView.setImageResource(R.drawable.defaultdish);
					}
					
				}
				
			}catch(Exception ee){}
			
			// 显示已点数量
			double selectqty=helper.queryDouble("select sum(num_num) from pos_u_orderdish where ch_billno is null and parentid is null and ch_dishno='"+String.valueOf(dishno).replace("'", "''")+"' and ch_tableno='"+String.valueOf(helper.tableNo).replace("'", "''")+"'");
			// selectqty sums num_num over order lines with no bill number and no parent for this
			// dish at helper.tableNo; single quotes in both values are doubled so each stays
			// inside its SQL literal.
			View qtyview=(View)convertView.findViewById(R.id.layout_cust_qtyview);
			TextView selectedView=(TextView)convertView.findViewById(R.id.cust_img_selectqty);
			// Only a positive sum shows the badge, and GONE removes its space. The double is
			// concatenated as is, so lines of 2 and -1 show "1.0".
			if(selectqty>0){
				qtyview.setVisibility(View.VISIBLE);
				selectedView.setText(""+selectqty);
			}else{
				qtyview.setVisibility(View.GONE);				
			}

			String dishname=c.getString(c.getColumnIndex("vch_dishname"));
			// A special price of zero or more replaces the cursor's "price" column; a negative
			// result means none, so 0 still shows as a special price.
			double menuPrice=helper.getSpecialPrice(dishno, "默认");
			if(menuPrice>=0){
				priceView.setText("特价:￥"+String.valueOf(menuPrice));
			} else {
				priceView.setText("￥"+String.valueOf(c.getDouble(c.getColumnIndex("price"))));
			}
			
			priceView.setTextColor(this.helper.menuTextColor);
			
			menuView.setTextColor(this.helper.menuTextColor);
			// Adding 0x7d000000 sets the alpha byte when menuBackColor holds only RGB bits, e.g.
			// 0x00FF0000 becomes 0x7DFF0000, a see-through red.
			menuView.setBackgroundColor(0x7d000000+this.helper.menuBackColor);
			menuView.setText(dishname);
	
		return convertView;
	}
}
