/*
 * Shows a numeric keypad dialog whose visible panel and starting text depend on the integer mode.
 * Login-type modes get a masked single field, quantity-type modes get a highlighted preset, mode 2
 * gets the system settings panel, and modes 3, 6 and 7 get the table-opening form. Fields use
 * TYPE_NULL, which keeps the soft keyboard away, so text comes only from the on-screen keys. All
 * keys share one KeypadListener, which builds the result on OK. Results and cancellation go to the
 * InputCallback together with mode, and settings are read from the shared PosDatabase.
 */
package net.norrara.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.norrara.bycy.PosDatabase;
import net.norrara.bycy.R;
import net.norrara.bycyMain.StartActivity;

public class InputDialog extends Dialog {
	/**
	 * Dialog title. For modes 8, 23, 24, 26, 36 and 37, onCreate cuts it down to the part before
	 * the first "#%".
	 */
	String value;
	InputCallback callback;
	PosDatabase data;
	/**
	 * Chooses both the panel onCreate builds and the result KeypadListener sends; the same number
	 * is passed back to onConfirm.
	 */
	int mode;
	StartActivity activity;
	/**
	 * Trailing part of the packed value for modes 23, 24, 26, 36 and 37; KeypadListener puts it in
	 * front of the typed number on OK.
	 */
	String suffix;
	
	public InputDialog(StartActivity context, PosDatabase data, String value,
			int mode, InputCallback callback) {
		super(context);
		this.value = value;
		this.data = data;
		this.callback = callback;
		this.mode = mode;
		this.activity = context;
		 TextView  title= (TextView)this.findViewById(android.R.id.title);
		title.setTextSize(25);
	}

	/**
	 * Posts SubmitRunnable to the current thread's looper with zero delay, so the confirm and
	 * dismiss run after onCreate has returned rather than inside it.
	 */
	public void submitDelayed() {
		new Handler().postDelayed(new SubmitRunnable(this), 0);
	}

