/*
 * Shows one menu, picked by its position in Global.MENU_RESPONSE, with its localized name as the
 * heading and a ViewPager of its sections under a tab strip built from the pager's titles. Only
 * the index travels in the arguments. The menu is looked up again each time the view is built, so
 * Global.MENU_RESPONSE must still hold the list at that point and the index must be in range. The
 * back button hands off to the activity's back handling.
 */
package com.alrino.blinklibrary.api;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.order.MenuResponse;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;
import com.google.android.material.tabs.TabLayout;

/**
 * One menu (a grocery category) with a tab per section, paged as the restaurant home pages them.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
    public MenuResponse.Data menu;

    public static MenuFragment newInstance(int menuIndex) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putInt("MENU_INDEX", menuIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        menu = Global.MENU_RESPONSE.get(getArguments().getInt("MENU_INDEX"));
        ((TextView) view.findViewById(R.id.text_heading)).setText(Utility.getCurrentLanguageValue(menu.getName()));
        ViewPager pager = view.findViewById(R.id.pager);
        // The child manager makes the section pages belong to this fragment, so they are torn down
        // along with it.
        pager.setAdapter(new MenuPagerAdapter(getChildFragmentManager(), Global.RESTAURANT, menu.getAll_section(), 0));
        ((TabLayout) view.findViewById(R.id.tab_layout)).setupWithViewPager(pager);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        getActivity().onBackPressed();
    }
}
