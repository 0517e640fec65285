/*
 * Category screen: it reads the Category from the intent, titles itself with its name and shows a
 * CatFragment built from its name and apiName. The up arrow acts as back.
 */
package net.mirilio.bgtvguide.Activities;

import android.os.Bundle;
import android.view.MenuItem;

import net.mirilio.bgtvguide.Fragments.CatFragment;
import net.mirilio.bgtvguide.Fragments.CategoriesFragment;
import net.mirilio.bgtvguide.R;

/**
 * Shows the now/next listing of the category passed in the "CAT" extra.
 */
public class CategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be a CategoriesFragment.Category; a missing extra leaves null and the
        // next line throws.
        CategoriesFragment.Category category = (CategoriesFragment.Category) getIntent().getSerializableExtra("CAT");
        setTitle(category.name);

        // replace, not add, so the container holds one fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, CatFragment.newInstance(category.name, category.apiName))
                .commit();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_category;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
