/*
 * Fills the start screen's three grids in a chain on the UI thread: series, then the dish types of
 * the first series, then the dishes of the first type. The background step does nothing, so all
 * loading happens in onPostExecute.
 */
package net.norrara.bycy;

import android.database.Cursor;
import android.os.AsyncTask;

import net.norrara.bycyMain.StartActivity;

public class DishLoadTask extends AsyncTask<Void, Void, Void>{
	StartActivity activity;
	PosDatabase posData;
	public DishLoadTask(StartActivity activity,PosDatabase posData){
		this.activity=activity;
		this.posData=posData;
	}
    @Override
	protected Void doInBackground(Void... params) {
	    return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		posData.loadSeries(activity,activity.seriesGrid);
		if (activity.seriesGrid.getCount()>0){
			Cursor firstSeries=(Cursor)(activity.seriesGrid.getItemAtPosition(0));
			String seriesNo=firstSeries.getString(firstSeries.getColumnIndex("_id"));
			posData.loadDishTypes(activity,activity.listGrid,seriesNo);
		}
		// This runs even when no series was found, using whatever rows listGrid already holds.
		if (activity.listGrid.getCount()>0){	
			Cursor firstType=(Cursor)(activity.listGrid.getItemAtPosition(0));
			String typeNo=firstType.getString(firstType.getColumnIndex("_id"));
			posData.loadDishesByType(activity,activity.custMenuGrid,typeNo);
		}

	}
	
}
