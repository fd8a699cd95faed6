/*
 * Dialog button that calls posData.toggleHang on the activity's dish list. Any returned string
 * other than 成功 is shown to the user as a message.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class HangSingleDishListener implements DialogInterface.OnClickListener {
  final DishOrderController controller;

  HangSingleDishListener(DishOrderController controller) {
    this.controller = controller;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    String result = controller.activity.posData.toggleHang(controller.activity.dishList);
    if (!result.equals("成功")) {
      controller.activity.showMessage(result);
    }
  }
}
