/*
 * Carries out the table-page operations on the StartActivity it is built with, reading the
 * selected table from the table grid's cursor and writing the results into the activity's posData.
 * onTableButtonClick dispatches each button. Some operations finish at once by queuing one
 * "#%"-joined command in selectedDishes and calling syncHelper.startDataSync. Others only store a
 * code in pendingTableOp and ask for a second table. transferTable, mergeTable, joinTable and
 * transferNewDishes check a newly picked table against posData.tableNo and open a non-cancelable
 * three-button dialog whose listeners confirm, keep the pending code for a re-pick, or clear it.
 */
package net.norrara.bycyMain;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import net.norrara.adapter.TableAdapter;
import net.norrara.bycy.BYCYApp;
import net.norrara.bycy.R;

/**
 * Table operations driven by the table page buttons. pendingTableOp holds a pending operation code
 * that is finished when the next table is picked.
 */
public class TableActions
{
	/**
	 * The activity whose grid, posData, selectedDishes and pendingTableOp the methods here read
	 * and write; it is set once by the constructor.
	 */
	StartActivity activity = null;

	/**
	 * The context must be a StartActivity, because any other Context fails this cast with
	 * ClassCastException.
	 */
	public TableActions(Context context) {
		this.activity = (StartActivity) context;
	}
	
	/**
	 * Returns "" when there is no cursor or it has no rows, so callers test length() > 0 to find
	 * out whether a table is selected.
	 */
	public String getColumnValue(String para) {
		Cursor cr = (Cursor) activity.tableGrid.getItemAtPosition(((TableAdapter) activity.tableGrid.getAdapter()).getSelectedPosition());
		String columnValue = "";
		if ((cr != null) && cr.getCount() > 0) {
			columnValue = cr.getString(cr.getColumnIndex(para));
		}
		return columnValue;
	}
	
	/**
	 * The picked target must be free (opensort 0). Any other value, including -1 when nothing is
	 * selected, shows a message and leaves pendingTableOp set so that another table can be tried.
	 */
	public void transferTable() {
		int openState = getSelectedOpenState();
		if (openState != 0) {
			activity.showMessage("输入台已开，请重新选择");
		} else {
				final String tableNo = getSelectedTableNo();
				// Picking the current table again ends the operation and clears the pending code.
				if (activity.posData.tableNo.equals(tableNo)) {
					activity.showMessage("操作的台号一样，退出操作");
					activity.pendingTableOp = 0;
				} else {
					AlertDialog.Builder msg = new AlertDialog.Builder(activity);
					msg.setCancelable(false);
					this.activity.setDialogIcon(msg);
					msg.setTitle("确定要把" + activity.posData.tableNo + "转到" + tableNo + "吗？");
					msg.setPositiveButton("确定操作", new ConfirmTransferListener(this));
					msg.setNeutralButton("重选台号", new ReselectNeutralListener(this));
					msg.setNegativeButton("取消操作", new CancelTransferListener(this));
					activity.posData.showDialog(msg);
				}
		}
	}

