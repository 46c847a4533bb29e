/*
 * Turns a menu's section list into ViewPager pages, one per section in list order, with localized
 * titles that the tab strip shows.
 */
package com.alrino.blinklibrary.api;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alrino.blinklibrary.models.category.Restaurant;
import com.alrino.blinklibrary.models.order.AllSection;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.ArrayList;

// One SectionFragment page per menu section, titled with the section name. The pages read the
// restaurant and branch from Global, so those arguments are not kept.
public class MenuPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<AllSection> sections;

    public MenuPagerAdapter(FragmentManager fm, Restaurant restaurant, ArrayList<AllSection> sections, int branchIndex) {
        // Only the page on screen is resumed, and neighbours the pager keeps alive stay started;
        // the base adapter saves the state of pages that leave.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.sections = sections;
    }

    @Override
    public Fragment getItem(int position) {
        // Called whenever the pager needs a page, so a new fragment is built each time with the
        // section in its arguments.
        return SectionFragment.newInstance(sections.get(position));
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Utility.getCurrentLanguageValue(sections.get(position).getName());
    }
}
