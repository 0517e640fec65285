/*
 * Shows the channel list and lets the user switch between all channels and favourites. Channels
 * are read through a DatabaseManager that is opened on the first onCreateView and closed in
 * onDestroy. onResume reloads the data, clears the search filter and starts a handler chain that
 * refreshes the rows every five minutes; onPause cancels that chain. A search view filters the
 * adapter, and a menu item opens a time picker. TimeShiftEvent messages, received while registered
 * on the EventBus between onStart and onStop, set the global time shift, clear cached now/next
 * data and reload the list, with a snackbar action that undoes the shift.
 */
package net.mirilio.bgtvguide.Fragments;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.mirilio.bgtvguide.Adapters.ChannelsListAdapter;
import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.MainActivity;
import net.mirilio.bgtvguide.Model.Channel;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.Events.TimeShiftEvent;
import net.mirilio.bgtvguide.util.NowNextManager;
import net.mirilio.bgtvguide.util.SampleDivider;
import net.mirilio.bgtvguide.util.TimePickerFragment;
import net.mirilio.bgtvguide.util.TvDateTime;
import net.mirilio.bgtvguide.util.UpdateNowNextTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainFragment extends Fragment {

	private RecyclerView recyclerView;
	private DatabaseManager dm;
	private List<Channel> channelsList = new ArrayList<>();
	private ProgressDialog pDialog;
	private Handler handler;
	/**
	 * Restored from saved state when present; otherwise taken from the "pref_start_favs"
	 * preference.
	 */
	private Boolean showFav = false;
	/**
	 * Replaced by every reloadList. The refresh runnable reads this field rather than a captured
	 * copy, so it always notifies the current adapter.
	 */
	private ChannelsListAdapter adapter;
	private ImageButton fabImageButton;
	private CoordinatorLayout snackbarPosition;
	/**
	 * Kept so that the snackbar's clear action can dismiss the same snackbar.
	 */
	private Snackbar timeshiftSnackbar;

	public MainFragment() {
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showFav = false;
		// Saved state takes priority over the preference, so recreating the fragment keeps the
		// mode the user last chose.
		if (savedInstanceState != null) {

			showFav = savedInstanceState.getBoolean("showFav");

		}else{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			showFav = preferences.getBoolean("pref_start_favs", false);
		}
		// Created on the thread running onCreate, so posted refresh runnables run on that thread's
		// looper.
		handler = new Handler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);

		// Opened on the first view creation and closed in onDestroy.
		if (dm == null) dm= new DatabaseManager(getActivity().getBaseContext());

		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);

		snackbarPosition = (CoordinatorLayout) rootView.findViewById(R.id.snackbarPosition);
		//Fab
		fabImageButton = (ImageButton) rootView.findViewById(R.id.fab_image_button);
		fabImageButton.setImageDrawable(getFavIcon());
		fabImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToFavs();
				// The icon is rebuilt after switchToFavs so that it reflects the new showFav
				// value.
				fabImageButton.setImageDrawable(getFavIcon());
			}
		});


		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		Boolean isTLayout = getResources().getBoolean(R.bool.isTablet);
	    // On tablet layouts this code sets neither a layout manager nor the divider.
	    if(!isTLayout){
			LinearLayoutManager llm = new LinearLayoutManager(getActivity());
			llm.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(llm);
			SampleDivider dec = new SampleDivider(getActivity());
			recyclerView.addItemDecoration(dec);
		}
		recyclerView.setHasFixedSize(true);

		//Offline: drop the list padding and set the fab's bottom margin to 10dp
		if(!((MainActivity) getActivity()).isOnline()){
			recyclerView.setPadding(0,0,0,0);
			// Converts 10dp to pixels. For example, at density 3.0 this gives 30.5, which
			// truncates to 30 px for the fab's bottom margin.
			int px = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
			ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) fabImageButton.getLayoutParams();
			mLayoutParams.bottomMargin = px;
		}

		// Must run after recyclerView is assigned, because reloadList sets its adapter.
		reloadList();
		return rootView;
	}

	public void reloadList(){
		// Skips loading until onCreateView has opened the database.
		if(dm==null){
			return;
		}
		if(showFav) {
			channelsList = dm.getChannelDAO().getFavs();
		}else{
        	channelsList =  dm.getChannelDAO().getAll();
			// If the filtered query returns nothing, the unfiltered channel list is used so the
			// screen is not left empty; this fallback is not applied to favourites here.
			if(channelsList.size()==0) {
				channelsList = dm.getChannelDAO().getAllNoFilter();
			}
		}

		adapter = new ChannelsListAdapter(channelsList,showFav);
		recyclerView.setAdapter(adapter);
	}

	@Override public void onResume() {
		super.onResume();
		// Reuses the adapter created by reloadList and swaps fresh data into it instead of
		// creating a new one.
		final ChannelsListAdapter adapter = (ChannelsListAdapter) recyclerView.getAdapter();
  		
		if(showFav) {
			channelsList = dm.getChannelDAO().getFavs();
		}else{
        	channelsList =  dm.getChannelDAO().getAll();
		}

		// Unlike reloadList, this fallback also covers favourites, so an empty favourites list
		// shows the unfiltered channels.
		if(channelsList.size()==0) {
			channelsList = dm.getChannelDAO().getAllNoFilter();

		}


		getActivity().invalidateOptionsMenu();
		// Resetting the filter before setting new items means any earlier search text no longer
		// limits the list.
		adapter.filter("");
		adapter.setChannelsItems(channelsList);

		// Each onResume starts a new chain; onPause removes it, so chains do not pile up.
		startRefreshHandler();

	}
	
	@Override
	public void onPause() {
		super.onPause();	
		// A null token removes every pending callback and message on this handler, which ends the
		// refresh chain.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		// dm stays null if the view was never created.
		if(dm!=null) {
			dm.close();
		}
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState); 
		outState.putBoolean("showFav", showFav);
	}
	
	
	private void startRefreshHandler() {

		Calendar c = Calendar.getInstance();
		Date today = new Date();
		c.setTime(today);
		// Delays the first run to the next minute boundary. For example, at 12:34:20 the delay is
		// 1000*(60-20) = 40000 ms, so the first run comes at 12:35:00.
		int ms = 1000 * (60 - c.get(Calendar.SECOND)) ;

		handler.postDelayed(new Runnable(){
			public void run() {
				Calendar c = Calendar.getInstance();
				Date today = new Date();
				c.setTime(today);
				Integer min = c.get(Calendar.MINUTE);				
				// Rows are refreshed only on minutes divisible by 5. Continuing the example,
				// minute 35 triggers notifyDataSetChanged and minute 36 does not.
				if(min % 5== 0){
		        	adapter.notifyDataSetChanged();
				}
	        	// Reposts itself every 60 s. Because the first run was aligned to a minute
	        	// boundary, later runs stay close to the start of each minute.
	        	handler.postDelayed(this,60000);
			}
		  }, ms);
	}
	
	/* Search */
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.channels, menu);
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		searchView.setIconifiedByDefault(true); // Start collapsed to the search icon

		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Each time the search field is expanded, an UpdateNowNextTask is started for the
				// activity.
				new UpdateNowNextTask(getActivity()).execute();
			}
		});
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
		    @Override
		    public boolean onQueryTextSubmit(String query) {
		    	// Both submitting and typing re-filter the current adapter, so results update live
		    	// and again on submit.
		    	ChannelsListAdapter adapter = (ChannelsListAdapter) recyclerView.getAdapter();
		    	adapter.filter(query);
		        return true;
		    }

		    @Override
		    public boolean onQueryTextChange(String newText) {  	
		    	ChannelsListAdapter adapter = (ChannelsListAdapter) recyclerView.getAdapter();
		    	adapter.filter(newText);
		        return true;
		    }
		});

		int color = getResources().getColor(R.color.colorIcons);
		IconDrawable clockIcon = new IconDrawable(getActivity().getBaseContext(), FontAwesomeIcons.fa_clock_o)
				.actionBarSize().color(color);
		MenuItem item = menu.findItem(R.id.timeshift);
		item.setIcon(clockIcon);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		
		 if (menuItem.getItemId() == R.id.favs) {
	            switchToFavs();
			 	// Only the menu item's icon is redrawn here; the fab icon is updated only by its
			 	// own click handler.
			 	menuItem.setIcon(getFavIcon());
	            return true;
		 }

		if (menuItem.getItemId() == R.id.timeshift) {
			TimePickerFragment timePicker = new TimePickerFragment();
			timePicker.show(getFragmentManager(), "timePicker");
			return true;
		}

		 return super.onOptionsItemSelected(menuItem);
	}

	private void switchToFavs(){
		if(showFav) {
            showFav = false;
            Toast.makeText(getActivity(), "Покажи Всички", Toast.LENGTH_SHORT).show();
        } else {
            showFav = true;
            Toast.makeText(getActivity(), "Покажи Любими", Toast.LENGTH_SHORT).show();
       }
         reloadList();

	}

	private Drawable getFavIcon(){
		int color = getResources().getColor(R.color.colorIcons);

		if(showFav) {
			return new IconDrawable(getActivity(), FontAwesomeIcons.fa_heart).actionBarSize().color(color);
		}else{
			return new IconDrawable(getActivity(), FontAwesomeIcons.fa_heart_o).actionBarSize().color(color);
		}

	}

	@Subscribe
	public void onTimeShiftEvent(TimeShiftEvent event) {
		// The shift is set first, then the now/next cache is cleared, and only then is the list
		// reloaded, so the rows are built against the shifted time.
		TvDateTime.getInstance().setTimeShift(event.getTimeShift());
		NowNextManager.getInstance(getActivity()).clearNowNext();
		reloadList();
		fabImageButton.setVisibility(View.INVISIBLE);
		// A null shift clears it without a snackbar. Otherwise an indefinite snackbar shows the
		// shift until its action clears it, and the fab stays hidden meanwhile.
		if(event.getTimeShift()!=null) {
			timeshiftSnackbar = Snackbar.make(snackbarPosition, "Timeshift : " + event.getTimeShift().toString(), Snackbar.LENGTH_INDEFINITE);
			timeshiftSnackbar.setAction("Изчисти", snackOnClickListener)
					.show();
		}

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registration is bounded by onStart and onStop, so TimeShiftEvent is only received while
		// the fragment is visible.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Reverses onTimeShiftEvent: it clears the shift, dismisses the snackbar, clears the now/next
	 * cache, reloads the list and shows the fab again.
	 */
	final View.OnClickListener snackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TvDateTime.getInstance().setTimeShift(null);
			timeshiftSnackbar.dismiss();
			NowNextManager.getInstance(getActivity()).clearNowNext();
			reloadList();
			fabImageButton.setVisibility(View.VISIBLE);
		}
	};

}
