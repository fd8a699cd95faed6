package net.norrara.bycy;

import android.database.Cursor;
import android.os.AsyncTask;

import net.norrara.bycyMain.StartActivity;

/**
 * Background step does nothing, so all loading runs in onPostExecute on the UI thread. It fills
 * series, then the first series' types, then the first type's dishes.
 */
public class DishLoadTask extends AsyncTask<Void, Void, Void>{
	StartActivity activity;
	PosDatabase host;
	public DishLoadTask(StartActivity a,PosDatabase b){
		activity=a;
		host=b;
	}
    @Override
	protected Void doInBackground(Void... params) {
	    return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		host.loadSeries(activity,activity.seriesGrid);
		if (activity.seriesGrid.getCount()>0){
			Cursor c1=(Cursor)(activity.seriesGrid.getItemAtPosition(0));
			String c1No=c1.getString(c1.getColumnIndex("_id"));
			host.loadDishTypes(activity,activity.listGrid,c1No);
		}
		// Checked even when no series loaded, using whatever listGrid already holds.
		if (activity.listGrid.getCount()>0){	
			Cursor c1=(Cursor)(activity.listGrid.getItemAtPosition(0));
			String c1No=c1.getString(c1.getColumnIndex("_id"));
			host.loadDishesByType(activity,activity.custMenuGrid,c1No);
		}

	}
	
}
