/*
 * Lists the languages in Constant.languageList as rows and marks the stored language with a check
 * mark. A row tap stores that language's code, applies the locale, leaves this screen and
 * recreates the host activity.
 */
package com.alrino.blinklibrary.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.LanguageModel;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Utility;

// Picks the app's language; the host activity is recreated in it.
public class LanguageFragment extends Fragment implements View.OnClickListener {

    // Set by the first-run location picker (LocationChangeFragment), which implements no method of it.
    public interface LocationSelectListener {
    }

    /**
     * This field is only held; this fragment never reads it.
     */
    public LocationSelectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.viewScreen(Constant.LANGUAGE_SCREEN);
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ((TextView) view.findViewById(R.id.text_heading)).setText(R.string.language);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        LinearLayout rows = view.findViewById(R.id.layout_rows);
        for (LanguageModel.Data language : Constant.languageList) {
            View row = inflater.inflate(R.layout.adapter_text_row, rows, false);
            ((TextView) row.findViewById(R.id.text_title)).setText(language.getName_local());
            ((TextView) row.findViewById(R.id.text_detail)).setText(language.getCode().equalsIgnoreCase(Utility.getLanguagePreferences()) ? "✓" : language.getName());
            // The tag carries the language code to onClick; the back button gets no tag here,
            // which is how onClick tells them apart.
            row.setTag(language.getCode());
            row.setOnClickListener(this);
            rows.addView(row);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (v.getTag() != null) {
            Utility.setLanguagePreferences((String) v.getTag());
            Utility.changeLocale(activity);
            getFragmentManager().popBackStack();
            // recreate() rebuilds the activity so its views load their text in the new locale.
            activity.recreate();
        } else {
            activity.onBackPressed();
        }
    }
}
