/*
 * Wires the views of three screens onto fields of the owning StartActivity: the dish-ordering
 * grids, the customer picture menu and the main table screen. Each bind method looks views up by
 * id, stores them on the activity and turns off grid selection highlights. It then loads the data
 * that fills them and attaches click and touch listeners, most of which are given this initializer
 * so they can reach the activity. Each bind method must run after its layout is set, since
 * findViewById returns null for views that are not shown.
 */
package net.norrara.bycyMain;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.norrara.bycy.InputListView;
import net.norrara.bycy.R;
import net.norrara.bycy.ScrollImageMenu;

public class ScreenInitializer {

	/**
	 * Cast from the constructor's context. Every bind method reads and writes this activity's
	 * fields.
	 */
	StartActivity activity;

	/**
	 * These listeners are created during field initialization, before the constructor sets
	 * activity. They can therefore only use activity once a click arrives.
	 */
	public AdapterView.OnItemClickListener typeItemClickListener = new MenuTypeClickListener(
			this);

	public AdapterView.OnItemClickListener seriesItemClickListener = new SeriesItemClickListener(
			this);

	public AdapterView.OnItemClickListener menuItemClickListener = new SelectItemClickListener(
			this);

	

	/**
	 * Throws ClassCastException if the context is not a StartActivity.
	 */
	public ScreenInitializer(Context context) {
		this.activity = (StartActivity) context;
	}

	/**
	 * seriesGrid is not looked up here but is dereferenced below, so it must already be assigned
	 * on the activity.
	 */
	public void bindDishScreen() {
		
		this.activity.extraLayout = ((LinearLayout) this.activity
				.findViewById(R.id.dish_layout_command));

		this.activity.listGrid = ((GridView) this.activity
				.findViewById(R.id.dish_gv_type));

		this.activity.custMenuGrid = ((GridView) this.activity
				.findViewById(R.id.dish_gv_menu));

		// A fully transparent ColorDrawable hides the grid's selection highlight.
		this.activity.listGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.activity.custMenuGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		this.activity.seriesGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		this.activity.queryButton = ((Button) this.activity
				.findViewById(R.id.dish_btn_input));

		this.activity.loadDishTypes();

		this.activity.custMenuGrid.setOnTouchListener(new PageTouchListener(
				this));

		this.activity.custMenuGrid.setOnItemClickListener(this.menuItemClickListener);
		this.activity.listGrid.setOnItemClickListener(this.typeItemClickListener);

		this.activity.seriesGrid.setOnItemClickListener(this.seriesItemClickListener);

		((TextView) this.activity.findViewById(R.id.svr_txt_wifi))
				.setOnClickListener(new ModeToggleListener(this));

	}

	public void bindCustomerScreen() {

		// The activity itself becomes the menu image's touch listener, so StartActivity has to
		// implement View.OnTouchListener.
		this.activity.scrollMenu = ((ScrollImageMenu) this.activity
				.findViewById(R.id.ScrollLayoutTest));
		((ImageView) this.activity.findViewById(R.id.cust_img_menu))
				.setOnTouchListener(this.activity);

		((Button) this.activity.findViewById(R.id.cust_btn_closeimg))
				.setOnClickListener(new MenuViewClickListener(this));

		((Button) this.activity.findViewById(R.id.cust_btn_closeimg_page))
				.setOnClickListener(new ResetAllClickListener(this));

		((Button) this.activity.findViewById(R.id.cust_btn_bigimage_addmenu))
				.setOnClickListener(new BigImageAddDishListener(this));

		((Button) this.activity.findViewById(R.id.cust_btn_bigimage_menumemo))
				.setOnClickListener(new VisibilityToggleListener(this));

		this.activity.typeList = ((InputListView) this.activity
				.findViewById(R.id.cust_menu_type));

		this.activity.typeList.setSelector(new ColorDrawable(Color.TRANSPARENT));

		this.activity.searchEdit = ((EditText) this.activity
				.findViewById(R.id.cust_ed_queryname));
		
		((Button) this.activity.findViewById(R.id.cust_btn_querymenu))
				.setOnClickListener(new ClearSearchClickListener(this));

		((Button) this.activity.findViewById(R.id.cust_btn_bigmenu))
				.setOnClickListener(new ToggleDishListClickListener(this));

		// As in bindDishScreen, the dish types load after the list view is stored and before its
		// click listener is set.
		this.activity.loadDishTypes();

		this.activity.typeList
				.setOnItemClickListener(new CategoryItemClickListener(this));

	}

	

	/**
	 * Binds the main screen. An empty userName means not logged in, the same test
	 * startDataSync uses.
	 */
	public void bindMainScreen() {
		// userName must not be null here, since length() is called on it.
		TextView operatorTextView = (TextView) this.activity.findViewById(R.id.main_txt_oppname);
		if (this.activity.posData.userName.length() > 0)
		operatorTextView.setText("操作员："
				+ this.activity.posData.userCode + "(" + this.activity.posData.userName
				+ ")");
		else
			operatorTextView.setText("登录后才能通讯");
		this.activity.messageText = ((TextView) this.activity.findViewById(R.id.main_txt_msg));

		this.activity.tableTypeGrid = ((GridView) this.activity.findViewById(R.id.main_gv_tabletype));

		// Needs tableTypeGrid to be assigned just above.
		this.activity.posData.loadTableTypes(this.activity, this.activity.tableTypeGrid);

		this.activity.tableTypeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		this.activity.tableGrid = ((GridView) this.activity.findViewById(R.id.main_gv_table));

		// Needs tableGrid to be assigned just above. All tables are listed at first.
		this.activity.posData.loadTables(this.activity, this.activity.tableGrid, "ALL");

		this.activity.tableGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		this.activity.tableTypeGrid.setOnItemClickListener(new TableTypeClickListener(this));

		this.activity.tableGrid.setOnTouchListener(new TableGridTouchListener(this));

		this.activity.tableGrid.setOnItemClickListener(new ModeItemClickListener(this));

	}

}