	/**
	 * The login, tablefresh, changedish and vege buttons work without a login; every other button
	 * needs a non-empty userName.
	 */
	public void onTableButtonClick(View v) {
		int viewId = v.getId();
		if ((viewId != R.id.table_image_login) && (viewId != R.id.table_image_tablefresh) && (viewId != R.id.table_image_changedish) && (viewId != R.id.table_image_vege)
				&& (activity.posData.userName.length() <= 0)) {
			activity.showMessage("请登录后再进行操作");
		} else {
			switch (viewId) {
			case R.id.table_image_login:
				activity.showLoginDialog();
				break;
			case R.id.table_image_opentable:
				this.openTable();
				break;
			case R.id.table_image_vege:
				// The selected _id becomes the current table. If it is non-empty, the table type's
				// price kind is looked up, falling back to "1" when the query gives an empty
				// string, and page 61 is shown.
				this.activity.posData.tableNo = this.getColumnValue("_id");
				if (this.activity.posData.tableNo.length() > 0) {
					this.activity.posData.tableTypeNo = this.getColumnValue("ch_table_typeno");
					((BYCYApp) this.activity.getApplication()).mainActivity = this.activity;
					this.activity.posData.priceKind = this.activity.posData.queryString("select ch_pricekind from pos_bt_table_type where ch_table_typeno = "
							+ sqlLiteral(this.activity.posData.tableTypeNo));
					if (this.activity.posData.priceKind.length() == 0) {
						this.activity.posData.priceKind = "1";
					}
					this.activity.showPage(61);
				} else {
					this.activity.showMessage("请选择要操作的台");
				}
				break;
			case R.id.table_image_changedish:
				this.activity.posData.tableNo = this.getSelectedTableNo();
				if (this.activity.posData.tableNo.length() > 0) {
					// The move proceeds only when countUnsentDishes is positive. Code 18 then
					// stays in pendingTableOp while the user picks the target table.
					int unsend = this.activity.menuHandler.countUnsentDishes();
					if (unsend > 0) {
						this.activity.pendingTableOp = 18;
						this.activity.showMessage("请选择菜式要转入的台号");
					} else {
						this.activity.showMessage(this.activity.posData.tableNo + "没有新加菜式可转");
					}
				} else {
					this.activity.showMessage("请选择要操作的台");
				}
				break;
			case R.id.table_image_addtable:
				this.activity.posData.tableNo = this.getSelectedTableNo();
				if (this.activity.posData.tableNo.length() > 0) {
					// Only opensort 1 is accepted here; 0, or -1 when there is no cursor, is
					// refused with a message. The same check guards the next four buttons.
					int openState = this.getSelectedOpenState();
					if (openState == 1) {
						this.activity.pendingTableOp = 7;
						this.activity.showMessage("请选择要拼入的台号");
					} else {
						this.activity.showMessage("未开的台不能进行拼台操作");
					}
				} else {
					this.activity.showMessage("请选择要操作的台");
				}
				break;
			case R.id.table_image_transtable:
				this.activity.posData.tableNo = this.getSelectedTableNo();
				if (this.activity.posData.tableNo.length() > 0) {
					int openState = this.getSelectedOpenState();
					if (openState == 1) {
						this.activity.pendingTableOp = 4;
						this.activity.showMessage("请选择原台要转入的台号");
					} else {
						this.activity.showMessage("未开的台不能进行转台操作");
					}
				} else {
					this.activity.showMessage("请选择要操作的台");
				}
				break;
			case R.id.table_image_onebill:
				this.activity.posData.tableNo = this.getSelectedTableNo();
				if (this.activity.posData.tableNo.length() > 0) {
					int openState = this.getSelectedOpenState();
					if (openState == 1) {
						this.activity.pendingTableOp = 5;
						this.activity.showMessage("请选择要合的台号");
					} else {
						this.activity.showMessage("未开的台不能进行合台操作");
					}
				} else {
					this.activity.showMessage("请选择要操作的台");
				}
				break;
			case R.id.table_image_removetable:
				this.activity.posData.tableNo = this.activity.tableActions.getSelectedTableNo();
				if (this.activity.posData.tableNo.length() > 0) {
					int openState = this.activity.tableActions.getSelectedOpenState();
					if (openState == 1) {
						this.activity.selectedDishes.clear();
						// The list is cleared first so that this one command is all startDataSync
						// sees. Fields are joined by "#%", with a trailing separator.
						this.activity.selectedDishes.add("-1#%XT#%" + this.activity.posData.userCode + "#%" + this.activity.posData.tableNo + "#%");
						this.activity.syncHelper.startDataSync(this.activity, 0, true);
					} else {
						this.activity.showMessage("只有已开的台才能消台");
					}
				} else {
					this.activity.showMessage("请选择要操作的台");
				}
				break;
			case R.id.table_image_doubletable:
				this.activity.posData.tableNo = this.getSelectedTableNo();
				if (this.activity.posData.tableNo.length() > 0) {
					int openState = this.getSelectedOpenState();
					if (openState == 1) {
						// Unlike the buttons above, this goes straight to the input dialog with
						// code 6 and does not wait for a second table pick.
						this.activity.showInputDialog("拆台操作", 6);
					} else {
						this.activity.showMessage("只有已开的台才能进行拆台");
					}
				} else {
					this.activity.showMessage("请选择要操作的台");
				}
				break;
			case R.id.table_image_tableprint:
				// Both values come from getColumnValue, so with no selection they are empty
				// strings when showCheckoutDialog runs.
				this.activity.posData.tableName = this.getColumnValue("vch_tablename");
				this.activity.posData.tableNo = this.getColumnValue("_id");
				this.activity.showCheckoutDialog();
				break;
			case R.id.table_image_tablefresh:
				// Refresh clears any pending table operation before it queues its own command.
				this.activity.pendingTableOp = 0;
				this.activity.selectedDishes.clear();
				// Command with only the code and userCode, and a trailing separator.
				this.activity.selectedDishes.add("-1#%FRESHTBL#%" + this.activity.posData.userCode + "#%");
				this.activity.syncHelper.startDataSync(this.activity, 0, false);
				break;
			default:
				this.activity.showMessage("此功能尚未完成");
				break;
			}
		}
	}

