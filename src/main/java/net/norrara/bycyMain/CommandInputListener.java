/*
 * Dispatches the text typed into the numbered input dialogs, the serial number choosing the case.
 * Many cases store credentials split around "." into userCode and userPass, replace selectedDishes
 * with one "#%"-separated command and call syncHelper.startDataSync; others edit local order rows
 * or open a follow-up dialog. Some flows span two dialogs and share pendingCancel and
 * pendingQtyChange with CancelReasonListener and the earlier dialog. Empty or "." input is refused
 * before any case runs.
 */
package net.norrara.bycyMain;

import android.database.Cursor;

import java.math.BigDecimal;

import net.norrara.dialog.InputCallback;

class CommandInputListener implements InputCallback {
    final StartActivity activity;

    CommandInputListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        // Cancelling only clears the flag; unlike empty input, it leaves tableNo as it is.
        activity.dialogShowing = false;
    }

    @Override
    public void onConfirm(int serialNumber, String inputText) {
        activity.dialogShowing = false;
        // A lone "." is treated the same as empty input.
        if (inputText.length() == 0 || inputText.equals(".")) {
            // For dialog 8, empty input also clears tableNo before the message is shown.
            if (serialNumber == 8) {
                activity.posData.tableNo = "";
            }
            activity.showMessage("没有输入数据，不进行操作");
        } else {
            System.out.println(serialNumber);
            switch (serialNumber) {
                case 1:
                    // Login: input "07.123" gives userCode "07" and userPass "123", queued as
                    // "-1#%DL#%07#%123#%".
                    activity.posData.userCode = StartActivity.substringBefore(inputText, ".");
                    activity.posData.userPass = StartActivity.substringAfter(inputText, ".");
                    activity.selectedDishes.clear();
                    activity.selectedDishes.add(0, "-1#%DL#%" + activity.posData.userCode + "#%" + activity.posData.userPass + "#%");
                    activity.syncHelper.startDataSync(activity, 0, false);
                    break;
                case 2:
                    activity.initDishList();
                    activity.posData.lastTableNo = "XX";
                    activity.posData.saveSettings();
                    break;
                case 3:
                    activity.selectedDishes.clear();
                    activity.selectedDishes.add(inputText);
                    // The typed text is queued as the command itself. In modes 1 and 3 the
                    // credentials stored by dialog 16 just before are cleared before the sync, and
                    // the last startDataSync argument is false rather than true.
                    if (activity.posData.model == 3 || activity.posData.model == 1) {
                        activity.posData.userCode = "";
                        activity.posData.userPass = "";
                        activity.syncHelper.startDataSync(activity, 0, false);
                        break;
                    } else {
                        activity.syncHelper.startDataSync(activity, 0, true);
                        break;
                    }
                case 8:
                    activity.tableActions.confirmGuestCount(inputText);
                    break;
                case 9:
                    activity.posData.userCode = StartActivity.substringBefore(inputText, ".");
                    activity.posData.userPass = StartActivity.substringAfter(inputText, ".");
                    // int_id of the menu handler's current row picks the dish; at 0 or less
                    // nothing is sent, though the credentials stay stored.
                    int menuId = activity.menuHandler.getCursorInt("int_id");
                    if (menuId > 0) {
                        activity.selectedDishes.clear();
                        activity.selectedDishes.add("-1#%CUSTPRESENTDISH#%" + activity.posData.userCode + "#%" + activity.posData.userPass + "#%" + activity.posData.tableNo + "#%" + menuId + "#%");
                        activity.syncHelper.startDataSync(activity, 0, false);
                        break;
                    }
                    break;
                case 11:
                    activity.posData.userCode = StartActivity.substringBefore(inputText, ".");
                    activity.posData.userPass = StartActivity.substringAfter(inputText, ".");
                    activity.menuHandler.sendOrder();
                    break;
                case 12:
                    activity.posData.userCode = StartActivity.substringBefore(inputText, ".");
                    activity.posData.userPass = StartActivity.substringAfter(inputText, ".");
                    int favDishId = activity.menuHandler.getCursorInt("int_id");
                    if (favDishId > 0) {
                        activity.selectedDishes.clear();
                        activity.selectedDishes.add("-1#%CUSTFAVDISH#%" + activity.posData.userCode + "#%" + activity.posData.userPass + "#%" + activity.posData.tableNo + "#%" + favDishId + "#%");
                        activity.syncHelper.startDataSync(activity, 0, false);
                        break;
                    }
                    break;
                case 13:
                    activity.posData.userCode = StartActivity.substringBefore(inputText, ".");
                    activity.posData.userPass = StartActivity.substringAfter(inputText, ".");
                    // Needs a current row with int_id above 0; otherwise the credentials stay
                    // stored and the parked reason is not sent.
                    if (activity.menuHandler.getCursorInt("int_id") > 0) {
                        // The tail here is pendingCancel, the reason kept by CancelReasonListener,
                        // and it has no trailing "#%".
                        String command = "-1#%CUSTDELDISH#%" + activity.posData.userCode + "#%" + activity.posData.userPass + "#%" + activity.pendingCancel;
                        activity.selectedDishes.clear();
                        activity.selectedDishes.add(command);
                        activity.syncHelper.startDataSync(activity, 0, false);
                        break;
                    }
                    break;
                case 14:
                    activity.posData.userCode = StartActivity.substringBefore(inputText, ".");
                    activity.posData.userPass = StartActivity.substringAfter(inputText, ".");
                    activity.selectedDishes.clear();
                    // pendingQtyChange was set by dialog 36 before it asked for credentials, so this
                    // appends the quantity text typed there.
                    activity.selectedDishes.add("-1#%CUSTNUMCHANGE#%" + activity.posData.userCode + "#%" + activity.posData.userPass + "#%" + activity.pendingQtyChange);
                    activity.syncHelper.startDataSync(activity, 0, false);
                    break;
                case 15:
                    activity.posData.userCode = StartActivity.substringBefore(inputText, ".");
                    activity.posData.userPass = StartActivity.substringAfter(inputText, ".");
                    activity.selectedDishes.clear();
                    // This command has no trailing "#%" after the password.
                    activity.selectedDishes.add("-1#%CUSTTABLE#%" + activity.posData.userCode + "#%" + activity.posData.userPass);
                    activity.syncHelper.startDataSync(activity, 0, false);
                    break;
                case 16:
                    activity.posData.userCode = StartActivity.substringBefore(inputText, ".");
                    activity.posData.userPass = StartActivity.substringAfter(inputText, ".");
                    // Dialog 16 only collects credentials; with a table selected it opens dialog
                    // 3, and case 3 sends what is typed there.
                    if (activity.posData.tableNo.length() > 0) {
                        activity.showInputDialog("开台操作", 3);
                        break;
                    } else {
                        activity.showMessage("请选择要操作的台");
                        break;
                    }
                case 17:
                    // Only this exact input opens dialog 2; any other text is ignored without a
                    // message.
                    if (inputText.equals("83690002")) {
                        activity.showInputDialog("系统设置", 2);
                        break;
                    }
                    break;
                case 21:
                    String str = activity.posData.changeQty(activity.dishList, "=", inputText);
                    // changeQty returns "成功" on success. Any other return is shown as the
                    // message.
                    if (!str.equals("成功")) {
                        activity.showMessage(str);
                        break;
                    }
                    break;
                case 23:
                    // The typed text follows "#%" in the prompt of code dialog 25, the serial that
                    // CancelReasonListener acts on.
                    activity.showCodeDialog("请选择取消原因#%" + inputText, 25);
                    break;
                case 24:
                    // Input is "dishNo#%price#%quantity", e.g. "A01#%1#%2.5" gives dish "A01",
                    // price 1.0 and quantity 2.5.
                    String dishNo = StartActivity.substringBefore(inputText, "#%");
                    String priceAndQty = StartActivity.substringAfter(inputText, "#%");
                    String num = StartActivity.substringAfter(priceAndQty, "#%");
                    String priceText = StartActivity.substringBefore(priceAndQty, "#%");
                    // Only the quantity is checked here; an empty price makes Double.parseDouble
                    // throw and falls to the conversion-failure message.
                    if (num.length() == 0 || num.equals(".")) {
                        activity.showMessage("没有输入数据，不进行操作");
                        break;
                    } else {
                        double price;
                        double changeNum;
                        try {
                            price = Double.parseDouble(priceText);
                            changeNum = Double.parseDouble(num);
                        } catch (Exception e) {
                            activity.showMessage("数据转换失败，不进行操作");
                            break;
                        }
                        // Zero passes; only negative quantities are refused.
                        if (changeNum < 0.0) {
                            activity.showMessage("输入的数量：" + num + " 不合要求");
                            break;
                        } else {
                            // The flow id returned for the new row is passed on, so suit and
                            // present dishes are added with that parent id.
                            long flowId = activity.menuHandler.addDish(-1, -1L, dishNo, "", changeNum, "N", "N", price);
                            if (activity.posData.isSuit(dishNo)) {
                                activity.menuHandler.addSuitDishes(dishNo, changeNum, flowId);
                            }
                            if (activity.posData.hasPresent(dishNo)) {
                                activity.menuHandler.addPresentDishes(dishNo, changeNum, flowId);
                            }
                            break;
                        }
                    }
                // Same parsing and checks as case 24; after adding, it reads the new row's
                // barcode, opens spec dialog 34 when it is empty, then refreshes the add button
                // for the dish.
                case 26:
                    String dishNo2 = StartActivity.substringBefore(inputText, "#%");
                    String priceAndQty2 = StartActivity.substringAfter(inputText, "#%");
                    String num2 = StartActivity.substringAfter(priceAndQty2, "#%");
                    String priceText2 = StartActivity.substringBefore(priceAndQty2, "#%");
                    if (num2.length() == 0 || num2.equals(".")) {
                        activity.showMessage("没有输入数据，不进行操作");
                        break;
                    } else {
                        double price2;
                        double changeNum2;
                        try {
                            price2 = Double.parseDouble(priceText2);
                            changeNum2 = Double.parseDouble(num2);
                        } catch (Exception e2) {
                            activity.showMessage("数据转换失败，不进行操作");
                            break;
                        }
                        if (changeNum2 < 0.0) {
                            activity.showMessage("输入的数量：" + num2 + " 不合要求");
                            break;
                        } else {
                            long flowId2 = activity.menuHandler.addDish(-1, -1L, dishNo2, "", changeNum2, "N", "N", price2);
                            Cursor dishTyp = activity.posData.rawQuery("select ch_dish_barcode,vch_dishname from pos_u_orderdish where int_flowid=" + flowId2);
                            if (dishTyp.moveToFirst()) {
                                String dishBarCode = dishTyp.getString(0);
                                String dishName = dishTyp.getString(1);
                                if (!dishBarCode.equals("默认") && dishBarCode.length() == 0) {
                                    activity.showCodeDialog("[" + dishName + "]的规格#%" + flowId2, 34);
                                }
                            }
                            // Closed whether or not a row was found.
                            dishTyp.close();
                            activity.pageFlipController.refreshAddButton(dishNo2);
                            break;
                        }
                    }
                case 36:
                    // In run mode 3 the quantity is kept in pendingQtyChange and credentials are asked
                    // for first (dialog 14). Other modes send NUMCHANGE at once with the stored
                    // user code.
                    if (activity.posData.model == 3) {
                        activity.pendingQtyChange = inputText;
                        activity.showInputDialog("请输入帐号密码修改数量", 14);
                        break;
                    } else {
                        activity.selectedDishes.clear();
                        // e.g. user code 07 and input X give "-1#%NUMCHANGE#%07#%X".
                        activity.selectedDishes.add("-1#%NUMCHANGE#%" + activity.posData.userCode + "#%" + inputText);
                        activity.syncHelper.startDataSync(activity, 0, true);
                        break;
                    }
                case 37:
                    // Input is "flowId#%memo#%addPrice" and each part is applied only when
                    // present: "5#%#%2" sets just the add price of row 5, "5#%spicy#%" just its
                    // memo.
                    String flowIdText = StartActivity.substringBefore(inputText, "#%");
                    String memoAndPrice = StartActivity.substringAfter(inputText, "#%");
                    String memo = StartActivity.substringBefore(memoAndPrice, "#%");
                    String addPriceText = StartActivity.substringAfter(memoAndPrice, "#%");
                    if (flowIdText.length() > 0 && addPriceText.length() > 0) {
                        try {
                            long addPriceFlowId = Long.parseLong(flowIdText.trim());
                            // BigDecimal throws NumberFormatException on non-numbers and
                            // toPlainString writes no exponent, so "1E+2" goes into the SQL as
                            // "100".
                            String addPrice = new BigDecimal(addPriceText.trim()).toPlainString();
                            activity.posData.execute("update pos_u_orderdish set num_addprice=" + addPrice + " where int_flowid=" + addPriceFlowId);
                        } catch (NumberFormatException e3) {
                            activity.showMessage("数据转换失败，不进行操作");
                        }
                    }
                    if (flowIdText.length() > 0 && memo.length() > 0) {
                        try {
                            long memoFlowId = Long.parseLong(flowIdText.trim());
                            // quotes in the memo are doubled so the SQL literal stays intact
                            activity.posData.execute("update pos_u_orderdish set vch_print_memono='',vch_print_memo='" + memo.replace("'", "''") + "' where int_flowid=" + memoFlowId);
                        } catch (NumberFormatException e4) {
                            activity.showMessage("数据转换失败，不进行操作");
                        }
                    }
                    // Refreshed whether or not either update ran, so the list shows the rows as
                    // stored.
                    activity.posData.refreshOrderList(activity, activity.dishList);
                    break;
                case 38:
                    String strOrderChange = activity.posData.setMemoQty(activity.dishList, inputText);
                    // Same "成功" success check as case 21.
                    if (!strOrderChange.equals("成功")) {
                        activity.showMessage(strOrderChange);
                        break;
                    }
                    break;
                default:
                    // Any other serial sends the raw input as the whole command.
                    activity.selectedDishes.clear();
                    activity.selectedDishes.add(inputText);
                    activity.syncHelper.startDataSync(activity, 0, true);
                    break;
            }
        }
    }
}
