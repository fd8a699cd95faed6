/*
 * Keeps the settings panel's no-service checkbox in step with the operating-kind radio group.
 * rb_number forces it checked and locked, rb_waiter forces it unchecked and locked, and any other
 * choice unlocks it without changing its state.
 */
package net.norrara.dialog;

import android.widget.CheckBox;
import android.widget.RadioGroup;

import net.norrara.bycy.R;

class OperateKindListener implements RadioGroup.OnCheckedChangeListener
{
	final InputDialog dialog;
	
	OperateKindListener(InputDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		CheckBox chb =(CheckBox)dialog.findViewById(R.id.chb_custNoService) ;
		switch (checkedId) {
		case R.id.rb_number://数字模式
			chb.setEnabled(false);
			chb.setChecked(true);
			break;
		case R.id.rb_waiter://餐桌模式
			chb.setEnabled(false);
			chb.setChecked(false);
			break;
		default: //自助模式
			chb.setEnabled(true);
			break;
		
		}
	}
}