	/**
	 * Second step of joining tables. The picked table becomes pickedTableNo and must not be open.
	 */
	public void joinTable() {
		// The picked table is kept in posData.pickedTableNo rather than in a local variable, so it
		// outlives this call; the dialog title reads it from there.
		this.activity.posData.pickedTableNo = this.getSelectedTableNo();
		if (activity.posData.tableNo.equals(activity.posData.pickedTableNo)) {
			activity.showMessage("操作的台号一样，退出操作");
			this.activity.pendingTableOp = 0;
		} else {
			int openState = this.getSelectedOpenState();
			if (openState != 0) {
				activity.showMessage("输入台已开，请重新选择");
			} else {

				AlertDialog.Builder msg = new AlertDialog.Builder(activity);
				msg.setCancelable(false);
				this.activity.setDialogIcon(msg);
				msg.setTitle("确定要把" + activity.posData.pickedTableNo + "拼到" + activity.posData.tableNo + "吗？");
				msg.setPositiveButton("确定操作", new ConfirmJoinListener(this));
				msg.setNeutralButton("重选台号", new NeutralDismissListener(this));
				msg.setNegativeButton("取消操作", new CancelJoinListener(this));
				activity.posData.showDialog(msg);
			}
		}
	}
	
	/**
	 * Asks the user to confirm pickedTableNo and the given count. 是 runs ConfirmGuestCountListener
	 * with people as passed, and 否 only closes the dialog.
	 */
	protected void confirmGuestCount(final String people) {
		AlertDialog.Builder msg = new AlertDialog.Builder(activity);
		msg.setCancelable(false);
		this.activity.setDialogIcon(msg);
		msg.setTitle("你确认选择的台号是：" + this.activity.posData.pickedTableNo + "，人数：" + people);

		msg.setPositiveButton("是", new ConfirmGuestCountListener(this, people));

		msg.setNegativeButton("否", new DismissListener(this));
		activity.posData.showDialog(msg);
	}

	/**
	 * Mirror of transferTable with the opposite state rule: the picked table must already be open
	 * (opensort 1) and differ from posData.tableNo, and it is merged into the current table.
	 */
	public void mergeTable() {
		final String tableNo = this.getSelectedTableNo();
		if (this.activity.posData.tableNo.equals(tableNo)) {
			this.activity.showMessage("操作的台号一样,退出操作");
			this.activity.pendingTableOp = 0;
		} else {
			int openState = this.getSelectedOpenState();
			if (openState != 1) {
				this.activity.showMessage("请重新选择已开的台进行合台");
			} else {

				AlertDialog.Builder msg = new AlertDialog.Builder(this.activity);
				msg.setCancelable(false);
				this.activity.setDialogIcon(msg);
				msg.setTitle("确定要把" + tableNo + "合到" + this.activity.posData.tableNo + "吗？");
				msg.setPositiveButton("确定操作", new ConfirmMergeListener(this));
				msg.setNeutralButton("重选台号", new ReselectMergeListener(this));
				msg.setNegativeButton("取消操作", new CancelMergeListener(this));
				this.activity.posData.showDialog(msg);
			}
		}
	}
	
