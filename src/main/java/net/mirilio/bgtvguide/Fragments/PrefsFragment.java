/*
 * Builds the settings screen from XML and handles three actions on it: showing and clearing the
 * cache, unlocking developer settings by tapping the version entry, and checking a new API
 * endpoint. A changed endpoint is written first and then tested with a listings request through
 * TvGuideManager; success clears cached data, failure writes the previous value back. Every write
 * goes through one editor taken from the version entry, and clearCache also empties the stored
 * channels and resets the last update marker.
 */
package net.mirilio.bgtvguide.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.CacheManager;
import net.mirilio.bgtvguide.util.TvGuideManager;

import org.json.JSONObject;

public class PrefsFragment extends PreferenceFragment {

    private static final String TAG = "MainActivity";
    private SharedPreferences preferences;
    /**
     * Endpoint stored before the latest change, written back by the error listener.
     */
    private String oldEndpoint;

    /**
     * Taps on the version entry: taps one to five do nothing, the sixth adds the developer
     * settings, and from the seventh on the range check fails, so they are added once.
     */
    private int count = 0;
    private Context mContext;
    private ProgressDialog pDialog;

    /**
     * Taken from the version entry and reused for every key written here, including keys of other
     * entries.
     */
    private SharedPreferences.Editor prefEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		addPreferencesFromResource(R.xml.preferences);
        pDialog = new ProgressDialog(mContext);

		Preference clearCache = findPreference("pref_cache");
		// The title shows the size CacheManager reports when the screen is created; clearCache
		// sets it to 0.
		clearCache.setTitle("Размер Кеш " + new CacheManager(getActivity()).getMbSize() + "Mb");
		clearCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				getAskCacheDialog(getActivity()).show();
				return true;
			}
		});
        Preference pref = findPreference("version");
        pref.setTitle("Version : 2.1.1");
        prefEditor = pref.getEditor();
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                count++;
                if ( count > 5 && count <= 6 ){
                    // Adds the developer entries to the screen that is already shown.
                    addPreferencesFromResource(R.xml.devpreferences);
                    Preference pref_endpoint = findPreference("pref_endpoint");

                    pref_endpoint.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            SharedPreferences prefs = preference.getSharedPreferences();
                            // Old value is kept so it can be restored if the new endpoint fails.
                            // If nothing is stored, it is the built-in endpoint.
                            oldEndpoint = prefs.getString( preference.getKey(), TvGuideManager.WEB_BASE );
                            // Committed before the check request is sent, so the new value is the
                            // stored one while it runs.
                            prefEditor.putString( preference.getKey(), (String) newValue );
                            prefEditor.commit();
                            pDialog.setMessage("Проверка Endpoint ...");
                            pDialog.show();
                            TvGuideManager.getInstance(mContext).getListings(new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    pDialog.dismiss();
                                    Toast.makeText(mContext, "New Endpoint Set", Toast.LENGTH_SHORT).show();
                                    // After a working endpoint, cached data and stored channels
                                    // are dropped.
                                    clearCache();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                 public void onErrorResponse(VolleyError error) {
                                    Log.e(TAG, "onErrorResponse:"+ error.toString() );
                                    pDialog.dismiss();
                                    Toast.makeText(mContext, "Problem with Endpoint return old " + oldEndpoint, Toast.LENGTH_SHORT).show();
                                    // Writes the saved value back; removing and re-adding the
                                    // entry makes it read the stored value again.
                                    prefEditor.putString(preference.getKey(), oldEndpoint);
                                    prefEditor.commit();
                                    getPreferenceScreen().removePreference(preference);
                                    getPreferenceScreen().addPreference(preference);
                                }
                            });
                            // Returning true lets the preference also persist the new value; the
                            // error listener later overwrites it on failure.
                            return true;
                        }
                    });
                }

                return true;
            }
        });

    }

    private void reloadFragment()
    {
        // Detaching and attaching in one transaction rebuilds this fragment's view.
        getFragmentManager().beginTransaction()
                .detach(PrefsFragment.this)
                .attach(PrefsFragment.this)
                .commit();
    }

    private AlertDialog getAskCacheDialog(Context context){
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("").setMessage(
                "Искатели да изчистите кеша?").setIcon(null).setPositiveButton("Да", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				clearCache();
                // Clearing the cache also drops the endpoint; reads that pass a default, like the
                // one in the endpoint listener, then get TvGuideManager.WEB_BASE.
                prefEditor.remove("pref_endpoint");
                prefEditor.commit();
			}
		}).setNegativeButton("Не", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		return dialog;
	}

	private void clearCache(){
		Preference clearCache = findPreference("pref_cache");
		CacheManager manager = new CacheManager(mContext);
		manager.clearCache();
		clearCache.setTitle("Размер Кеш 0Mb");
		// Also deletes every channel row through the channel DAO.
		new DatabaseManager(mContext).getChannelDAO().deleteAll();
        // Stores the text "null", not an absent value, as the last update marker.
        prefEditor.putString("last_update", "null");
        prefEditor.commit();
    }
}
