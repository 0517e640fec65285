/*
 * Builds request URLs against a configurable server base and queues Volley requests on the
 * app-wide queue, handing parsed results to the caller's listeners. Every URL starts from
 * getWebBase, so the pref_endpoint setting redirects all calls at once. Versioned API calls add
 * api/v2/, while channel and listing files come from api/Cache. Channel, series, category and
 * search requests run with caching off; getListings expires its cached copy first, and the day
 * listing and event requests stay cacheable.
 */
package net.mirilio.bgtvguide.util;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.mirilio.bgtvguide.AppController;
import net.mirilio.bgtvguide.Model.Channel;
import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.Model.EventInfo;
import net.mirilio.bgtvguide.Model.NowNextCategory;
import net.mirilio.bgtvguide.R;

import org.json.JSONObject;

public class TvGuideManager {

    private static TvGuideManager mInstance;
    private Context mContext;
    private final String TAG = getClass().getSimpleName();
    /**
     * Resolved when the class first loads, so AppController's instance must already exist; it is
     * the fallback when pref_endpoint is unset.
     */
    public static String WEB_BASE = AppController.getInstance().getString(R.string.ENDPOINT);
    public static String API_VERSION = "v2";

    /**
     * Public, so instances outside getInstance can exist; getInstance keeps only the context from
     * its first call.
     */
    public TvGuideManager(Context context) {
        this.mContext = context;
    }

