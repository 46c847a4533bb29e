/*
 * Builds the contact screen. It records the screen view, writes the address into text_address when
 * Global.RESTAURANT has been loaded, and makes Back trigger the activity's back press.
 */
package com.alrino.blinklibrary.api;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.category.RestaurantBranches;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;

// The current branch's address, from the loaded restaurant.
public class ContactFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.viewScreen(Constant.CONTACT_SCREEN);
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        // With no restaurant loaded, the address view keeps whatever text the layout gives it.
        if (Global.RESTAURANT != null) {
            // Only the first branch is shown, so an empty branch list would throw
            // IndexOutOfBoundsException. Each part goes through getCurrentLanguageValue, and the
            // parts are joined with ", ", e.g. house "12", street "Main St", area "North", city
            // "Lahore" gives "12, Main St, North, Lahore".
            RestaurantBranches branch = Global.RESTAURANT.getRestaurant_branches().get(0);
            ((TextView) view.findViewById(R.id.text_address)).setText(TextUtils.concat(
                    Utility.getCurrentLanguageValue(branch.getHouseNum()), ", ",
                    Utility.getCurrentLanguageValue(branch.getStreet()), ", ",
                    Utility.getCurrentLanguageValue(branch.getArea().getName()), ", ",
                    Utility.getCurrentLanguageValue(branch.getCity().getName())));
        }
        // The listener captures the fragment, so getActivity is read at tap time rather than when
        // the view is built.
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }
}
