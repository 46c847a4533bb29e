/*
 * Phone-number login screen. The login button checks the number from the country picker and sends
 * an OTP request. A 404 reply opens MainFragment with the number; a 200 reply opens a verification
 * dialog with submit, call-me, resend and cancel controls. Submitting hands off to
 * OtpSubmitClickListener. Responses delivered through the presenter's callback land in
 * onApiResponse, which on a successful login saves the session and calls finishLogin. The HUD is
 * shown before each request and dismissed at the end of onApiResponse, and the resend countdown
 * starts when the dialog opens.
 */
package com.alrino.blinklibrary.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.hbb20.CountryCodePicker;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.activities.MainActivity;
import com.alrino.blinklibrary.models.login.LoginResponse;
import com.alrino.blinklibrary.models.login.SendSmsResponse;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.FbEvent;
import com.alrino.blinklibrary.utilities.FirebaseAnalytics;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Response;

public class PhoneLoginFragment extends Fragment implements View.OnClickListener, CheckoutPresenter.ApiCallback
{
	/**
	 * Set on each valid login tap; the dialog note and both resend requests read it, so it must be
	 * set before showVerifyDialog.
	 */
	public String phoneNumber = "";
	public KProgressHUD progressDialog;
	/**
	 * Created anew by each showVerifyDialog; OtpSubmitClickListener and the cancel button dismiss
	 * it.
	 */
	public AlertDialog verifyDialog;
	public CountryCodePicker countryPicker;
	/**
	 * Created in onCreateView with this fragment as its callback; the click handlers and
	 * FcmTokenCompleteListener require it to be non-null.
	 */
	public CheckoutPresenter presenter;
	public CountDownTimer resendTimer;

	//region dialog verification
	public void showVerifyDialog()
	{
		//inflate the dialog using the xml layout
		final View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_phone_verification, null);
		final TextView btnSubmit = v.findViewById(R.id.btn_submit);
		final TextView btnCancel = v.findViewById(R.id.btn_cancel);
		final TextView btnCallMe = v.findViewById(R.id.btn_call_me);
		final TextView btnSendSms = v.findViewById(R.id.btn_resend_sms);
		((TextView) v.findViewById(R.id.text_note)).setText(getString(R.string.we_just_sent_you_a_code_via_sms_on) + " " + phoneNumber +
				". " + getString(R.string.enter_it_to_verify_your_phone));
		final EditText codeInput = v.findViewById(R.id.text_code);

