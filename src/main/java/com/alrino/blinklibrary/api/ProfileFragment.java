/*
 * Builds the profile screen in onCreateView: it fills the name and number from Global, starts a
 * user-detail request whose result comes back through onApiResponse, and hides rows by restaurant
 * flags, the language count and the social id. Row taps replace the frameLayout container with a
 * sub-fragment and push a back-stack entry. Logout and account deletion each go through a
 * confirmation dialog whose listener receives this fragment. An UPDATE_DETAIL local broadcast
 * refreshes the name and number while the fragment lives, and logOut ends the session and finishes
 * the host activity.
 */
package com.alrino.blinklibrary.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.LanguageModel;
import com.alrino.blinklibrary.models.UserDetailResponse;
import com.alrino.blinklibrary.models.category.Restaurant;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.FbEvent;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.LinkedHashMap;

/**
 * Profile screen. It shows the user's name, number and wallet and loyalty balances, opens a
 * sub-screen for each row tapped, and receives API results through onApiResponse.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, CheckoutPresenter.ApiCallback {

    public KProgressHUD progressHud;

    /**
     * Bound in onCreateView; the receiver and onApiResponse write to them, so both rely on the
     * view having been created first.
     */
    public TextView nameText, numberText, walletText, loyaltyText, languageText;
    public AVLoadingIndicatorView walletProgress, loyaltyProgress;

    /**
     * Re-reads Global.USERNAME and Global.CONTACT_NUM whenever an UPDATE_DETAIL broadcast arrives,
     * so edits made on another screen show here without rebuilding the view.
     */
    public BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            nameText.setText(Global.USERNAME);
            numberText.setText(Global.CONTACT_NUM);
        }
    };

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Logged on every view creation, which includes coming back to this screen from the back
        // stack.
        Analytics.viewScreen("Profile");
        FbEvent.viewScreen("Profile");

        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Registered here and unregistered in onDestroy.
        LocalBroadcaster.getInstance(getContext()).registerReceiver(userInfoReceiver, new IntentFilter("UPDATE_DETAIL"));

        // Non-cancellable spinner with a 0.5 dim, built fresh for each view creation.
        progressHud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        ImageView imageView = view.findViewById(R.id.profile_pic);
        nameText = view.findViewById(R.id.text_name);
        numberText = view.findViewById(R.id.text_num);
        languageText = view.findViewById(R.id.text_language);
        walletText = view.findViewById(R.id.text_wallet);
        loyaltyText = view.findViewById(R.id.text_loyalty);
        loyaltyProgress = view.findViewById(R.id.progress_bar_loyalty);
        walletProgress = view.findViewById(R.id.progress_bar_wallet);

        // Any exception thrown while building the Picasso request is swallowed, leaving the image
        // as laid out; load failures after that fall back to the placeholder through error().
        try {
            Picasso.get().load(Global.PROFILE_PIC_URL)
                    .placeholder(R.drawable.place_holder_person)
                    .error(R.drawable.place_holder_person)
                    .into(imageView);
        } catch (Exception e) {
        }

        nameText.setText(Global.USERNAME);
        numberText.setText(Global.CONTACT_NUM);
        // Every row and the edit button route to onClick, which dispatches on the view id.
        view.findViewById(R.id.layout_wallet).setOnClickListener(this);
        view.findViewById(R.id.layout_loyalty).setOnClickListener(this);
        view.findViewById(R.id.layout_order).setOnClickListener(this);
        view.findViewById(R.id.layout_address).setOnClickListener(this);
        view.findViewById(R.id.layout_favourite).setOnClickListener(this);
        view.findViewById(R.id.layout_payment).setOnClickListener(this);
        view.findViewById(R.id.layout_language).setOnClickListener(this);
        view.findViewById(R.id.layout_password).setOnClickListener(this);
        view.findViewById(R.id.layout_logout).setOnClickListener(this);
        view.findViewById(R.id.layout_delete).setOnClickListener(this);
        view.findViewById(R.id.btn_edit).setOnClickListener(this);
        view.findViewById(R.id.layout_return).setOnClickListener(this);

        // The presenter holds this fragment as its callback, and onApiResponse handles result codes
        // 81 and 0.
        CheckoutPresenter presenter = new CheckoutPresenter();
        presenter.callback = this;

        // The authorization header is built from the request the service creates
        ApiService service = ApiClient.getApiService();
        // ProfileCallback is handed the presenter, whose callback is this fragment, which is how
        // the result reaches onApiResponse.
        service.getUserDetail(Utility.getAuthentication(service.getUserDetail("").request()))
                .enqueue(new ProfileCallback(presenter));

        // Each flag check is skipped when Global.RESTAURANT is null, leaving the layout's own
        // visibility; loyalty and wallet hide unless their flag equals "1" ignoring case, while
        // the return row is shown only when its flag does.
        if (Global.RESTAURANT != null && !Global.RESTAURANT.getLoyalty_status().equalsIgnoreCase("1"))
            view.findViewById(R.id.layout_loyalty_detail).setVisibility(View.GONE);

        if (Global.RESTAURANT != null && !Global.RESTAURANT.getEm_wallet_supported().equalsIgnoreCase("1"))
            view.findViewById(R.id.layout_wallet_detail).setVisibility(View.GONE);

        if (Global.RESTAURANT != null && Global.RESTAURANT.getIs_return_enabled().equalsIgnoreCase("1"))
            view.findViewById(R.id.layout_return).setVisibility(View.VISIBLE);


        // With a single language the row and its separator are hidden. Otherwise the label becomes
        // the local name of the first entry whose code matches the saved preference; with no match
        // the label keeps its layout text.
        if (Constant.languageList.size() > 1) {
            for (LanguageModel.Data data : Constant.languageList) {
                if (data.getCode().equalsIgnoreCase(Utility.getLanguagePreferences())) {
                    languageText.setText(data.getName_local());
                    break;
                }
            }
        } else {
            view.findViewById(R.id.layout_language).setVisibility(View.GONE);
            view.findViewById(R.id.separator_language).setVisibility(View.GONE);
        }

        // A non-empty social id hides the change-password row and its separator.
        if (!TextUtils.isEmpty(Global.SOCIAL_ID)) {
            view.findViewById(R.id.layout_password).setVisibility(View.GONE);
            view.findViewById(R.id.separator_password).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // Ids not handled below are ignored.
        int id = view.getId();

        if (id == R.id.btn_edit) {
            // Each navigation replaces the frameLayout content and adds a back-stack entry so Back
            // returns here; commitAllowingStateLoss does not throw when the activity state is
            // already saved.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.addToBackStack("ProfileFragment");
            ft.replace(R.id.frameLayout, new EditProfileFragment());
            ft.commitAllowingStateLoss();
        } else if (id == R.id.layout_order) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.addToBackStack("ProfileFragment");
            ft.replace(R.id.frameLayout, new OrderListFragment());
            ft.commitAllowingStateLoss();
        } else if (id == R.id.layout_return) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // This entry is named "OrderDetailFragment" rather than "ProfileFragment", which
            // matters to anything popping the back stack by name.
            ft.addToBackStack("OrderDetailFragment");
            Fragment fragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            // The page address is the web_url string resource with "return/list" appended
            // directly, handed to WebViewFragment under the key "URL".
            bundle.putString("URL", getString(R.string.web_url) + "return/list");
            fragment.setArguments(bundle);
            ft.replace(R.id.frameLayout, fragment);
            ft.commitAllowingStateLoss();
        } else if (id == R.id.layout_address) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.addToBackStack("ProfileFragment");
            // The address list is given a new empty LinkedHashMap and a new Restaurant rather than
            // any current Global values.
            ft.replace(R.id.frameLayout, AddressListFragment.newInstance(false, new LinkedHashMap<>(), new Restaurant()));
            ft.commitAllowingStateLoss();
        } else if (id == R.id.layout_favourite) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.addToBackStack("ProfileFragment");
            ft.replace(R.id.frameLayout, new FavouriteFragment());
            // Plain commit(), unlike the other branches, throws IllegalStateException if called
            // after the activity state is saved.
            ft.commit();
        } else if (id == R.id.layout_payment) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.addToBackStack("ProfileFragment");
            ft.replace(R.id.frameLayout, new PaymentFragment());
            ft.commitAllowingStateLoss();
        } else if (id == R.id.layout_language) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.addToBackStack("ProfileFragment");
            ft.replace(R.id.frameLayout, new LanguageFragment());
            ft.commitAllowingStateLoss();
        } else if (id == R.id.layout_password) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.addToBackStack("ProfileFragment");
            ft.replace(R.id.frameLayout, new ChangePasswordFragment());
            ft.commitAllowingStateLoss();
        } else if (id == R.id.layout_logout) {

            // Passing null for the negative button only dismisses the dialog; the positive
            // listener gets this fragment.
            new AlertDialogs.Builder(getContext())
                    .setTitle(R.string.logout)
                    .setMessage(R.string.are_you_sure_you_want_to_logout)
                    .setPositiveButton(R.string.yes, new LogoutListener(this))
                    .setNegativeButton(R.string.no, null)
                    .show();

        } else if (id == R.id.layout_delete) {

            AlertDialogs.Builder builder = new AlertDialogs.Builder(getContext())
                    .setTitle(R.string.are_you_sure);
            // The message and accent colour are assigned as builder fields before show() is
            // called.
            builder.message = getString(R.string.account_delete_note);
            builder.accentColor = 0xFFD81F27;
            builder.setPositiveButton(R.string.delete, new DeleteAccountListener(this))
                    .setNegativeButton(R.string.cancel, null)
                    .show();

        }
    }

    @Override
    public void onApiResponse(int reqId, Object result) {
        // The request can finish after the fragment has left its activity; Toast and getString
        // need that activity, so the response is dropped.
        if (getActivity() == null)
            return;

        switch (reqId) {
            case Constant.REQUEST_USER_DETAIL:
                try {
                    // Both balances start at 0, so a status other than "200" still shows zero
                    // values and hides the spinners.
                    double walletBalance = 0;
                    double loyaltyBalance = 0;
                    UserDetailResponse data = (UserDetailResponse) result;
                    if (data.getStatus().equalsIgnoreCase("200")) {

                        // parseDouble throws on null or non-numeric text, and the catch then shows
                        // CATCH_ERROR with both spinners still running because the hide calls are
                        // skipped; "12.5" parses to 12.5.
                        walletBalance = Double.parseDouble(data.getData().getWallet_balance());

                        if (data.getData().getLoyalty_points() != null && data.getData().getLoyalty_points().size() > 0) {
                            // Only the first loyalty entry is read; a null or empty list leaves
                            // the balance at 0.
                            loyaltyBalance = Double.parseDouble(data.getData().getLoyalty_points().get(0).getPoints());
                        }
                    }

                    // The text is the currency symbol from getCurrentLanguageValue, a space and
                    // the formatted balance; with a symbol "$" and 12.5 it is "$ " followed by
                    // formatNumber(12.5). A null Global.RESTAURANT throws here and lands in the
                    // catch.
                    walletText.setText(TextUtils.concat(Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(walletBalance)));
                    loyaltyText.setText(TextUtils.concat(Utility.formatNumber(loyaltyBalance), " ", getString(R.string.points)));

                    walletProgress.hide();
                    loyaltyProgress.hide();

                    walletText.setVisibility(View.VISIBLE);
                    loyaltyText.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    Toast.makeText(getActivity(), Constant.CATCH_ERROR, Toast.LENGTH_SHORT).show();
                }
                break;

            // For failures the result is expected to be the message String; any other type makes
            // the cast throw, and the generic CATCH_ERROR toast is shown instead.
            case Constant.REQUEST_FAILED:
                try {
                    Toast.makeText(getActivity(), (String) result, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), Constant.CATCH_ERROR, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Pairs the registration made in onCreateView, so the receiver does not keep writing to
        // views of a destroyed fragment.
        LocalBroadcaster.getInstance(getContext()).unregisterReceiver(userInfoReceiver);
        super.onDestroy();
    }

    /**
     * Requires the fragment to be attached, since it uses both its context and activity. The local
     * session is cleared first, then the API client is reset, and only then is the activity
     * finished.
     */
    public static void logOut(ProfileFragment fragment) {

        Utility.logOut(fragment.getContext());

        ApiClient.reset();

        Intent data = new Intent();
        // The "MainActivity" extra with the value "logOut", sent with RESULT_OK, is what lets the
        // activity that launched this one tell a logout apart from other results.
        data.putExtra("MainActivity", "logOut");
        fragment.getActivity().setResult(Activity.RESULT_OK, data);
        fragment.getActivity().finish();
    }

}
