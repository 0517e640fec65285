/*
 * Shows a TV series' details for an Event handed over in the fragment's arguments. newInstance
 * stores the Event under "Event" and onCreate reads it back. onCreateView fills the title, banner,
 * episode count, rating and runtime and wires two buttons that open WebActivity, but only when the
 * event's programable is exactly a Series.
 */
package net.mirilio.bgtvguide.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import net.mirilio.bgtvguide.Activities.WebActivity;
import net.mirilio.bgtvguide.AppController;
import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.Model.Series;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.TvDateTime;
import net.mirilio.bgtvguide.util.TvGuideManager;

public class SeriesDetailsFragment extends Fragment {
    private Event mEvent;
    private Series series;

    /**
     * Shared Volley image loader from AppController, used by the banner's NetworkImageView.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public SeriesDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Create the fragment through this method so onCreate finds the event; without arguments
     * mEvent stays null and onCreateView fails on it.
     */
    public static SeriesDetailsFragment newInstance(Event event) {
        SeriesDetailsFragment fragment = new SeriesDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("Event", event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEvent = (Event) getArguments().getSerializable("Event");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_series_details, container, false);

        NetworkImageView banner = (NetworkImageView) view.findViewById(R.id.banner);
        Button imdb_bb = (Button) view.findViewById(R.id.imdb_bb);
        Button more_info_bb = (Button) view.findViewById(R.id.more_info_bb);
        TextView episodes_tv = (TextView) view.findViewById(R.id.episodes);
        TextView runtime_tv = (TextView) view.findViewById(R.id.runtime);
        TextView rating_tv = (TextView) view.findViewById(R.id.rating);

        TvDateTime.getInstance().getNowDateTime();

        // Compares exact classes, so a subclass of Series does not match; for any other type the
        // layout keeps its defaults and the buttons get no listeners.
        if ( mEvent.getProgramable().getClass() == Series.class ){
            series = (Series) mEvent.getProgramable();
            // Sets the title of the host activity, not of this fragment's view.
            getActivity().setTitle(series.bg_title);
            banner.setImageUrl(series.banners.getBanner(), imageLoader);
            String episodes = getActivity().getString(R.string.episodes);
            episodes_tv.setText(series.getEpisodes() + " " + episodes);
            // A rating of 8.5 shows as "{fa-star} 8.5/10"; the braced token is written as literal
            // text here.
            rating_tv.setText("{fa-star} " + series.getRating() + "/10");
            // A runtime of 45 shows as "{fa-clock-o} 45мин.".
            runtime_tv.setText("{fa-clock-o} " + series.getRuntime() + "мин.");

            imdb_bb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), WebActivity.class);
                    // The IMDB page opens with browser controls enabled.
                    intent.putExtra("url", series.alternate_ids.getImdbUrl());
                    intent.putExtra("enableControls", true);
                    intent.putExtra("title", "IMDB");
                    v.getContext().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });

            more_info_bb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TvGuideManager tvGuideManager = TvGuideManager.getInstance(getContext());
                    // The link is the API base followed by the path from moreInfoUrl; it opens
                    // without controls and with isLocal set to false.
                    String link = tvGuideManager.getApiBase() + series.moreInfoUrl();

                    Intent intent = new Intent(v.getContext(), WebActivity.class);
                    intent.putExtra("url", link);
                    intent.putExtra("isLocal", false);
                    intent.putExtra("enableControls", false);
                    intent.putExtra("title", "Повече Инфо");
                    v.getContext().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
        }

        return view;

    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
