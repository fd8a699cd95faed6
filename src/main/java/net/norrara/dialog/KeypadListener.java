/*
 * Handles each keypad press of an InputDialog by editing the text of whichever EditText has focus,
 * then writing that text back. Digit keys append their tag text, num_c drops the last character,
 * num_ac clears, and num_dot adds a decimal point. OK builds a mode-specific result, sometimes
 * reading fields directly, sends it to the dialog's InputCallback and dismisses. Exit reports
 * cancellation instead. In settings mode 2, OK first copies the form into the shared PosDatabase.
 */
package net.norrara.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.norrara.bycy.R;

class KeypadListener implements View.OnClickListener {
	final InputDialog dialog;
	KeypadListener(InputDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// The focused view is cast to EditText; when nothing has focus the press is ignored.
		EditText editText = (EditText) dialog.getCurrentFocus();
		if(editText != null){
			String text = editText.getText().toString();
			Object tagObj = editText.getTag();
			if(tagObj!=null){
				String tag = tagObj.toString();
				// a preselected value is replaced by the first key press
				if(tag!=null && tag.equals("ALL")){
					text = "";
					// Clearing the tag makes the reset happen once; later presses append as usual.
					editText.setTag("");
				}
			}
			switch (v.getId()) {
			case R.id.num_ok:
				if (dialog.mode == 1
						|| dialog.mode == 17
						|| dialog.mode == 14
						|| dialog.mode == 13
						|| dialog.mode == 12
						|| dialog.mode == 11
						|| dialog.mode == 16
						|| dialog.mode == 15
						|| dialog.mode == 9) {
					// Login-type modes return the focused text as typed, e.g. keys 1, 2, 3 give
					// "123".
					dialog.callback.onConfirm(dialog.mode, text);
				} else if (dialog.mode == 2) {
					String ip = ((EditText) dialog.findViewById(R.id.sysset_ed_ip)).getText().toString();
					String port = ((EditText) dialog.findViewById(R.id.sysset_ed_port)).getText().toString();
					// Address and port are stored before the model comparison, so they take effect
					// whether or not the model changes.
					dialog.data.socketIp = ip;
					dialog.data.socketPort = port;
					int oldModel = dialog.data.model;
					RadioGroup radios =(RadioGroup)dialog.findViewById(R.id.rg_opratekind) ;
					int id = radios.getCheckedRadioButtonId() ;
					if(id == R.id.rb_number)  //数字模式
					{
						dialog.data.model = 1 ;
					}else if (id==R.id.rb_waiter)   //餐桌模式
					{
						dialog.data.model = 2 ;
					}else//自助模式
					{
						dialog.data.model = 3 ;
					}
					boolean oldCustNoService = dialog.data.custNoService;
					CheckBox chb = (CheckBox)dialog.findViewById(R.id.chb_custNoService) ;
					if(chb.isChecked())
						dialog.data.custNoService = true;
					else
						dialog.data.custNoService = false ;
					// A change of model or of the no-service flag clears the user, table and guest
					// count and reloads the dish types, so the next operation starts a fresh
					// session.
					if(oldModel!=dialog.data.model  || oldCustNoService!=dialog.data.custNoService){
						dialog.data.userName = "";
						dialog.data.userCode = "";
						dialog.data.userPass = "";
						dialog.data.tableNo = "";
						dialog.data.guestCount = 1;
						dialog.activity.loadDishTypes();
					}
					
					RadioButton rb = (RadioButton)dialog.findViewById(R.id.rb_doubleclick) ;
					if(rb.isChecked())
						dialog.data.singleClickMenu = false ;
					else
						dialog.data.singleClickMenu = true ;
					
					// Timeout is checked before manual; when neither is checked the value falls
					// back to 1.
					rb = (RadioButton)dialog.findViewById(R.id.rb_msgtimeout) ;
					if(rb.isChecked())
						dialog.data.displayMsgWay = 3;
					else if ((rb = (RadioButton)dialog.findViewById(R.id.rb_msghand)).isChecked())
						dialog.data.displayMsgWay = 2;
					else
						dialog.data.displayMsgWay = 1;
					
					if(((CheckBox)dialog.findViewById(R.id.chb_custAskInputQty)).isChecked())
						dialog.data.askInputQty = true ;
					else
						dialog.data.askInputQty = false;
					
					if(((CheckBox)dialog.findViewById(R.id.chb_fileMenuImage)).isChecked())
						dialog.data.fileMenuImage = true ;
					else
						dialog.data.fileMenuImage = false ;
					// The text sent is whatever field had focus; the settings themselves are
					// already in data.
					dialog.callback.onConfirm(dialog.mode, text);
				} else if (dialog.mode == 3) {
					// Guest count and memo are read straight from their fields, so an untouched
					// preset of 1 still counts when OK is the first press.
					String person = ((EditText) dialog.findViewById(R.id.KT_ed_person)).getText().toString();
					String memo = ((EditText) dialog.findViewById(R.id.KT_ed_memo)).getText().toString();
					// The result is one "#%"-separated record starting with -1 and a type token.
					// E.g. model 2 with userCode 7, table A1, 2 guests and an empty memo gives
					// "-1#%KT#%7#%A1#%2#%7#%#%", then priceKind and a final "#%".
					if(dialog.data.model==3){ //自助模式
						dialog.callback.onConfirm(dialog.mode, "-1#%CUSTKT#%"+dialog.data.userCode+"#%"+dialog.data.tableNo+"#%"+person+"#%"+dialog.data.userCode+"#%"+dialog.data.userPass+"#%"+dialog.data.priceKind+"#%");
					}else if(dialog.data.model==1){ //数字模式
						// Model 1 puts the literal CUST in the user, operator and password slots
						// and sends no memo.
						dialog.callback.onConfirm(dialog.mode, "-1#%CUSTKT#%"+"CUST"+"#%"+dialog.data.tableNo+"#%"+person+"#%"+"CUST"+"#%"+"CUST"+"#%"+dialog.data.priceKind+"#%");
					}
					else{ //餐桌模式
						dialog.callback.onConfirm(dialog.mode, "-1#%KT#%"+dialog.data.userCode+"#%"+dialog.data.tableNo+"#%"+person+"#%"+dialog.data.userCode+"#%"+memo+"#%"+dialog.data.priceKind+"#%");
					}
				} else if (dialog.mode == 6) {
					String person = ((EditText) dialog.findViewById(R.id.KT_ed_person)).getText().toString();
					String memo = ((EditText) dialog.findViewById(R.id.KT_ed_memo)).getText().toString();
					{
						// The CT record has the same fields as KT except priceKind.
						dialog.callback.onConfirm(dialog.mode, "-1#%CT#%" + dialog.data.userCode + "#%" + dialog.data.tableNo + "#%" + person + "#%" + dialog.data.userCode + "#%" + memo + "#%");
					}
				} else if (dialog.mode == 7) {
					String person = ((EditText) dialog.findViewById(R.id.KT_ed_person)).getText().toString();
					String memo = ((EditText) dialog.findViewById(R.id.KT_ed_memo)).getText().toString();
					{
						// The PT record carries pickedTableNo right after tableNo.
						dialog.callback.onConfirm(dialog.mode, "-1#%PT#%" + dialog.data.userCode + "#%" + dialog.data.tableNo + "#%" + dialog.data.pickedTableNo + "#%" + person + "#%" + dialog.data.userCode + "#%" + memo + "#%");
					}
				} else if (dialog.mode == 1
						|| dialog.mode == 17	|| dialog.mode == 14 || dialog.mode == 13
						|| dialog.mode == 12	|| dialog.mode == 11	|| dialog.mode == 16
						|| dialog.mode == 15	|| dialog.mode == 9) 
				{
					dialog.callback.onConfirm(dialog.mode, text);
				}else if(dialog.mode == 23){
					// Reading the field instead of text keeps the preset when OK is the first
					// press, because the ALL reset only cleared the local copy.
					String mbid = ((EditText) dialog.findViewById(R.id.inputnum)).getText().toString();
					dialog.callback.onConfirm(dialog.mode, dialog.suffix+mbid);
				}else if(dialog.mode == 24 || dialog.mode==37 || dialog.mode==26){
					String input = ((EditText) dialog.findViewById(R.id.inputnum)).getText().toString();
					// suffix goes before the number, e.g. suffix "S" and input 3 give "S3".
					dialog.callback.onConfirm(dialog.mode, dialog.suffix+input);
				}else if(dialog.mode == 8){
					String input = ((EditText) dialog.findViewById(R.id.inputnum)).getText().toString();
					dialog.callback.onConfirm(dialog.mode, input);
				}else if(dialog.mode == 21 || dialog.mode == 38){
					String input = ((EditText) dialog.findViewById(R.id.inputnum)).getText().toString();
					dialog.callback.onConfirm(dialog.mode, input);
				}else if(dialog.mode == 36){
					String input = ((EditText) dialog.findViewById(R.id.inputnum)).getText().toString()+"#%";
					// Mode 36 also ends the result with "#%" after the number.
					dialog.callback.onConfirm(dialog.mode, dialog.suffix+input);
				}
				// Every OK press dismisses, including modes that match no branch above.
				dialog.dismiss();
				break;
				
			case R.id.num_minus:
				// Minus changes nothing in the text.
				break;

			case R.id.num_dot:
				if (dialog.mode == 1
						|| dialog.mode == 17
						|| dialog.mode == 14
						|| dialog.mode == 13
						|| dialog.mode == 12
						|| dialog.mode == 11
						|| dialog.mode == 16
						|| dialog.mode == 15
						|| dialog.mode == 26
						|| dialog.mode == 24
						|| dialog.mode == 9) {
					// These modes allow only one point: "12" becomes "12.", but "12." stays the
					// same; other modes append a point on every press.
					if (text.indexOf(".") == -1)
						text += ".";
				} else{
					text = text + ".";
				}
				break;
				
			case R.id.num_ac:
				text = "";
				break;
				
			case R.id.num_c:
				// Removes one character, e.g. "123" becomes "12"; empty text stays empty.
				if (text.length() > 0) {
					text = text.substring(0, text.length() - 1);
				}
				break;
				
			case R.id.num_exit:
				// Exit clears the field, reports onCancel, then cancels the dialog.
				text = "";
				dialog.callback.onCancel();
				dialog.cancel();
				break;

			default:
				ImageView key = (ImageView) v;
				if (key != null) {
					// Each digit key carries its character in the view tag, e.g. tag "7" turns
					// "12" into "127".
					text += key.getTag().toString();
				}
				break;
			}
			
			// Writing plain text back also drops the green preset span.
			editText.setText(text);
		}
	}
}
