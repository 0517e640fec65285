/*
 * Shows a fixed grid of seven programme categories, each tinted with its own colour. Tapping a
 * tile opens CategoryActivity with that Category serialized under "CAT". onCreateView builds the
 * list, CatGridAdapter holds it, and CatViewHolder binds each item and handles its click. The
 * bottom padding is added only when MainActivity reports that it is online.
 */
package net.mirilio.bgtvguide.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;

import net.mirilio.bgtvguide.Activities.CategoryActivity;
import net.mirilio.bgtvguide.MainActivity;
import net.mirilio.bgtvguide.R;

public class CategoriesFragment extends Fragment {

    /**
     * Rebuilt on each onCreateView; the adapter keeps a reference to this same list.
     */
    private ArrayList<Category> categories;

    private RecyclerView recyclerView;

    /**
     * Serializable so it can travel in an Intent extra. imgRes and colorRes are resource ids, and
     * apiName is kept apart from the shown name because the two differ for several entries.
     */
    public static class Category implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized instances compatible as long as the fields are
         * unchanged.
         */
        private static final long serialVersionUID = -2875901021692711701L;
        public int imgRes;
        public String name;
        public int colorRes;
        public String apiName;

        /**
         * Private, yet callable from the enclosing fragment, which creates every instance.
         */
        private Category(int imgRes, String name, int colorRes, String apiName) {
            this.imgRes = imgRes;
            this.name = name;
            this.colorRes = colorRes;
            this.apiName = apiName;
        }
    }

    public CategoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        // The insertion order here is the order of the grid.
        categories = new ArrayList<>();
        categories.add(new Category(R.drawable.megaphone, "Предавания", R.color.show, "Предавания"));
        categories.add(new Category(R.drawable.movie, "Филми", R.color.movies, "Филм"));
        categories.add(new Category(R.drawable.football, "Спортни", R.color.sport, "Спорт"));
        categories.add(new Category(R.drawable.bookmark, "Научнопулярни", R.color.science, "\u041d\u0430\u0443\u0447\u043d\u043e"));
        categories.add(new Category(R.drawable.picture, "Детски", R.color.kids, "Детско"));
        categories.add(new Category(R.drawable.music, "Музикални", R.color.music, "Музикално"));
        categories.add(new Category(R.drawable.news, "Новини", R.color.news, "Новини"));
        CatGridAdapter adapter;

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // With 0, every offset the decoration sets is zero.
        SpacesItemDecoration spacing = new SpacesItemDecoration(0);
        recyclerView.addItemDecoration(spacing);
        adapter = new CatGridAdapter(categories);
        recyclerView.setAdapter(adapter);

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        // Converts dp to px by density with +0.5f rounding: at density 2.0, 50 dp gives (int)
        // 100.5 = 100 px, and the tablet-portrait 90 dp gives 180 px.
        if (((MainActivity)getActivity()).isOnline()) {
            int pxPaddingBottom;
            float scale = getResources().getDisplayMetrics().density;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && isTablet) {
                pxPaddingBottom = (int) (90 * scale + 0.5f);
            } else {
                pxPaddingBottom = (int) (50 * scale + 0.5f);
            }
            recyclerView.setPadding(0, 0, 0, pxPaddingBottom);
        }

        return view;

    }

    /**
     * Static, so it keeps no reference to the fragment.
     */
    private static class CatGridAdapter extends RecyclerView.Adapter<CatGridAdapter.CatViewHolder> {
        private ArrayList<Category> mCats;

        private CatGridAdapter(ArrayList<Category> cats) {
            mCats = cats;
        }

        @Override
        public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_cat_item, parent, false);
            return new CatViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CatViewHolder catViewHolder, int i) {
            // bindItem also keeps the category so that onClick can send it.
            catViewHolder.bindItem(mCats.get(i));
        }

        @Override
        public int getItemCount() {
            return mCats.size();
        }

        public static class CatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView textView;
            private ImageView imageView;
            private Category mItem;

            public CatViewHolder(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.image);
                textView = (TextView) itemView.findViewById(R.id.text);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Passes the tapped Category under "CAT", then casts the view's context to
                // Activity for the transition, so the item views must belong to an Activity
                // context.
                Intent intent = new Intent(view.getContext(), CategoryActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("CAT", mItem);
                intent.putExtras(b);
                view.getContext().startActivity(intent);

                Activity activity = (Activity) view.getContext();
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }

            public void bindItem(Category category) {
                mItem = category;
                // One colour resource tints both the label and the icon.
                int color = imageView.getContext().getResources().getColor(category.colorRes);
                textView.setText(category.name);
                textView.setTextColor(color);
                imageView.setColorFilter(color);
                imageView.setImageResource(category.imgRes);
            }
        }
    }

    /**
     * Applies the same offset to all four sides of every item.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;

        }
    }
}
