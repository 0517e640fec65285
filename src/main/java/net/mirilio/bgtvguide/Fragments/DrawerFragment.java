/*
 * Builds the navigation drawer's menu. onCreateView fills a list of DrawerItem entries, each
 * pairing an icon, a title, a subtitle and a ready-made Intent, and hands that list to the nested
 * DrawerAdapter, which shows it in a vertical RecyclerView. The adapter renders section entries
 * with the shared section-row layout and every other entry with an info row. Its click callback
 * starts the tapped entry's Intent from the host activity. The list is rebuilt on every view
 * creation, and its insertion order is the display order.
 */
package net.mirilio.bgtvguide.Fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.io.Serializable;
import java.util.ArrayList;

import net.mirilio.bgtvguide.Activities.SettingsActivity;
import net.mirilio.bgtvguide.Activities.WebActivity;
import net.mirilio.bgtvguide.Adapters.CategoryAdapter;
import net.mirilio.bgtvguide.MainActivity;
import net.mirilio.bgtvguide.Model.Channel;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.RecyclerItemClickListener;
import net.mirilio.bgtvguide.util.SampleDivider;

public class DrawerFragment extends Fragment {

	private RecyclerView recyclerView;
	/**
	 * Rebuilt in each onCreateView; the adapter keeps a reference to this same list instance
	 * rather than its own list.
	 */
	private ArrayList<DrawerItem> items;

	public static DrawerFragment newInstance() {
		return new DrawerFragment();
	}

