/*
 * Submit handler of the OTP dialog. It rejects an empty code, hides the keyboard, replaces the
 * verification dialog with the progress HUD, and asks Firebase Messaging for the device token.
 * FcmTokenCompleteListener then reads codeInput and fragment from this object to send the
 * verification.
 */
package com.alrino.blinklibrary.api;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.utilities.Utility;

public class OtpSubmitClickListener implements View.OnClickListener
{
	public final EditText codeInput;
	public final PhoneLoginFragment fragment;

	public OtpSubmitClickListener(final PhoneLoginFragment fragment, final EditText codeInput)
	{
		this.fragment = fragment;
		this.codeInput = codeInput;
	}

	//region verification of otp
	@Override
	public void onClick(View v)
	{
		//the code field must not be empty
		if(codeInput.getText().toString().equalsIgnoreCase(""))
		{
			Toast.makeText(fragment.getActivity(), R.string.field_cannot_be_left_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		//remove the soft keyboard if it's shown
		Utility.hideSoftKeyboard(fragment.getActivity());

		// The dialog is closed before the token request, so from here the HUD is the only thing
		// showing until a callback dismisses it.
		fragment.verifyDialog.dismiss();
		fragment.progressDialog.show();

		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTokenCompleteListener(this));
	}
	//endregion
}
