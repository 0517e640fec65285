/*
 * Shows the movies section of the web guide in a WebView, loading it only once the fragment is
 * both visible and has a view, and routes taps on links. Visibility comes from setUserVisibleHint
 * and the view from onCreateView, and whichever happens second calls loadPage. loadPage installs a
 * WebViewClient, shows the progress dialog and loads the current url. The shared isPageLoaded flag
 * stops repeat loads: hideLoadingDialog sets it when a page finishes, and the reload button,
 * movie-link navigation and onDestroyView clear it. Event links are fetched through TvGuideManager
 * and opened in EventDetails, while other links open in WebActivity.
 */
package net.mirilio.bgtvguide.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import net.mirilio.bgtvguide.Activities.BaseActivity;
import net.mirilio.bgtvguide.Activities.EventDetails;
import net.mirilio.bgtvguide.Activities.WebActivity;
import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.Model.EventInfo;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.TvGuideManager;

public class MoviesWebFragment extends Fragment {
	/**
	 * Set only by hideLoadingDialog when it dismisses a showing dialog; while true, loadPage
	 * returns at once.
	 */
	private boolean isPageLoaded;
	/**
	 * Holds the last setUserVisibleHint value so onCreateView knows whether to start loading.
	 */
	private boolean isVisible;
    /**
     * Page to load; it starts as the web base plus "movies" and is replaced by any in-page link
     * containing "/movies".
     */
    private String url;
	private ProgressDialog pDialog;
	private WebView webView;
	public TextView emptyListTextView;
	public Button reloadBB;


	public static MoviesWebFragment newInstance() {
		MoviesWebFragment fragment = new MoviesWebFragment();
		fragment.isPageLoaded = false;
		fragment.isVisible = false;
		return fragment;
	}

