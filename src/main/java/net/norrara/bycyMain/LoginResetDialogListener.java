/*
 * Dialog button listener that clears the stored operator login, persists it through saveSettings,
 * and then updates the login button and operator label on the activity's screen to match.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import net.norrara.bycy.R;

class LoginResetDialogListener implements DialogInterface.OnClickListener {
    
    final StartActivity activity;
    
    LoginResetDialogListener(StartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reset Login
        activity.posData.userCode = "";
        activity.posData.userName = "";
        activity.posData.userPass = "";
        activity.posData.saveSettings();
        // Reset Ui
        Button loginButton = (Button) activity.findViewById(R.id.cust_btn_login);
        TextView txt = (TextView) activity.findViewById(R.id.main_txt_oppname);
        // The button text is always set to the login prompt, while the label text below depends on
        // userName.
        loginButton.setText("登录系统");
        // userName was set empty above, so unless saveSettings changes it, the label shows the
        // logged-out text.
        if (activity.posData.userName.length() > 0)
            txt.setText("操作员：" + activity.posData.userCode + "(" + activity.posData.userName
                    + ")");
        else
            txt.setText("登录后才能通讯");
    }
}
