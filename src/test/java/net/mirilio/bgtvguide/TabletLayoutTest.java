/*
 * With sw600dp qualifiers, checks that isTablet is true and that the main pager has nine titled
 * pages: channels, series, then one page per category. From index 3 on, each page is a CatFragment
 * whose "name" argument equals its title.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.mirilio.bgtvguide.Fragments.CatFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** On tablets the categories grid gives way to one titled page per category. */
public class TabletLayoutTest extends AppTestBase {

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void tabletHasOnePagePerCategory() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getResources().getBoolean(R.bool.isTablet));
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        // Филми appears twice, at positions 2 and 3, each with its own page.
        String[] titles = {"Канали", "Сериали", "Филми", "Филми", "Спортни", "Научнопулярни",
                "Детски", "Музикални", "Предавания"};
        assertEquals(titles.length, pages.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pages.getPageTitle(i));
        }
        MainActivity.SectionsPagerAdapter sections = (MainActivity.SectionsPagerAdapter) pages;
        // Starts at 3, so the first three pages are not cast to CatFragment.
        for (int i = 3; i < titles.length; i++) {
            CatFragment page = (CatFragment) sections.getItem(i);
            assertEquals(titles[i], page.getArguments().getString("name"));
        }
    }
}
