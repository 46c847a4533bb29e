/*
 * Handles the end of the Firebase Messaging token fetch that OtpSubmitClickListener starts. On
 * failure it shows an error toast and dismisses the fragment's progress HUD. On success it sends
 * the fragment's phone number, the entered code and the token to the verify-OTP endpoint, and
 * leaves the HUD showing. A VerifyOtpCallback built with the presenter and the token receives the
 * response.
 */
package com.alrino.blinklibrary.api;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.HashMap;
import java.util.Objects;

public class FcmTokenCompleteListener implements OnCompleteListener<String>
{
	public final OtpSubmitClickListener clickListener;

	public FcmTokenCompleteListener(final OtpSubmitClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	@Override
	public void onComplete(final Task<String> task)
	{
		// The click handler has already dismissed the verify dialog, so a failure ends with only
		// the toast and the HUD closed, and the dialog does not reopen.
		if(!task.isSuccessful())
		{
			Toast.makeText(clickListener.fragment.getActivity(), R.string.some_error_occurred_please_try_again, Toast.LENGTH_SHORT).show();
			clickListener.fragment.progressDialog.dismiss();
			return;
		}

		final PhoneLoginFragment fragment = clickListener.fragment;
		final CheckoutPresenter presenter = fragment.presenter;
		final String number = fragment.phoneNumber;
		final String code = clickListener.codeInput.getText().toString();
		final String token = task.getResult();
		Objects.requireNonNull(presenter);
		final HashMap<String, String> params = new HashMap<>();
		params.put("number", number);
		params.put("otp", code);
		params.put("udid", token);
		final ApiService service = ApiClient.getApiService();
		// verifyOtp is built twice. The first call, with an empty header, only yields a Request
		// for Utility.getAuthentication to compute the header from. The second call carries that
		// header and is the one enqueued.
		service.verifyOtp(Utility.getAuthentication(service.verifyOtp("", params).request()), params).enqueue(new VerifyOtpCallback(presenter, token));
	}
}
