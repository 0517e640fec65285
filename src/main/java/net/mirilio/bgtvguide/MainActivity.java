/*
 * Builds a drawer-and-tabs screen whose pages come from a list of fragments, and keeps the locally
 * stored TV data current. onCreate sets up the drawer toggle, the database manager and a
 * SectionsPagerAdapter over four pages, or on tablets three pages plus six category pages.
 * onResume asks TvGuideManager for listings when no "last_update" preference is stored or the day
 * of month differs from the one recorded after the last successful download. That response then
 * starts a channel fetch (a full save or an update since the stored timestamp) and a background
 * listings thread, and each of these reloads the first page when it finishes. The "last_update"
 * preference and the dayOfMonth field are the shared state that decide whether this work repeats.
 */
package net.mirilio.bgtvguide;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import net.mirilio.bgtvguide.util.PagerSlidingTabStrip;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.mirilio.bgtvguide.Activities.BaseActivity;
import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.Fragments.CatFragment;
import net.mirilio.bgtvguide.Fragments.CategoriesFragment;
import net.mirilio.bgtvguide.Fragments.MainFragment;
import net.mirilio.bgtvguide.Fragments.MoviesWebFragment;
import net.mirilio.bgtvguide.Fragments.SeriesFragment;
import net.mirilio.bgtvguide.Model.Channel;
import net.mirilio.bgtvguide.util.DownloadListingsThread;
import net.mirilio.bgtvguide.util.RateUs;
import net.mirilio.bgtvguide.util.TvGuideManager;
import net.mirilio.bgtvguide.util.WhatIsNew;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    /**
     * Opened in onCreate and closed in onDestroy; the two channel listeners write fetched channels
     * through it, so they must not run after onDestroy.
     */
    private DatabaseManager dm;

    private DrawerLayout drawer;

    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout mDrawerLinear;

    /**
     * Starts at 0, which no calendar day (1 to 31) matches, so the first onResume of each activity
     * instance always requests listings; it is set only when the listings thread reports success.
     */
    private int dayOfMonth;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ProgressDialog pDialog;
    private ViewPager mViewPager;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle("BG Tv Guide");
        IconDrawable iconDrawable = new IconDrawable(this, FontAwesomeIcons.fa_navicon)
                .actionBarSize()
                .color(getResources().getColor(R.color.colorIcons));
        getSupportActionBar().setHomeButtonEnabled(true);

        WhatIsNew.app_launched(this);
        RateUs.app_launched(this);

        drawer = (DrawerLayout) findViewById(R.id.drawer);
        drawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerLinear = (LinearLayout) findViewById(R.id.left_drawer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Both drawer callbacks invalidate the options menu so onCreateOptionsMenu runs again
        // whenever the drawer finishes opening or closing.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close){
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();

            }
        };

        drawer.setDrawerListener(mDrawerToggle);

        // Aligns the toggle's icon with the drawer's current open or closed state before any user
        // interaction.
        mDrawerToggle.syncState();

        dm = new DatabaseManager(getBaseContext());

        // Create the adapter that will return a fragment for each section.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MainFragment());
        fragments.add(new SeriesFragment());
        fragments.add(new MoviesWebFragment());
        fragments.add(new CategoriesFragment());
        // getPageTitle reads the same resource flag again, so the page list built here and the
        // titles there always follow the same layout.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            // Index 3 is the CategoriesFragment; removing it and appending six CatFragments gives
            // indexes 3 to 8, nine pages in all, which matches cases 3 to 8 in getPageTitle.
            fragments.remove(3);
            fragments.add(CatFragment.newInstance("Филми", "Филм"));
            fragments.add(CatFragment.newInstance("Спортни", "Спорт"));
            fragments.add(CatFragment.newInstance("Научнопулярни","\u041d\u0430\u0443\u0447\u043d\u043e"));
            fragments.add(CatFragment.newInstance("Детски","Детско"));
            fragments.add(CatFragment.newInstance("Музикални","Музикално"));
            fragments.add(CatFragment.newInstance("Предавания","Предавания"));
        }
        // The adapter keeps this list, and getItem returns these instances rather than building
        // new ones. After recreation instantiateItem puts the restored fragments in their place.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Page 0 is the MainFragment that every successful download or channel save reloads.
        mViewPager.setCurrentItem(0);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);
        tabs.setTextColor(getResources().getColor(R.color.colorTransWhite));
        tabs.setIndicatorColor(getResources().getColor(R.color.colorWhite));
        // For example, at density 2.0 a height of 5 dp becomes (int)(10 + 0.5) = 10 px.
        tabs.setIndicatorHeight(pxFromDp(5));
        if (!isTablet) {
            tabs.setTabPaddingLeftRight(pxFromDp(22));
        }
	}


    /**
     * Adds 0.5 before the int cast so positive results round to the nearest pixel instead of
     * truncating: 22 dp at density 1.5 gives 33.5, plus 0.5 is 34.0, so 34 px.
     */
    private int pxFromDp(int dp)
    {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    @Override
    protected int getLayoutResource() {
        return  R.layout.activity_main;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // "null" is the string sentinel meaning no channel set has ever been saved; it is compared
        // case-insensitively here and in the listener.
        String lastUp = preferences.getString("last_update","null");
        Calendar calendar = Calendar.getInstance();
        int tempDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        Log.e(TAG, "download zip SVUR6i dayOfMonth:" + dayOfMonth + " tempDayOfMonth " + tempDayOfMonth + " lastUp:" + lastUp);
        // First launch has lastUp "null" and downloads; a later resume on the same day after a
        // success finds dayOfMonth equal and skips; a resume on another day finds them different
        // and downloads again.
        if (lastUp.equalsIgnoreCase("null") || tempDayOfMonth != dayOfMonth) {
            TvGuideManager.getInstance(this).getListings(listingsSuccessListener(), errorListener());
        }

    }

    /**
     * Expects a "channels" object holding "last_update" and a "listings" array; a missing key
     * throws JSONException, which is caught. Because the channel request is issued first, a
     * missing "listings" array still leaves that request running.
     */
    private Response.Listener listingsSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, "Tv listings loaded response:" + response.toString());
                if (response != null) {
                    try {
                        JSONObject channelsBlock = response.getJSONObject("channels");
                        Log.v(TAG, "channels lastUp:" + channelsBlock.getString("last_update"));
                        final String serverLastUp = channelsBlock.getString("last_update");
                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        String lastUp = defaultSharedPreferences.getString("last_update", "null");
                        // Three cases follow: nothing stored leads to a full save, a stored value
                        // unlike the server's leads to an update, and equal values start no
                        // channel fetch, only the listings download.
                        if (lastUp.equalsIgnoreCase("null")) {
                            Log.v(TAG, "lastUp null add all channels to db");
                            TvGuideManager.getInstance(getBaseContext()).getAllChannelsList(channelSuccessListener(serverLastUp), errorListener());
                        } else if (!lastUp.equalsIgnoreCase(serverLastUp)) {
                            Log.e(TAG, "update and add new channels lastUp<>" + lastUp + "<>" + "serverLastUp" + serverLastUp);
                            TvGuideManager.getInstance(getBaseContext()).getAllChannelsList(updateChannelListener(serverLastUp), errorListener());
                        }

                        JSONArray listings = response.getJSONArray("listings");
                        // The no-argument Handler binds to the Looper of the thread running this
                        // callback, so the download thread's messages are handled there and
                        // handleMessage can touch the fragment.
                        Handler downloadHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == DownloadListingsThread.DID_SUCCEED) {
                                    Calendar calendar = Calendar.getInstance();
                                    // dayOfMonth is recorded only when the download thread reports
                                    // DID_SUCCEED. After DID_FAIL, the next resume
                                    // downloads again.
                                    dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                                    // getItem returns the list entry, which instantiateItem keeps
                                    // pointed at the fragment the pager actually attached, so
                                    // reloadList reaches the visible page.
                                    MainFragment mainFragment = (MainFragment) mSectionsPagerAdapter.getItem(0);
                                    mainFragment.reloadList();
                                }

                            }
                        };
                        // Runs alongside any channel request started above; each path reloads page
                        // 0 on its own when it completes, in either order.
                        new DownloadListingsThread(getBaseContext(), downloadHandler, listings).start();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Reached on both the parsed and the JSONException path, so the dialog is
                // dismissed either way.
                hidePDialog();

            }
        };
    }

    /**
     * The server timestamp is captured and stored only after saveBulk returns, so if saving
     * throws, the preference stays "null" and the next listings response triggers a full save
     * again.
     */
    private Response.Listener channelSuccessListener(final String lastUp) {
        return new Response.Listener<Channel[]>() {
            @Override
            public void onResponse(Channel[] response) {
                Log.v(TAG, "Tv data loaded");
                List<Channel> channels = Arrays.asList(response);
                dm.getChannelDAO().saveBulk(channels);
                hidePDialog();
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                edit.putString("last_update", lastUp);
                edit.commit();
                MainFragment mainFragment = (MainFragment) mSectionsPagerAdapter.getItem(0);
                mainFragment.reloadList();
            }
        };
    }

    /**
     * The old stored value is read before it is overwritten below, so updateBulk receives the
     * previous update time. The pattern expects twelve digits: day, month, four-digit year, hour,
     * minute. If parsing fails, parse keeps new Date(), the current time.
     */
    private Response.Listener updateChannelListener(final String serverLastUp) {
        return new Response.Listener<Channel[]>() {
            @Override
            public void onResponse(Channel[] fetchesChannels) {
                List<Channel> channels = Arrays.asList(fetchesChannels);
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                String lastUp = defaultSharedPreferences.getString("last_update", "null");
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmm");
                Date parse = new Date();
                try {
                    parse = sdf.parse(lastUp);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dm.getChannelDAO().updateBulk(channels, parse);
                hidePDialog();
                SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                edit.putString("last_update", serverLastUp);
                edit.commit();
                MainFragment mainFragment = (MainFragment) mSectionsPagerAdapter.getItem(0);
                mainFragment.reloadList();
            }
        };
    }

    /**
     * Only dismisses the dialog; neither the preference nor dayOfMonth changes, so the next
     * onResume requests the listings again.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidePDialog();
            }
        };
    }

    @Override
	protected void onDestroy() {
		// close connections
		dm.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

        // The toggle is asked first, so it consumes the home button; the android.R.id.home branch
        // below runs only when the toggle does not handle the item.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
		return super.onOptionsItemSelected(item);
	}

    /**
     * Serves the fragment list given by onCreate; getCount is its size, 4 on phones and 9 on
     * tablets.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public SectionsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return  fragments.size();
        }

        /**
         * After recreation the pager reuses the restored fragments, so the list is pointed at them
         * and getItem returns the fragment on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence ch = null;
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            switch (position) {
                case 0:
                    ch = "Канали";
                    break;
                case 1:
                    ch = "Сериали";
                    break;
                case 2:
                    ch = "Филми";
                    break;
                case 3:
                    if (isTablet) {
                        ch = "Филми";
                    } else {
                        ch = "Категории";
                    }
                    break;
                case 4:
                    ch = "Спортни";
                    break;
                case 5:
                    ch = "Научнопулярни";
                    break;
                case 6:
                    ch = "Детски";
                    break;
                case 7:
                    ch = "Музикални";
                    break;
                case 8:
                    ch = "Предавания";
                    break;


            }
            return ch;
        }
    }

    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }



}