    public static TvGuideManager getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new TvGuideManager(context);
        }

        return mInstance;
    }

    public String getWebBase() {
        // Paths are appended with no separator, so the base must end in a slash: a base ending in
        // "/" followed by "api/v2/" gives a well-formed API root.
        String webBase = PreferenceManager.getDefaultSharedPreferences(mContext).getString("pref_endpoint", WEB_BASE);
        Log.d(TAG, "getWebBase: " + webBase);
        return webBase;
    }

    /**
     * Every versioned endpoint below hangs off this, so changing API_VERSION moves them all.
     */
    public String getApiBase() { return getWebBase() + "api/" + API_VERSION + "/"; }

    public void getAllChannelsList(Response.Listener<Channel[]> responseListener,
                                Response.ErrorListener errorListener) {

        String uri = Uri.parse(getWebBase() + "api/Cache/channels.json")
                .buildUpon()
                .build()
                .toString();

        // lastUri records only the channel list, day listing and event URLs; the other calls leave
        // it unchanged.
        lastUri = uri;
        Log.i(TAG, "getAllChannelsList: uri = " + uri);

        GsonRequest<Channel[]> getAllChannelsJsonRequest = new GsonRequest<Channel[]>(
                Request.Method.GET, uri,Channel[].class, responseListener, errorListener);
        Log.v(TAG, getAllChannelsJsonRequest.toString());
        // Channel list responses are not written to Volley's cache, so each call goes to the
        // network.
        getAllChannelsJsonRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(getAllChannelsJsonRequest);
    }

    public void getListings(Response.Listener<JSONObject> responseListener,
                            Response.ErrorListener errorListener) {

        String uri =  getWebBase() + "api/Cache/listings.json";
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        Cache cache = requestQueue.getCache();
        // Fully expires any cached copy under this URL, which Volley uses as the cache key for a
        // GET. This request therefore goes to the network, and its response can still be stored.
        cache.invalidate(uri, true);
        JsonObjectRequest jsonObjectRequest = new  JsonObjectRequest(
                Request.Method.GET, uri, null, responseListener, errorListener);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void getNowNextSeries(Response.Listener<NowNextCategory> responseListener,
                                 Response.ErrorListener errorListener,
                                 Filter filter){
        // A null filter adds no query string, so the URL ends in "series".
        String uri = getApiBase() + "series" + getFilterInput(filter);

        GsonRequest<NowNextCategory> getNowNextCategoryJsonRequest = new GsonRequest<NowNextCategory>(
                Request.Method.GET, uri,  NowNextCategory.class, responseListener, errorListener);
        getNowNextCategoryJsonRequest.setShouldCache(false);
        Log.v(TAG, "testt" + getNowNextCategoryJsonRequest.toString());
        AppController.getInstance().addToRequestQueue(getNowNextCategoryJsonRequest);
    }

    public void getNowNextCat(Response.Listener<NowNextCategory> responseListener,
                              Response.ErrorListener errorListener,
                              String cat,
                              Filter filter){
        String uri;
        Log.e("demo", cat);
        try {
            // Form encoding turns spaces into '+': a category "kids tv" becomes "kids+tv" in the
            // path.
            String encodeCAT = URLEncoder.encode(cat, "UTF-8");
            uri = getApiBase() + "category/" + encodeCAT + getFilterInput(filter);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            uri = null;
        }
        GsonRequest<NowNextCategory> getNowNextCategoryJsonRequest = new GsonRequest<NowNextCategory>(
                Request.Method.GET, uri,  NowNextCategory.class, responseListener, errorListener);
        getNowNextCategoryJsonRequest.setShouldCache(false);
        Log.v(TAG, "testt" + getNowNextCategoryJsonRequest.toString());
        AppController.getInstance().addToRequestQueue(getNowNextCategoryJsonRequest);
    }

    public void getSearch(Response.Listener<Event[]> responseListener,
                          Response.ErrorListener errorListener,
                          String query){

        String uri;
        try {
            // Same form encoding as categories, here inserted as a path segment after search/.
            String encodeQuery = URLEncoder.encode(query, "UTF-8");
            uri = getApiBase() + "search/" + encodeQuery;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            uri = null;
        }
        GsonRequest<Event[]> getSearchJsonRequest = new GsonRequest<Event[]>(
                Request.Method.GET, uri,  Event[].class, responseListener, errorListener);
        getSearchJsonRequest.setShouldCache(false);
        Log.v(TAG, "testt" + getSearchJsonRequest.toString());
        AppController.getInstance().addToRequestQueue(getSearchJsonRequest);
    }

    public String lastUri;

    /**
     * Fetches one channel's events for one day; the Date is reduced to its day in the device time
     * zone.
     */
    public void getListingForDay(Response.Listener<Event[]> responseListener,
                                 Response.ErrorListener errorListener,
                                 String channelWebId,
                                 Date day) {

        // Slashes are literal in the pattern, so a day renders as "/ddMMyyyy/" and the path reads
        // api/Cache, the day, then the channel id plus ".json".
        SimpleDateFormat sdf = new SimpleDateFormat("/ddMMyyyy/");
        String formattedDate = sdf.format(day);

        // Like the channel list, this follows pref_endpoint. This request is left cacheable.
        String uri = Uri.parse(getWebBase() + "api/Cache" + formattedDate + channelWebId + ".json")
                .buildUpon()
                .build()
                .toString();

        lastUri = uri;
        Log.i(TAG, "getListingForDay: uri = " + uri);

        GsonRequest<Event[]> getListingsForDayJsonRequest = new GsonRequest<Event[]>(
                Request.Method.GET, uri,Event[].class, responseListener, errorListener);
        Log.v(TAG, getListingsForDayJsonRequest.toString());
        AppController.getInstance().addToRequestQueue(getListingsForDayJsonRequest);
    }

    public void getEvent(Response.Listener<EventInfo> responseListener,
                         Response.ErrorListener errorListener,
                         String eventId) {

        // The with=programable query is sent as written; eventId goes into the path as given.
        String uri = Uri.parse(getApiBase() + "event/" + eventId + "?with=programable")
                .buildUpon()
                .build()
                .toString();

        lastUri = uri;
        Log.i(TAG, "getEvent: uri = " + uri);

        GsonRequest<EventInfo> getEventJsonRequest = new GsonRequest<EventInfo>(
                Request.Method.GET, uri,EventInfo.class, responseListener, errorListener);
        Log.v(TAG, getEventJsonRequest.toString());
        AppController.getInstance().addToRequestQueue(getEventJsonRequest);
    }


    private String getFilterInput(Filter filter){
        if (filter == null ) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Formatted in the device's default time zone; showFavs is not sent.
        String dateText = sdf.format(filter.getFilterDate());
        // Both values are form-encoded. The result looks like
        // "?filter_text=news&from_date_time=yyyy-MM-dd+HH%3Amm" with the date filled in.
        try {
            // Both parameters are always present, so an empty text still sends "filter_text=".
            return "?filter_text=" + URLEncoder.encode(filter.getFilter_text(), "UTF-8")
                    + "&from_date_time=" + URLEncoder.encode(dateText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }


}