	/**
	 * String.valueOf turns null into the text "null". sqlEscapeString wraps the value in single
	 * quotes and doubles any inner quote, so A'1 becomes 'A''1'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Returns "" when the grid yields no cursor; otherwise it returns the _id column of the row
	 * the cursor points at.
	 */
	public String getSelectedTableNo() {
		Cursor cr = (Cursor) activity.tableGrid.getItemAtPosition(((TableAdapter) activity.tableGrid.getAdapter()).getSelectedPosition());
		if (cr == null) {
			return "";
		} else {
			return cr.getString(cr.getColumnIndex("_id"));
		}
	}
	
	/**
	 * Returns -1 for no cursor, otherwise opensort. The branches in this class accept 1 where an
	 * opened table is required and 0 where a free one is.
	 */
	public int getSelectedOpenState() {
		Cursor cr = (Cursor) activity.tableGrid.getItemAtPosition(((TableAdapter) activity.tableGrid.getAdapter()).getSelectedPosition());
		if (cr == null) {
			return -1;
		} else {
			return cr.getInt(cr.getColumnIndex("opensort"));
		}
	}
	
	/**
	 * Loads the selected table's type and price kind (default "1") first, so that every branch
	 * below sees them, then branches on posData.model.
	 */
	public void openTable() {
		final String tableNo = this.getColumnValue("_id");
		this.activity.posData.tableTypeNo = this.getColumnValue("ch_table_typeno");
		this.activity.posData.priceKind = this.activity.posData.queryString("select ch_pricekind from pos_bt_table_type where ch_table_typeno = "
				+ sqlLiteral(this.activity.posData.tableTypeNo));
		if (this.activity.posData.priceKind.length() == 0) {
			this.activity.posData.priceKind = "1";
		}
                // The direct path is taken for model 1 or 3, or for any model when the selected
                // table is already open. Otherwise the table goes on to the login check and the
                // open-table input dialog with code 3.
                if (activity.posData.model == 1 || activity.posData.model == 3 || this.getSelectedOpenState() == 1) {
			if (tableNo.length() > 0) {
				if (activity.posData.model == 3) { // 加菜操作
					if (activity.posData.priceKind.equals(activity.posData.priceKind)) {
						// With addMode set, the table becomes current at once and page 63 is
						// shown. Otherwise it is only staged as pickedTableNo, and the guest count
						// is confirmed first.
						if (this.activity.posData.addMode) {
							this.activity.posData.tableNo = tableNo;
							this.activity.posData.tableName = this.getColumnValue("vch_tablename");
							this.activity.posData.saveTableSettings();
							this.activity.showPage(63);
						} else {
							this.activity.posData.tableName = this.getColumnValue("vch_tablename");
							this.activity.posData.pickedTableNo = tableNo;
							// A stored count of zero or more skips the input dialog; for example,
							// a count of 4 opens confirmGuestCount with "4".
							int people = this.activity.posData.queryInt("select int_person from pos_u_table where ch_tableno="
									+ sqlLiteral(this.activity.posData.pickedTableNo));
							// A negative count means no stored value. The table's seats in
							// pos_bt_table are tried next, then 1, and the user is asked to confirm
							// or edit it.
							if (people < 0) {
								people = this.activity.posData.queryInt("select int_person from pos_bt_table where ch_tableno="
										+ sqlLiteral(tableNo));
								if (people < 0) {
									people = 1;
								}
								// The prompt and the default count are joined by "#%", and code 8
								// is passed along with them.
								this.activity.showInputDialog("输入" + tableNo + "的用餐人数#%" + people, 8);
							} else {
								confirmGuestCount(String.valueOf(people));
							}
						}
					} else {
						this.activity.showMessage("选择台的价格类型同新加菜式价格类型不一致");
					}
				} else if (activity.posData.model == 2) {
					this.activity.posData.tableNo = tableNo;
					this.activity.showPage(61);
				} else if (activity.posData.model == 1) {
					this.activity.posData.tableNo = tableNo;
					this.activity.posData.tableName = this.getColumnValue("vch_tablename");
					this.activity.posData.saveTableSettings();
					this.activity.showPage(65);
				}
			} else {
				this.activity.showMessage("请选择要操作的台");
			}
		} else if (activity.posData.model == 2 && activity.posData.userName.length() <= 0) {
			this.activity.showMessage("请登录后再进行操作");
		} else {
			// tableNo is assigned before the check, so with no selection it is left as "".
			this.activity.posData.tableNo = this.getSelectedTableNo();
			if (this.activity.posData.tableNo.length() > 0) {
				this.activity.showInputDialog("开台操作", 3);
			} else {
				this.activity.showMessage("请选择要操作的台");
			}
		}

	}
	
