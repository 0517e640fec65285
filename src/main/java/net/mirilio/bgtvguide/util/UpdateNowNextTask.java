/*
 * Refreshes the now and next programmes for every stored channel off the UI thread. The channel
 * list is read from the database when the task is built, on the constructing thread.
 * doInBackground then walks that list and calls the NowNextManager singleton for each channel. An
 * optional listener is told on the UI thread when the refresh starts and when it ends.
 */
package net.mirilio.bgtvguide.util;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.Model.Channel;

public class UpdateNowNextTask extends AsyncTask<Void, Void, Void> {
	
	private Context mContext = null;
	private List<Channel> channelsList = new ArrayList<Channel>();
	
	private OnUpdateListener mListener;
	
	/**
	 * Callbacks run on the UI thread, one before the background work starts and one after it
	 * finishes.
	 */
	public static interface OnUpdateListener {
		public void onNowNextStartUpdate();
		public void onNowNextUpdate();
	}

	public UpdateNowNextTask(Context context){
		this.mContext = context;
		DatabaseManager db = new DatabaseManager(mContext);
		// The database query runs here on the calling thread, not in doInBackground.
		channelsList = db.getChannelDAO().getAll();
	}
	
	public UpdateNowNextTask(Context context, OnUpdateListener listener){
		this.mContext = context;
		this.mListener = listener;
		
		DatabaseManager db = new DatabaseManager(mContext);
		channelsList = db.getChannelDAO().getAll();
	}
	
	@Override
	protected Void doInBackground(Void... data) {
		for(Channel channel : channelsList){
			// The returned value is not used here.
			NowNextManager.getInstance(mContext).getNowNextEvents(channel);
		}		
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The one-argument constructor leaves the listener null, so both callbacks are skipped.
		if(mListener != null)
			mListener.onNowNextStartUpdate();

	}	
	
	@Override
	protected void onPostExecute(Void data) {
		super.onPostExecute(data);		
		
		if(mListener != null)
			mListener.onNowNextUpdate();
	}
}