	/**
	 * Ids the inflated layout does not contain are skipped, so panels without some keys still
	 * work.
	 */
	public void bindKey(int id, View.OnClickListener listener) {
		ImageView key = (ImageView) findViewById(id);
		if (key != null) {
			key.setOnClickListener(listener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.inputdialog);
		data.adjustDialog(this);
		LinearLayout layout = null;
		
		// a user is already set: hand over the stored code and password without asking
		if ((data.userName.length() > 0)
				&& (mode == 14
						|| mode == 12
						|| mode == 13
						|| mode == 11
						|| mode == 16
						|| mode == 15
						|| mode == 9
						)) {
			// Returning here leaves every panel hidden and no key bound; the posted SubmitRunnable
			// confirms and dismisses.
			submitDelayed();
			return;
		} else if (mode == 1
				|| mode == 17
				|| mode == 14
				|| mode == 12
				|| mode == 13
				|| mode == 11
				|| mode == 16
				|| mode == 15
				|| mode == 9) 
		{
			// Modes 1 and 17 always land here; the other login modes land here only when no user
			// name is stored. The field masks its text like a password.
			layout = (LinearLayout) findViewById(R.id.layout_login);
			EditText et = (EditText) findViewById(R.id.inputnum);
			et.setInputType(InputType.TYPE_NULL);
			et.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}  
		else if (mode == 23 || mode == 36)
		{
			layout = (LinearLayout) findViewById(R.id.layout_login);  
		
			EditText et = (EditText) findViewById(R.id.inputnum);
			et.setInputType(InputType.TYPE_NULL);
			// The packed value is split around "#%" into title, preset and suffix, and the preset
			// becomes the field's highlighted starting text.
			String title = StartActivity.substringBefore(value,"#%");
			String rest = StartActivity.substringAfter(value,"#%");
			String initial = StartActivity.substringBefore(rest,"#%");
			suffix = StartActivity.substringAfter(rest,"#%");
			value = title;
			SpannableStringBuilder builder = new SpannableStringBuilder(initial);
			// The green background marks the preset as selected.
			builder.setSpan(new BackgroundColorSpan(Color.GREEN), 0,initial.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			et.setText(builder);
			// Selecting all text and tagging it "ALL" makes the first key press replace the preset
			// instead of appending, e.g. preset 1 then key 5 gives 5, not 15.
			et.setSelection(0, et.getText().length());
			et.setTag("ALL");
		}
		else if(mode==8) 
		{
			layout = (LinearLayout) findViewById(R.id.layout_login);
			EditText et = (EditText) findViewById(R.id.inputnum);
			et.setInputType(InputType.TYPE_NULL);
			// Mode 8 packs only a title and a preset; no suffix is kept, so OK returns just the
			// typed number.
			String initial = StartActivity.substringAfter(value,"#%");
			value = StartActivity.substringBefore(value,"#%");
			SpannableStringBuilder builder = new SpannableStringBuilder(initial);
			builder.setSpan(new BackgroundColorSpan(Color.GREEN), 0,initial.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			et.setText(builder);
			et.setSelection(0, et.getText().length());
			et.setTag("ALL");
		}
		else if(mode==2)
		{
			Button btn ;
			layout = (LinearLayout) findViewById(R.id.layout_systemset);
	
			// The 1024X600 layout resource variant gets smaller text in the address fields and the
			// two buttons.
			if(activity.getResources().getString(R.string.layoutversion).equals("1024X600"))
			{
				((EditText)findViewById(R.id.sysset_ed_ip)).setTextSize(11);
				((EditText)findViewById(R.id.sysset_ed_port)).setTextSize(11);
				btn = (Button)findViewById(R.id.system_btn_wifi);
				btn.setTextSize(12);
				((Button)findViewById(R.id.system_btn_imageset)).setTextSize(12);
			}
			else
			{
				btn = (Button)findViewById(R.id.system_btn_wifi);
			}
			 
			// Both buttons open another dialog and close this one after reporting onCancel.
			btn.setOnClickListener(new WifiClickListener(this));
			
			btn = (Button)findViewById(R.id.system_btn_imageset);
			btn.setOnClickListener(new ImageSetClickListener(this));
			EditText et = (EditText) findViewById(R.id.sysset_ed_ip);
			et.setInputType(InputType.TYPE_NULL);
			et.setText(data.socketIp);
			et = (EditText) findViewById(R.id.sysset_ed_port);
			et.setInputType(InputType.TYPE_NULL);
			et.setText(data.socketPort);
			
			RadioButton rb = null ;
			// Models 1 and 2 select their own radio buttons; any other value falls back to
			// rb_cust.
			if(data.model ==1)  //数字模式
				rb=(RadioButton) findViewById(R.id.rb_number) ;
			else if(data.model ==2) //餐桌模式
				rb=(RadioButton) findViewById(R.id.rb_waiter) ;
			else
				rb=(RadioButton) findViewById(R.id.rb_cust) ;
			rb.setChecked(true) ;
			((RadioGroup)findViewById(R.id.rg_opratekind)).setOnCheckedChangeListener(new OperateKindListener(this));
			CheckBox chb = (CheckBox)findViewById(R.id.chb_custNoService) ;
			if(data.custNoService)
				chb.setChecked(true) ;
			//能修改此项基于对应的开台方式已经是自助模式
			if (data.model ==3) {
				chb.setEnabled(true);
			} else {
				chb.setEnabled(false);
			}
			
			// rb_doubleclick is checked only when singleClickMenu is false; otherwise the layout's
			// default choice stays.
			rb = (RadioButton) findViewById(R.id.rb_doubleclick) ;
			if(!data.singleClickMenu)
				rb.setChecked(true) ;
			
			// displayMsgWay 3 and 2 select the timeout and manual options; every other value
			// selects rb_msgdisplay.
			if(data.displayMsgWay == 3)
				rb = (RadioButton) findViewById(R.id.rb_msgtimeout) ;
			else if(data.displayMsgWay == 2)
				rb = (RadioButton) findViewById(R.id.rb_msghand) ;
			else
				rb = (RadioButton) findViewById(R.id.rb_msgdisplay) ;
			if(rb!=null)
				rb.setChecked(true) ;

			if(data.askInputQty)
			{
				CheckBox chb1 = (CheckBox)findViewById(R.id.chb_custAskInputQty) ;
				chb1.setChecked(true) ;
			}
			if(data.fileMenuImage)
			{
				CheckBox chb1 = (CheckBox)findViewById(R.id.chb_fileMenuImage) ;
				chb1.setChecked(true) ;
			}
			
		}
		else if (mode == 3 || mode==6 || mode == 7)  //开台方式
		{
			// Mode 7 prefills the table number from pickedTableNo and modes 3 and 6 from tableNo,
			// each cut at " " by substringBefore.
			layout = (LinearLayout) findViewById(R.id.layout_opentbl);
			EditText et = (EditText) findViewById(R.id.KT_ed_tblno);
			et.setInputType(InputType.TYPE_NULL);
			if(mode==7)
				et.setText(StartActivity.substringBefore(data.pickedTableNo," "));
			else
				et.setText(StartActivity.substringBefore(data.tableNo," "));
			et = (EditText) findViewById(R.id.KT_ed_person);
			et.setInputType(InputType.TYPE_NULL);
			// The guest count starts as a highlighted 1, which the first key press replaces.
			SpannableStringBuilder builder = new SpannableStringBuilder("1");
			builder.setSpan(new BackgroundColorSpan(Color.GREEN), 0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			et.setText(builder);
			et.setSelection(0, et.getText().length());
			et.setTag("ALL");
			et = (EditText) findViewById(R.id.KT_ed_service);
			et.setInputType(InputType.TYPE_NULL);
			et.setText(data.userCode);
			et = (EditText) findViewById(R.id.KT_ed_memo);
			et.setInputType(InputType.TYPE_NULL);
			et.setText("");
		} else if (mode == 24 || mode == 37 || mode == 26) 
		{
			layout = (LinearLayout) findViewById(R.id.layout_login);
			EditText et = (EditText) findViewById(R.id.inputnum);
			et.setInputType(InputType.TYPE_NULL);
			suffix = StartActivity.substringAfter(value,"#%");
			value = StartActivity.substringBefore(value,"#%");
			// Mode 37 starts from 0 and modes 24 and 26 from 1; the span covers that single
			// character.
			String initial = mode == 37 ? "0" : "1";
			SpannableStringBuilder builder = new SpannableStringBuilder(initial);
			builder.setSpan(new BackgroundColorSpan(Color.GREEN), 0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			et.setText(builder);
			et.setSelection(0, et.getText().length());
			et.setTag("ALL");
		} else if (mode == 21 || mode == 38) {
			// Here value is not split, so the whole string is the title and OK returns only the
			// typed number.
			layout = (LinearLayout) findViewById(R.id.layout_login);
			EditText et = (EditText) findViewById(R.id.inputnum);
			et.setInputType(InputType.TYPE_NULL);
			SpannableStringBuilder builder = new SpannableStringBuilder("1");
			builder.setSpan(new BackgroundColorSpan(Color.GREEN), 0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			et.setText(builder);
			et.setSelection(0, et.getText().length());
			et.setTag("ALL");
		}
		// Only the chosen panel is shown; the other panels in the shared layout stay hidden.
		layout.setVisibility(View.VISIBLE);
		
		setTitle(value);
		// One listener serves every key and tells them apart by view id.
		KeypadListener kl = new KeypadListener(this);
		setCancelable(true);
		bindKey(R.id.num_1, kl);
		bindKey(R.id.num_2, kl);
		bindKey(R.id.num_3, kl);
		bindKey(R.id.num_4, kl);
		bindKey(R.id.num_5, kl);
		bindKey(R.id.num_6, kl);
		bindKey(R.id.num_7, kl);
		bindKey(R.id.num_8, kl);
		bindKey(R.id.num_9, kl);
		bindKey(R.id.num_0, kl);
		bindKey(R.id.num_c, kl);
		bindKey(R.id.num_ac, kl);
		bindKey(R.id.num_exit, kl);
		bindKey(R.id.num_minus, kl);
		bindKey(R.id.num_ok, kl);
		bindKey(R.id.num_dot, kl);
	}
}