		//count down before the resend sms button becomes active
		resendTimer = new CountDownTimer(45000, 1000) {
			// The timer runs 45000 ms with a tick every 1000 ms, and the label shows whole
			// seconds, so 30500 ms left shows "(30)". The getActivity check keeps getString from
			// running after the fragment is detached.
			@Override
			public void onTick(long millisUntilFinished) {
				if (getActivity() == null) return;
				//show the resend text with the remaining seconds
				btnSendSms.setText(getString(R.string.resend_sms) + " (" + String.valueOf(millisUntilFinished/1000) + ")");
			}

			@Override
			public void onFinish() {
				if (getActivity() == null) return;
				btnSendSms.setText(getString(R.string.resend_sms));
				// The resend button gets its blue colour and a click listener only once the
				// countdown ends, so earlier taps do nothing.
				btnSendSms.setTextColor(0xff2979ff);
				btnSendSms.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						progressDialog.show();
						//request otp from server-side
						presenter.requestOtp(phoneNumber, "0");

						// Greying the button and removing its listener disables resend until the
						// restarted timer's onFinish attaches a listener again.
						btnSendSms.setTextColor(0xff999999);
						btnSendSms.setOnClickListener(null);
						if(resendTimer != null) resendTimer.start();
					}
				});
			}
		};

		// This button has no countdown and can be tapped at any time; it passes type "1" where
		// resend passes "0".
		btnCallMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				//request otp from server-side
				presenter.requestOtp(phoneNumber, "1");
			}
		});

		btnSubmit.setOnClickListener(new OtpSubmitClickListener(this, codeInput));

		//onclick event for the cancel button
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			// Cancelling the timer keeps onFinish from enabling the resend button after the dialog
			// is gone.
			@Override
			public void onClick(View v)
			{
				//remove the soft keyboard if it's shown
				Utility.hideSoftKeyboard(PhoneLoginFragment.this.getActivity());

				//cancel the callbacks
				if(resendTimer != null) resendTimer.cancel();

				//dismiss the dialog
				verifyDialog.dismiss();
				//hide the progress dialog
				progressDialog.dismiss();
			}
		});

		//build the dialog builder and show it to the user
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(v).setCancelable(false);
		// Because the builder is not cancelable, back presses and outside taps don't close the
		// dialog; it closes only through submit or cancel.
		verifyDialog = builder.create();
		verifyDialog.show();

		// Started after the dialog is shown, so each time the dialog opens the full 45-second wait
		// begins again.
		resendTimer.start();
	}
	//endregion

	public final void finishLogin()
	{
		//if from splash screen, go directly to the MainActivity
		if(getActivity().getIntent().getBooleanExtra("fromSplash", false))
		{
			// Coming from the splash screen starts MainActivity and returns without finishing this
			// activity or setting a result.
			startActivityForResult(new Intent(getActivity(), MainActivity.class), Constant.MAIN_ACTIVITY_INTENT);
			return;
		}

		//pass the cart flag back to the caller if it was given
		if(!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("CART_INTENT")))
		{
			// RESULT_OK with the cart extra is set only when the launching intent had a non-empty
			// CART_INTENT; otherwise the activity finishes without a result set here.
			final Intent data = new Intent();
			data.putExtra("CART_INTENT", "CART_INTENT");
			getActivity().setResult(Activity.RESULT_OK, data);
		}
		getActivity().finish();
	}

	//region click event for skip and login button
	@Override
	public void onClick(View v)
	{
		final int id = v.getId();
		if(id == R.id.text_skip)
		{
			finishLogin();
		}
		else if(id == R.id.btn_login)
		{
			// An invalid number shows a toast and sends nothing, and phoneNumber keeps its last
			// value.
			if(!countryPicker.isValidFullNumber())
			{
				Toast.makeText(PhoneLoginFragment.this.getActivity(), R.string.please_enter_correct_phone_number, Toast.LENGTH_SHORT).show();
				return;
			}

			phoneNumber = countryPicker.getFullNumber();
			//request otp from server-side
			Objects.requireNonNull(presenter);
			final HashMap<String, String> params = new HashMap<>();
			params.put("number", phoneNumber);
			params.put("type", "0");
			final ApiService service = ApiClient.getApiService();
			// As in the verify step, sendOtp is built once with an empty header only to get a
			// Request for Utility.getAuthentication, and the second, authenticated call is the one
			// enqueued.
			service.sendOtp(Utility.getAuthentication(service.sendOtp("", params).request()), params).enqueue(new SendOtpCallback(presenter));
			//remove the soft keyboard if it's shown
			Utility.hideSoftKeyboard(PhoneLoginFragment.this.getActivity());
			//show the progress dialog
			progressDialog.show();
		}
	}
	//endregion

	//region onCreateView
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		Analytics.viewScreen("Login");
		FbEvent.viewScreen("Login");
		//inflate the view and cache the view objects
		final View v = inflater.inflate(R.layout.fragment_main_phone, container, false);
		// The presenter and HUD are built before any listener is attached, because both click
		// paths use them.
		presenter = new CheckoutPresenter();
		presenter.callback = this;
		// Non-cancellable, so the user can't close it while a request runs.
		progressDialog = KProgressHUD.create(getActivity())
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.please_wait))
				.setCancellable(false)
				.setAnimationSpeed(2)
				.setDimAmount(0.5f);
		countryPicker = v.findViewById(R.id.countryCodeHolder);
		final EditText phoneInput = v.findViewById(R.id.text_contact);
		//bind the phone number input to the country code picker
		countryPicker.registerCarrierNumberEditText(phoneInput);
		countryPicker.setNumberAutoFormattingEnabled(true);
		countryPicker.detectNetworkCountry(true);
		countryPicker.setPhoneNumberValidityChangeListener(new PhoneValidityListener(this, phoneInput));

		final Button btnLogin = v.findViewById(R.id.btn_login);
		final TextView textSkip = v.findViewById(R.id.text_skip);

		//register all the click events for views
		textSkip.setOnClickListener(this);
		btnLogin.setOnClickListener(this);

		return v;
	}
	//endregion

	@Override
	public void onApiResponse(int requestCode, Object result)
	{
		// A response that arrives after the fragment is detached is dropped, and the HUD is left
		// as it is.
		if (getActivity() == null) return;

		try
		{
			switch(requestCode)
			{
				// For failures the result is the message String itself.
				case Constant.REQUEST_FAILED:
				{
					Toast.makeText(getActivity(), (String)result, Toast.LENGTH_SHORT).show();
					break;
				}

				case Constant.REQUEST_LOGIN:
				{
					final Response<LoginResponse> response = (Response<LoginResponse>) result;
					// Retrofit's body is empty for a 401, so the message is read from the "msg"
					// field of the JSON error body.
					if(response.code() == 401)
					{
						Toast.makeText(getActivity(),
								new JSONObject(response.errorBody().string()).getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						final LoginResponse loginResp = response.body();
						// Status "500" shows the server message; a status other than "500" or
						// "200" gets only the HUD dismissal.
						if(loginResp.getStatus().equalsIgnoreCase("500"))
						{
							Toast.makeText(getActivity(), response.body().getMsg(), Toast.LENGTH_SHORT).show();
						}
						else if(response.body().getStatus().equalsIgnoreCase("200"))
						{
							//store the token when login success
							response.body().getData().setToken(response.headers().get("Session"));

							//save user info for later use
							Utility.initSignInParam(getActivity(), response.body().getData());

							// Before this point the Session header token was set on the data ahead
							// of initSignInParam, so the saved user info includes it.
							Analytics.userLogin(loginResp.getData().getuId());
							FirebaseAnalytics.userLogin();

							finishLogin();
						}
					}
					break;
				}

				case Constant.REQUEST_SEND_LOGIN_SMS:
				{
					final Response<SendSmsResponse> response = (Response<SendSmsResponse>) result;
					if(response.code() == 404)
					{
						// A 404 on the first SMS request opens MainFragment with the number under
						// its phoneArg key, added to the back stack so that back returns here.
						final MainFragment fragment = new MainFragment();
						final Bundle args = new Bundle(1);
						args.putString(fragment.phoneArg, phoneNumber);
						fragment.setArguments(args);
						final FragmentManager fm = getFragmentManager();
						final androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
						transaction.addToBackStack("MainFragment");
						transaction.replace(R.id.frameLayout, fragment);
						// commitAllowingStateLoss lets the swap go through even after the activity
						// state is saved, but the change may then be lost on restore.
						transaction.commitAllowingStateLoss();
					}
					else if(!response.body().getStatus().equalsIgnoreCase("200"))
					{
						// Any status other than "200" shows the localized server message; only a
						// 200 body goes on to showVerifyDialog.
						Toast.makeText(getActivity(), Utility.getCurrentLanguageValue(response.body().getMsg()), Toast.LENGTH_LONG).show();
					}
					else showVerifyDialog();
					break;
				}

				case Constant.REQUEST_RESEND_LOGIN_SMS:
				{
					final Response<SendSmsResponse> response = (Response<SendSmsResponse>)result;
					// On resend a 404 only shows the error body's message and the dialog stays
					// open; a 200 needs nothing but the HUD dismissal.
					if(response.code() == 404)
					{
						Toast.makeText(getActivity(),
								new JSONObject(response.errorBody().string()).getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
					else if(!response.body().getStatus().equalsIgnoreCase("200"))
					{
						Toast.makeText(getActivity(), Utility.getCurrentLanguageValue(response.body().getMsg()), Toast.LENGTH_LONG).show();
					}
					break;
				}

			}
		}
		catch(final Exception e)
		{
			// Any exception here, such as a failed cast, a null body or unreadable error JSON,
			// ends in a generic toast, and the HUD dismissal below still runs.
			Toast.makeText(getActivity(), Constant.CATCH_ERROR, Toast.LENGTH_SHORT).show();
		}

		// Runs for every request code, known or not, once the fragment is attached.
		progressDialog.dismiss();
	}
}