	public DrawerFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_drawer, container, false);

		// Version and build labels are fixed text written here, not read from the package at
		// runtime.
		TextView versionText = (TextView) v.findViewById(R.id.version);
		versionText.setText("Bg Tv Guide 2.1.1");
		TextView buildText = (TextView) v.findViewById(R.id.build);
		buildText.setText("(Build 17)");
		items = new ArrayList<>();

		// One tint colour is shared by all FontAwesome icons so the drawer's icon entries look
		// alike.
		int color = getResources().getColor(R.color.genre);

		IconDrawable aboutIcon = new IconDrawable(getActivity(), FontAwesomeIcons.fa_info_circle)
				.actionBarSize().color(color);
		// Opens a bundled asset page in WebActivity; the extras carry the asset URL and an
		// "enableControls" flag set to false.
		Intent in = new Intent(v.getContext(), WebActivity.class);
		in.putExtra("url","file:///android_asset/about.html");
		in.putExtra("enableControls",false);
		items.add(new DrawerItem(aboutIcon,"Промени 2.1.1","",in));

        IconDrawable serviceIcon = new IconDrawable(getActivity(), FontAwesomeIcons.fa_envelope_square).actionBarSize().color(color);
		// ACTION_SENDTO with a mailto URI limits the targets to mail apps, and the chooser built
		// below asks the user to pick one each time instead of using a default.
		final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@tvguide.example",null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,"За Bg Tv Guide Android");
		Intent fIntent = Intent.createChooser(emailIntent, "Send email...");
		items.add(new DrawerItem(serviceIcon,"Поддръжка","За проблеми или предложения",fIntent));

		// The local variable in is reassigned for each entry, but every DrawerItem already holds
		// its own Intent reference, so the reuse does not change earlier items.
		IconDrawable settingsIcon = new IconDrawable(getActivity(), FontAwesomeIcons.fa_gears).actionBarSize().color(color);
		in = new Intent(v.getContext(), SettingsActivity.class);
		items.add(new DrawerItem(settingsIcon,"Настройки","",in));

		in = new Intent(v.getContext(), WebActivity.class);
		in.putExtra("url","file:///android_asset/privacy_policy.html");
		in.putExtra("enableControls",false);
		// A null icon leaves this row's image view with no drawable.
		items.add(new DrawerItem(null,"Privacy Policy","Политика за поверителност",in));

		// The three-argument constructor leaves intent null, and setIsSection makes the adapter
		// render this entry as a header through CategoryAdapter.SectionViewHolder rather than
		// InfoItemViewHolder.
		DrawerItem sec = new DrawerItem(null,"Други приложения!:","");
		sec.setIsSection();
		items.add(sec);


		// The entries from here on open external web links with ACTION_VIEW and use app resource
		// drawables as icons.
		Drawable katalozi = getActivity().getResources().getDrawable(R.drawable.katalozi);
		in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.mirilio.katalozi"));
		items.add(new DrawerItem(katalozi,"Каталози","Разгледай всички промоции",in));

		Drawable iradio = getActivity().getResources().getDrawable(R.drawable.iradio);
		in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://radio.tvguide.example"));
		items.add(new DrawerItem(iradio,"iРадио","Слушай радио",in));

		Drawable webtv = getActivity().getResources().getDrawable(R.drawable.ic_launcher);
		in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tvguide.example"));
		items.add(new DrawerItem(webtv,"Web Версия","",in));

		recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);
		// The list is fixed once built, so a fixed size lets RecyclerView skip re-measuring on
		// content changes.
		recyclerView.setHasFixedSize(true);
		SampleDivider dec = new SampleDivider(getActivity());
		recyclerView.addItemDecoration(dec);

		DrawerAdapter a = new DrawerAdapter(items);
		recyclerView.setAdapter(a);

		return v;
	}


	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Plain data holder for one drawer row; isSection alone decides whether the adapter shows it
	 * as a header or as a clickable info row.
	 */
	public static class DrawerItem implements Serializable {
		public boolean isSection = false;

		public Drawable img;

		public String name;

		public String description;

		public Intent intent;

		/**
		 * Both constructors are private, so only DrawerFragment creates items; this form leaves
		 * intent null and is the one used for section headers.
		 */
		private DrawerItem(Drawable mimg, String shortName, String fullName) {
			img = mimg;
			name = shortName;
			description = fullName;
		}

		private DrawerItem(Drawable mimg, String shortName, String fullName, Intent mintent) {
			img = mimg;
			name = shortName;
			description = fullName;
			intent = mintent;
		}

		public void setIsSection(){
			isSection = true;
		}


		private static final long serialVersionUID = -2875901021692711701L;
	}

	/**
	 * Adapter over the DrawerItem list that also serves as the click listener handed to each
	 * InfoItemViewHolder.
	 */
	private static class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerItemClickListener {

		private static final int ITEM_VIEW_TYPE_ITEM = 1;
		/**
		 * Header rows use view type 0 and normal rows use 1; onCreateViewHolder and
		 * onBindViewHolder both depend on these values matching getItemViewType.
		 */
		private static final int ITEM_VIEW_TYPE_HEADER = 0;
		private ArrayList<DrawerItem> mItems;

		private DrawerAdapter(ArrayList<DrawerItem> items) {
			mItems = items;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			if (viewType == ITEM_VIEW_TYPE_HEADER) {
				View view = inflater.inflate(R.layout.grid_section, parent, false);
				return new CategoryAdapter.SectionViewHolder(view);
			}
			View view = inflater.inflate(R.layout.channel_select_row, parent, false);
			return new InfoItemViewHolder(view, this);
		}


		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			final DrawerItem item = mItems.get(position);
			// This check must agree with getItemViewType; otherwise the holder cast below would
			// get the wrong holder class.
			if (item.isSection) {
				CategoryAdapter.SectionViewHolder sh = (CategoryAdapter.SectionViewHolder) holder;
				sh.getSectionTextView().setText(item.name);
			} else {
				InfoItemViewHolder ci = (InfoItemViewHolder) holder;

				ci.text.setText(item.name);
				ci.details.setText(item.description);
				ci.image.setImageDrawable(item.img);
			}
		}

		@Override
		public int getItemViewType(int position) {
			return !mItems.get(position).isSection ? ITEM_VIEW_TYPE_ITEM : ITEM_VIEW_TYPE_HEADER;
		}

		@Override
		public int getItemCount() {
			return mItems.size();
		}

		@Override
		public void onItemClick(View v, int position) {
			// Requires the row's context to be MainActivity. overridePendingTransition, called
			// right after startActivity, applies the slide-in/slide-out animation to that launch.
			final MainActivity mainActivity = (MainActivity) v.getContext();
			final DrawerItem item =  mItems.get(position);
			v.getContext().startActivity(item.intent);
			mainActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);

		}

		/**
		 * Row holder that reuses the channel-select row layout: it shows the info image and
		 * details text, hides the selection mark, and forwards clicks to the adapter.
		 */
		public static class InfoItemViewHolder extends RecyclerView.ViewHolder {
			public TextView text;
			public TextView details;
			public ImageView image;
			public RecyclerItemClickListener mListener;
			public Channel channel;

			public InfoItemViewHolder(View v, RecyclerItemClickListener listener) {
				super(v);
				mListener = listener;
				image = (ImageView) v.findViewById(R.id.infoImg);
				image.setVisibility(View.VISIBLE);
				// Converts 50dp to pixels with rounding. For example, at density 2.0 this gives
				// 50*2.0+0.5 = 100.5, which truncates to 100 px.
				int px = (int) (50 * image.getContext().getResources().getDisplayMetrics().density + 0.5f);
				image.getLayoutParams().width = px;

				// The logo view gets the same width, so both image slots line up.
				ImageView logo = (ImageView) v.findViewById(R.id.logo);
				logo.getLayoutParams().width = px;

				text = (TextView) v.findViewById(R.id.name);

				v.invalidate();
				details = (TextView) v.findViewById(R.id.detailsText);
				details.setVisibility(View.VISIBLE);
				ImageView selection = (ImageView) v.findViewById(R.id.selection);
				// Drawer rows have no selection state, so the selection mark stays hidden but
				// still takes its space.
				selection.setVisibility(View.INVISIBLE);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getPosition is read at click time, so the index reflects the row's
						// current place rather than where it was first bound.
						mListener.onItemClick(v, getPosition());
					}
				});

			}
		}

	}

}
