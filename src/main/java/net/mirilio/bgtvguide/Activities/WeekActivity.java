/*
 * Shows one channel's schedule as a swipeable strip of nine day pages, running from the latest
 * Saturday through the Sunday eight days later. onCreate loads the channel named by the
 * "channel_id" intent extra and builds the day list from the guide's current time. It hands that
 * list to DaysPagerAdapter, which inflates a custom tab per day and creates a WeekDayFragment per
 * page, and then binds the tab strip to the ViewPager. onResume then selects today's page, and the
 * action bar offers a favourite toggle saved through the database manager plus a link to the
 * channel's site.
 */
package net.mirilio.bgtvguide.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.Fragments.WeekDayFragment;
import net.mirilio.bgtvguide.Model.Channel;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.PagerSlidingTabStrip;
import net.mirilio.bgtvguide.util.TvDateTime;

public class WeekActivity extends BaseActivity {

    private final static String TAG = "MainActivity";
    private DaysPagerAdapter mDaysPagerAdapter;

    private DatabaseManager dm;
    private ViewPager mViewPager;
    private ProgressDialog pDialog;
    private Channel channel;
    /**
     * Nine consecutive dates, each keeping the time of day of toDay, so exactly one of them can
     * equal toDay.
     */
    private List<Date> days;
    /**
     * Current time taken from TvDateTime, kept so onResume can find today's page.
     */
    private Date toDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String channel_id = intent.getStringExtra("channel_id");
        dm = new DatabaseManager(this);
        // A channel must exist for the given id, because its name, site and favourite state are
        // used right away for the title and later for the menu.
        channel = dm.getChannelDAO().get(channel_id);
        setTitle(channel.getName());

        this.toDay  = TvDateTime.getInstance().getNowDateTime();
        Calendar c = Calendar.getInstance();
        c.setTime(this.toDay);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        // start the list on the most recent Saturday
        if (dayOfWeek < Calendar.SATURDAY && dayOfWeek > Calendar.SUNDAY){
            // Monday to Friday: step back one week, then move to that week's Saturday while
            // keeping the clock time; a Wednesday goes to the previous Wednesday and then three
            // days forward, landing on the Saturday just before today.
            c.add(Calendar.WEEK_OF_YEAR, -1);
            c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        } else if (dayOfWeek == Calendar.SUNDAY) {
            // Sunday steps back one day to Saturday; a Saturday falls through both branches and
            // stays as it is.
            c.add(Calendar.DATE, -1);
        }

        days = new ArrayList<>();
        // Starting from Saturday this yields Saturday, Sunday, Monday to Friday, then the next
        // Saturday and Sunday.
        for(int i = 1; i <= 9; i++){
            days.add(c.getTime());
            c.add(Calendar.DATE, 1);
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDaysPagerAdapter = new DaysPagerAdapter(getSupportFragmentManager(),  days, inflater);


        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(mDaysPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
        });


        PagerSlidingTabStrip  tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);
        // Set the color for the tab indicator
        tabs.setIndicatorColor(getResources().getColor(R.color.tabIndicator));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_week;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looks for the entry equal to toDay to the millisecond, which works because every entry
        // came from toDay by whole-day steps that keep its clock time; on a Wednesday the list
        // starts on Saturday, so index 4 is selected.
        for(int i = 0; i < this.days.size(); i++){
            if(this.days.get(i).compareTo(this.toDay) == 0){
               this.mViewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_week, menu);

        MenuItem items_site = menu.findItem(R.id.site);
        if(!channel.getSite().contains("http://")){
            items_site.setVisible(false);
        }

        items_site.setIcon(getFavIcon(FontAwesomeIcons.fa_external_link));

        MenuItem itemFav = menu.findItem(R.id.favs);
        // The heart icon shows the current favourite state: filled when in favourites, outlined
        // otherwise.
        if(channel.isInFavs()){
            itemFav.setIcon(getFavIcon(FontAwesomeIcons.fa_heart));
        } else{
            itemFav.setIcon(getFavIcon(FontAwesomeIcons.fa_heart_o));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.favs) {
            this.addRemoveToFavs(item);

            return true;
        } else if (id == R.id.site) {
            // Hands the channel's site to any app that can view the URL.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(channel.getSite()));
            startActivity(i);

            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void addRemoveToFavs(MenuItem item){

        // Toggles the favourite by stamp: 0 on removal, the current Unix time in seconds on
        // addition; the channel is then written back through updateFav so the change persists, and
        // the icon is swapped to match.
        if(channel.isInFavs()){
            //remove
            channel.setFav_stamp(0);
            item.setIcon(getFavIcon(FontAwesomeIcons.fa_heart_o));
        } else{
            //add
            Long tsLong = System.currentTimeMillis()/1000;
            channel.setFav_stamp(tsLong);
            item.setIcon(getFavIcon(FontAwesomeIcons.fa_heart));
        }
        dm.getChannelDAO().updateFav(channel);

    }

    private Drawable getFavIcon(FontAwesomeIcons icon) {

        // Builds a Font Awesome icon sized for the action bar and tinted with the colorIcons
        // resource.
        int iconColor = this.getResources().getColor(R.color.colorIcons);
        return new IconDrawable(this, icon).actionBarSize().color(iconColor);
    }

    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    //DAYS PAGER ADAPTER

    public class DaysPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.ViewTabProvider {

        private List<Date> weekDays;
        private List<Fragment> fragments;
        private View[] TABS;


        /**
         * Inflates every tab view up front, one per date, so getPageTabView can return them by
         * index; TABS has exactly as many slots as weekDays.
         */
        public DaysPagerAdapter(FragmentManager fm, List<Date> weekDays, LayoutInflater inflater) {
            super(fm);
            this.TABS = new View[weekDays.size()];
            this.fragments = new ArrayList<>();

            for(int i=0; i < weekDays.size(); i++){

                // inflate the tab view for this day
                TABS[i] = inflater.inflate(R.layout.tab_day, null);
                // update date
                TextView date = (TextView) TABS[i].findViewById(R.id.day_num);
                // Short numeric date, so the 5th of March shows as 05/3.
                date.setText(new SimpleDateFormat("dd/M").format(weekDays.get(i)));
                // update title
                TextView title = (TextView) TABS[i].findViewById(R.id.day_text);
                // Full weekday name formatted with the Bulgarian locale.
                title.setText(new SimpleDateFormat("EEEE", new Locale("bg")).format(weekDays.get(i)));
            }

            this.weekDays = weekDays;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position;
            // the page's date reaches the fragment through setDay.
            WeekDayFragment fragment = new WeekDayFragment();
            fragment.setDay(this.weekDays.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return this.weekDays.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            WeekDayFragment fragment = (WeekDayFragment) this.fragments.get(position);

            return "";
        }



        public void setTabs(View[] tabs) {
            this.TABS = tabs;
        }

        @Override
        public View getPageTabView(int position) {
            // Returns the custom view built in the constructor, which PagerSlidingTabStrip shows
            // as the tab for that page.
            return this.TABS[position];
        }
    }


}
