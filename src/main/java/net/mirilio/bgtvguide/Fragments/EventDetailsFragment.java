/*
 * Shows the details of one Event. newInstance packs the event and a child flag into the arguments
 * Bundle, onCreate unpacks them, and onCreateView fills the category icon and label plus a
 * multi-line summary, tinting both with the event's category colour. When the child flag is set,
 * the "similar" label is hidden. Instances need to be made through newInstance so that the
 * arguments exist.
 */
package net.mirilio.bgtvguide.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EventDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EventDetailsFragment extends Fragment {
	// the fragment argument keys
	private static final String ARG_EVENT = "Event";
	/**
	 * Argument keys shared by newInstance and onCreate; both must use the same strings.
	 */
	private static final String ARG_CHILD = "Childe";

	private Event mEvent;
	private Boolean isChilde;


	public static EventDetailsFragment newInstance(Event event, Boolean isChild) {
		EventDetailsFragment fragment = new EventDetailsFragment();
		Bundle args = new Bundle();
		// Event goes into the Bundle as a Serializable, so it must implement Serializable.
		args.putSerializable(ARG_EVENT, event);
		args.putBoolean(ARG_CHILD, isChild);
		fragment.setArguments(args);
		return fragment;
	}

	public EventDetailsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mEvent = (Event) getArguments().getSerializable(ARG_EVENT);
			// A missing flag reads as false.
			isChilde = getArguments().getBoolean(ARG_CHILD,false);
		}


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_event_details, container, false);

		if(isChilde){
			TextView similar = (TextView) v.findViewById(R.id.simalar_text);
			similar.setVisibility(View.GONE);
		}

		// With no event, the inflated layout is returned without any data filled in.
		if(mEvent!=null) {
			ImageView catImage = (ImageView) v.findViewById(R.id.cat_image);
			catImage.setImageResource(mEvent.getCatImgRes());

			TextView catText = (TextView) v.findViewById(R.id.cat_text);
			catText.setText(mEvent.getCat());

			TextView eventText = (TextView) v.findViewById(R.id.event_info);

			String fromString = getActivity().getString(R.string.from );
			String toString =getActivity().getString(R.string.to);
			String onString = getActivity().getString(R.string.on );

			// The summary is four lines: the start day; the localized "from" word with the start
			// time and the "to" word with the end time; the "on" word with the channel name looked
			// up through the activity; and the event text.
			eventText.setText(
					mEvent.getStartDay() + "\n" +
					fromString + " " +
					mEvent.getStartTime() + " " +
					toString + " " +
					mEvent.getEndTime() + "\n" +
					onString + " " +mEvent.getChannel(getActivity()).getName() + "\n" +
					mEvent.getText());

			// getCatColor supplies a colour resource id, which is resolved here to the actual
			// colour used for both the icon filter and the text.
			int color = getActivity().getResources().getColor(mEvent.getCatColor());

			catImage.setColorFilter(color);
			catText.setTextColor(color);
		}

		return v;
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