	/**
	 * Unlike transferTable and mergeTable, no opensort check is made here: any table other than
	 * the current one gets the dialog.
	 */
	public void transferNewDishes() {
		final String tableNo = this.getSelectedTableNo();
		if (this.activity.posData.tableNo.equals(tableNo)) {
			this.activity.showMessage("操作的台号一样，退出操作");
			this.activity.pendingTableOp = 0;
		} else {

			AlertDialog.Builder msg = new AlertDialog.Builder(this.activity);
			msg.setCancelable(false);
			this.activity.setDialogIcon(msg);
			msg.setTitle("确定要把" + this.activity.posData.tableNo + "的新加菜式转到" + tableNo + "吗？");
			msg.setPositiveButton("确定操作", new ConfirmMoveDishesListener(this));
			msg.setNeutralButton("重选台号", new ReselectTableListener(this));
			msg.setNegativeButton("取消操作", new CancelMoveDishesListener(this));
			this.activity.posData.showDialog(msg);
		}
	}

	/**
	 * Fills three labels from posData. Model 1 uses the num_txt_* views with text prefixes, other
	 * models use the cust_txt_* views with bare values, and in both an empty tableNo shows 未选.
	 */
	public void refreshTableLabels() {
		if (this.activity.posData.model == 1) {
			TextView cust_txt_tblname = (TextView) this.activity.findViewById(R.id.num_txt_tblname);
			cust_txt_tblname.setText("台名：" + this.activity.posData.tableName);

			TextView cust_txt_tblno = (TextView) this.activity.findViewById(R.id.num_txt_tblno);
			if (this.activity.posData.tableNo.length() > 0) {
				cust_txt_tblno.setText("台号：" + this.activity.posData.tableNo);
			} else {
				cust_txt_tblno.setText("未选");
			}

			TextView cust_txt_person = (TextView) this.activity.findViewById(R.id.num_txt_person);
			cust_txt_person.setText("人数：" + String.valueOf(this.activity.posData.guestCount));
		} else {
			TextView cust_txt_tblname = (TextView) this.activity.findViewById(R.id.cust_txt_tblname);
			cust_txt_tblname.setText(this.activity.posData.tableName);

			TextView cust_txt_tblno = (TextView) this.activity.findViewById(R.id.cust_txt_tblno);
			if (this.activity.posData.tableNo.length() > 0) {
				cust_txt_tblno.setText(this.activity.posData.tableNo);
			} else {
				cust_txt_tblno.setText("未选");
			}

			TextView cust_txt_person = (TextView) this.activity.findViewById(R.id.cust_txt_person);
			cust_txt_person.setText(String.valueOf(this.activity.posData.guestCount));
		}
	}
	
}
