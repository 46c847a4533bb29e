/*
 * Reuses SearchFragment's list, adapter and row handling for one menu section, which arrives
 * serialized in the arguments. The dishes of its sub-sections are flattened, in order, into the
 * inherited dishes list and shown in a vertical RecyclerView. Each time the view is built, the
 * inherited receiver is also registered for "EVENT_UPDATE" cart events. A tap opens the dish
 * detail over the whole screen.
 */
package com.alrino.blinklibrary.api;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.order.AllSection;
import com.alrino.blinklibrary.models.order.AllSubSection;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Utility;

// A menu page: the dishes of one section's sub-sections, with SearchFragment's row handlers
// (detail, cart steps, options and cart-lines dialogs).
public class SectionFragment extends SearchFragment {

    public static SectionFragment newInstance(AllSection section) {
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("SECTION", section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AllSection section = (AllSection) getArguments().getSerializable("SECTION");
        Analytics.viewScreen(Constant.MENU_SECTION_SCREEN + Utility.getCurrentLanguageValue(section.getName()));
        View view = inflater.inflate(R.layout.fragment_section, container, false);
        // The list is inherited and outlives the view, so it is cleared first; otherwise a rebuilt
        // view would show each dish twice.
        dishes.clear();
        for (AllSubSection subSection : section.getAll_sub_section()) {
            dishes.addAll(subSection.getDish());
        }
        resultsList = view.findViewById(R.id.recyclerView);
        resultsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        dishAdapter = new DishAdapter();
        dishAdapter.listener = this;
        resultsList.setAdapter(dishAdapter);
        dishAdapter.setDishes(dishes);
        // SearchFragment.onDestroy unregisters it.
        LocalBroadcaster.getInstance(getContext()).registerReceiver(updateReceiver, new IntentFilter("EVENT_UPDATE"));
        return view;
    }

    // The page lives in the home screen's child manager, which has no frameLayout.
    @Override
    public void onItemClicked(int position) {
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // The back-stack entry lets back return to the menu pager instead of leaving it.
        transaction.addToBackStack("HomeFragment");
        // Indexing dishes works because the adapter was given this same list, so its positions
        // line up.
        transaction.replace(R.id.frameLayout, DishDetailFragment.newInstance(dishes.get(position), false));
        transaction.commit();
    }
}
