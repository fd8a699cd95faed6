/*
 * Turns text typed into InputListView into live dish searches. commitText appends input, and
 * sendKeyEvent handles Delete and Enter on key-up; both keep the typed string in inputView.text.
 * posData.model picks the target. Model 3 reloads the menu through the activity and mirrors the
 * text in searchEdit; model 2 searches into custMenuGrid and mirrors the text on queryButton.
 */
package net.norrara.bycy;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import net.norrara.bycyMain.StartActivity;

class InputListConnection extends BaseInputConnection
{

	final InputListView inputView;
	StartActivity activity;
 
    public InputListConnection(InputListView inputlistview,Context context,  View view, boolean fullEditor)
    {
        super(view, fullEditor);
        this.inputView = inputlistview;
        this.activity=(StartActivity)context;
    }

    public boolean commitText(CharSequence newText, int newCursorPosition)
    {
        // Appends rather than replaces, so inputView.text builds up until Delete or Enter changes
        // it.
        String text = this.inputView.text + newText.toString();
        this.inputView.text = text;
        if(text.length() > 0 ){
        	char firstChar=text.charAt(0);
        	// Only the first character picks the search type. A code above 128 runs a name search
        	// (CH), and anything else runs a spelling search (PY); typing "a" gives code 97 and a
        	// PY search.
        	if (activity.posData.model==3){
            	if(firstChar>128){
            		activity.loadMenu("CH",this.inputView.text);
            	}else{
            		activity.loadMenu("PY",this.inputView.text);
            	}
            	activity.searchEdit.setText(this.inputView.text);
        	}else if (activity.posData.model==2){
            	if(firstChar>128){
            		activity.posData.searchDishByName(activity,activity.custMenuGrid,this.inputView.text);
            	}else{
            		activity.posData.searchDishBySpell(activity,activity.custMenuGrid,this.inputView.text);
            	}
            	activity.queryButton.setText(this.inputView.text);
        	}
        }

        return false;
    }

    public boolean sendKeyEvent(KeyEvent event)
    {
        // Only key-up edits the text.
        if(event.getAction() == KeyEvent.ACTION_UP){
        	if(event.getKeyCode() == KeyEvent.KEYCODE_DEL)
            {
                // Deleting the last character leaves empty text and runs no search, so the
                // previous results stay shown.
                if(this.inputView.text.length() > 0)
                {
                    this.inputView.text = this.inputView.text.substring(0, this.inputView.text.length() - 1);
                    if(this.inputView.text.length() > 0) {
                    	char firstChar=this.inputView.text.charAt(0);
                   	 if (activity.posData.model==3){                    	
                    	 if(firstChar>128){
                    		 activity.loadMenu("CH",this.inputView.text);
                    	 }else{
                    		 activity.loadMenu("PY",this.inputView.text); 	
                    	 }
                   	 }else if (activity.posData.model==2){
                   		 if(firstChar>128){
                         	activity.posData.searchDishByName(activity,activity.custMenuGrid,this.inputView.text);
                         }else{
                         	activity.posData.searchDishBySpell(activity,activity.custMenuGrid,this.inputView.text);
                         }
                   		
                   	 }
                   	   
                    }
                }
            }
            if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            {
                // Enter clears the text and, 50 ms later, toggles the soft keyboard via
                // DelayedKeyboardShow.
                inputView.text = "";
                (new Handler()).postDelayed(new DelayedKeyboardShow(this), 50L);
            }
        }
    	 // Runs for every key event, down as well as up, so the mirrored text always matches
    	 // inputView.text. In model 2 the default label is shown when the text is empty.
    	 if (activity.posData.model==3){
         	activity.searchEdit.setText(this.inputView.text);
    	}else if (activity.posData.model==2){
    		if (this.inputView.text.length()==0){
    			activity.queryButton.setText("查询");
    		}else{
             	activity.queryButton.setText(this.inputView.text);
    		}
    	}
        return false;
    }
}
