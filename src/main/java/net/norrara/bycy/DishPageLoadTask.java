/*
 * Loads the remaining pages of a dish menu. doInBackground queries pages 1 to pageCount - 1
 * through buildQuery, and onPostExecute adds one GridView per non-empty page to the scrolling
 * menu. Pages are added only if the menu code still equals the tab key the task started with;
 * otherwise every cursor is closed.
 */
package net.norrara.bycy;

import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.GridView;

import net.norrara.adapter.CustMenuAdapter;
import net.norrara.bycyMain.StartActivity;

public class DishPageLoadTask extends AsyncTask<Void, Void, Void>{
	StartActivity activity;
	String searchMode,tabKey;
    /**
     * Slot i holds page i; this task never fills slot 0.
     */
    Cursor pageCursors[]=new Cursor[100];
	public DishPageLoadTask(StartActivity activity,String searchMode,String tabKey){
		this.activity=activity;
		this.searchMode=searchMode;
		this.tabKey=tabKey;
	}
	/**
	 * Returns null instead of an empty cursor, so a null slot marks the first page with no rows.
	 */
	public Cursor queryPage(int pageIndex,String searchMode,String tab){
		Cursor c=buildQuery(pageIndex,searchMode,tab);
		if (c.getCount()==0){
			c.close();
			c=null;
		}
		return c;
		
	}
    @Override
	protected Void doInBackground(Void... params) {
		// onPostExecute adds no page when pageCount exceeds 98, so none is queried then.
		for (int i=1;i<activity.pageCount && activity.pageCount<=98;i++){
			pageCursors[i]=queryPage(i,searchMode,tabKey);
		}
	    return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (tabKey.equals(activity.menuState.getMenuCode())){
			for (int i=1;i<activity.pageCount && activity.pageCount<=98 ;i++){
				// Stops at the first empty page, so no later slot is added.
				if (pageCursors[i]==null){break;}
				GridView newGrid = new GridView(activity);
				CustMenuAdapter custAdapter = new CustMenuAdapter(activity,activity.posData,R.layout.list_cust_menu,
	      				pageCursors[i],
	      		        new String[]{"vch_dishname"},
	      		        new int[]{R.id.list_cust_meno});
				custAdapter.setImageHeight(activity.posData.imageHeight);
	      		newGrid.setAdapter(custAdapter);
	      		newGrid.setNumColumns(activity.posData.lineCount);
	      		newGrid.setBackgroundColor(Color.rgb(236, 236, 236));
	      		activity.scrollMenu.addView(newGrid);
	      		newGrid.setOnTouchListener(activity.pageTouchListener);
	      		newGrid.setOnItemClickListener(activity.itemClickListener);
	      		activity.menuState.bindScrollMenu(activity.scrollMenu);
			}

		} else {
			for (Cursor c : pageCursors) {
				if (c != null) c.close();
			}
		}

	}
	private Cursor buildQuery(int pageIndex,String searchMode,String tab){
		// quotes in the search text are doubled so they stay inside the SQL literal
		String safeTab = tab == null ? null : tab.replace("'", "''");
		// flowid is -2 in DISHED mode and -1 in every other mode.
		String sql="SELECT ch_dishno as _id," + ((searchMode.equals("DISHED"))?"-2":"-1") +" as flowid,vch_dishname,ch_suitflag,num_price";
		// priceKind is appended to num_price to form the name of the price column.
		sql+=(activity.posData.priceKind);
		sql+=(" as price,ch_dish_unitno,ch_saleflag,ch_curflag,ch_dish_seriesno,ch_dish_typeno FROM pos_bt_dish ");
		sql+=("WHERE ch_stopflag = 'N' ");
		if (searchMode.equals("PY")){
			sql+=" and vch_spell LIKE '%" + safeTab + "%'";
		}else if (searchMode.equals("CH")){
			sql+=" and vch_dishname LIKE '%" + safeTab + "%'";
		}else if (searchMode.equals("DISHED")){
			// Matches dishes on the current table's order lines that have no bill number and no
			// parent.
			sql+=" and exists (select ch_dishno from pos_u_orderdish where ch_billno is null and parentid is null and pos_u_orderdish.ch_tableno='"+activity.posData.tableNo+"' and pos_u_orderdish.ch_dishno = pos_bt_dish.ch_dishno)";

		}else if (searchMode.equals("SPECIAL")){
			sql+=(" and exists (" + activity.posData.buildSpecialQuery() + ")");
		}else{
			sql+=(" and ch_dish_typeno='" + activity.posData.currentTypeNo + "'");
		}

		// Page -1 returns every row. Otherwise posData.pageCount is the page size: with 12 rows
		// per page, page 2 reads limit 24,12, which is the 25th to 36th rows.
		if (pageIndex==-1){
			sql+=(" order by _id");
		}else{
			sql+=(" order by _id limit " + (activity.posData.pageCount * pageIndex) + "," + activity.posData.pageCount);
		}
		return activity.posData.rawQuery(sql);
	}
}