	public MoviesWebFragment() {
		// Required empty public constructor

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The base is read from TvGuideManager here, so this instance keeps it until onCreate runs
        // again.
        url = TvGuideManager.getInstance(getContext()).getWebBase() + "movies";
        getArguments();
        pDialog = new ProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view =  inflater.inflate(R.layout.fragment_web_view, container, false);
		webView = (WebView) view.findViewById(R.id.web_view);
		emptyListTextView = (TextView) view.findViewById(R.id.text);
		emptyListTextView.setVisibility(View.GONE);

		reloadBB = (Button) view.findViewById(R.id.addButton);
		// Hidden but keeping its space until showNoInternet reveals it.
		reloadBB.setVisibility(View.INVISIBLE);
		reloadBB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPageLoaded = false;
				// Loading the bundled blank page first replaces what was shown; when it finishes,
				// the client set below calls loadPage, which installs its own client in place of
				// this one.
				webView.loadUrl("file:///android_asset/blank.html");
				webView.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						loadPage();
					}
				});
			}
		});

		// Covers the case where the fragment became visible before its view existed, when
		// setUserVisibleHint could not load because webView was null.
		if (isVisible && !isPageLoaded){
			loadPage();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		Log.d("TAG", "setUserVisibleHint: webview " + isVisibleToUser);
		if (isVisibleToUser) {
			isVisible = true;

			// loadPage still returns early if the page is already loaded, so repeated visibility
			// changes do not reload it.
			if ( webView != null ) loadPage();
		} else {
			isVisible = false;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		Log.d("TAG", "onDestroyView: webview ");
		// The load is stopped and its client dropped, so no callback reaches the cleared views;
		// loadPage shows the dialog again for a recreated view.
		webView.stopLoading();
		webView.setWebViewClient(new WebViewClient());
		hideLoadingDialog();
		super.onDestroyView();
		// With the view nulled, setUserVisibleHint skips loading until onCreateView runs again.
		webView = null;
		isPageLoaded = false;
	}

	private void loadPage(){
		if (isPageLoaded) return;
		Log.d("TAG", "loadPage: ");

		webView.setClickable(true);
		// Dismissing this dialog in onPageFinished is what marks the page loaded, so it must be
		// showing here.
		if (!pDialog.isShowing()) pDialog.show();

		WebViewClient webViewClient = new WebViewClient(){
			@Override
			public void onLoadResource(WebView view, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("demo", "shouldOverrideUrlLoading: " + url);
				if (url.contains("event://")){
					if (!pDialog.isShowing()) pDialog.show();
					String eventId = url.split("event://")[1];
					TvGuideManager.getInstance(getContext()).getEvent(
							getEventSuccessListener(), errorListener(), "" + eventId);
				}else if (url.contains("/movies/added")
						|| url.contains("past_results=true")
						|| url.contains("/movies")
						){
					// Any URL containing "/movies", which includes the "/movies/added" form, stays
					// in this WebView; the flag is cleared so the loadPage call below is not
					// skipped.
					Log.d("TAG", "onViewCreated: " + url);
					MoviesWebFragment.this.url = url;
					isPageLoaded = false;
					loadPage();
				} else {
					// Every other link opens in WebActivity.
					Intent intent = new Intent(view.getContext(), WebActivity.class);
					intent.putExtra("url", url);
					view.getContext().startActivity(intent);
					((Activity) getContext()).overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
				// Returning true in all three branches means the WebView never follows a link by
				// itself.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Also sets isPageLoaded, through hideLoadingDialog.
				hideLoadingDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only a failing movies page switches to the no-internet view; failures of other
				// URLs leave the page as it is.
				if (failingUrl.contains("/movies/added")
						|| failingUrl.contains("past_results=true")
						|| failingUrl.contains("/movies")
				){
					showNoInternet();
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
				super.onReceivedError(view, req, rerr);
				// WebResourceError getters need API 23, so they are only logged there; the request
				// URL is checked on every version.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Log.d("TAG", "onReceivedError: " + rerr.getErrorCode());
					Log.d("TAG", "onReceivedError: " + rerr.getDescription());
				}
				Log.d("TAG", "onReceivedError: " + req.getUrl());
				final String url = String.valueOf(req.getUrl());
				if (url.contains("/movies/added")
						|| url.contains("past_results=true")
						|| url.contains("/movies")
						){
					showNoInternet();
				}
			}
		};

		webView.removeAllViews();

		// Each load starts from the normal view, undoing an earlier showNoInternet.
		hideNoInternet();

		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(false);

		// Offline, cached pages are used even if stale; online, the default mode is restored.
		if (!((BaseActivity) getActivity()).isOnline()){
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}

		HashMap<String, String> extraHeaders = new HashMap<>();
		// Marks the request as coming from the Android app; the map travels with this loadUrl
		// call.
		extraHeaders.put("mobile-native-request","android");

		// Load webView with the header map added
		webView.loadUrl(url, extraHeaders);

		// Set after show, so it updates the dialog that is already up.
		pDialog.setMessage("Зарежда...");
	}

	/// Get EventInfo From The Server
	private Response.Listener getEventSuccessListener() {

		// Expects the event request to deliver an EventInfo; its Event goes to EventDetails under
		// the "Event" key, the same key SeriesDetailsFragment reads from its arguments.
		return new Response.Listener<EventInfo>() {
			@Override
			public void onResponse(EventInfo response) {
				// The user may have left the screen before the response arrived.
				if (response != null && isAdded()) {
					Intent mIntent = new Intent(getContext(), EventDetails.class);
					Bundle mBundle = new Bundle();
					Event event = response.getEvent();
					mBundle.putSerializable("Event", event);
					mIntent.putExtras(mBundle);
					// Dismissing here also sets isPageLoaded, so a later visibility change does
					// not reload the page.
					hideLoadingDialog();
					startActivity(mIntent);
					((Activity) getContext()).overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}
		};
	}
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("TAG", "onErrorResponse: ");
				hideLoadingDialog();
				// The activity is reached only while attached; the dialog is hidden either way.
				if (isAdded()) ((BaseActivity) getActivity()).checkForInternet();
			}
		};
	}

	private void hideNoInternet(){
		Log.d("TAG", "hideNoInternet: ");
		emptyListTextView.setVisibility(View.INVISIBLE);
		emptyListTextView.setText(getString(R.string.movies_no_internet_msg));
		reloadBB.setVisibility(View.INVISIBLE);
		webView.setVisibility(View.VISIBLE);
	}

	/**
	 * Swaps the WebView for the message and the reload button, whose handler starts a fresh load.
	 */
	private void showNoInternet(){
		Log.d("TAG", "showNoInternet: ");
		emptyListTextView.setVisibility(View.VISIBLE);
		emptyListTextView.setText(getString(R.string.movies_no_internet_msg));
		reloadBB.setVisibility(View.VISIBLE);
		webView.setVisibility(View.INVISIBLE);
	}

	private void hideLoadingDialog(){
		//Dismisses Loading Window
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			// A page counts as loaded only when this call dismisses a showing dialog; if the
			// dialog was already gone, the flag keeps its value.
			isPageLoaded = true;
		}
	}





}
