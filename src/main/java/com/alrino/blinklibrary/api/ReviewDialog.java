/*
 * Shows an AlertDialog built from dialog_review. Submit sends the order id, the whole-star rating
 * as text and the comment through a new CheckoutPresenter, with this object as the callback. Later
 * only closes the dialog. Whatever comes back, success or error, is shown as a toast on the stored
 * context.
 */
package com.alrino.blinklibrary.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.login.LoginResponse;
import com.alrino.blinklibrary.utilities.Constant;

// Asks for a 1-5 rating and a comment on a delivered order; the server then marks it reviewed.
public class ReviewDialog implements CheckoutPresenter.ApiCallback {
    private final Context context;
    private final String orderId;

    public ReviewDialog(Context context, String orderId) {
        this.context = context;
        this.orderId = orderId;
    }

    public void showDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_review, null);
        final RatingBar ratingBar = view.findViewById(R.id.rating_bar);
        final EditText commentText = view.findViewById(R.id.text_comment);
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_your_order)
                .setView(view)
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new presenter is made for each submit, and its answer comes back to
                        // this object even after the dialog has closed.
                        CheckoutPresenter presenter = new CheckoutPresenter();
                        presenter.callback = ReviewDialog.this;
                        // The float rating is cut to an int, so 3.5 stars is sent as "3".
                        presenter.addReview(orderId, String.valueOf((int) ratingBar.getRating()), commentText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }

    @Override
    public void onApiResponse(int reqId, Object response) {
        // 23 carries the server's answer, 0 an error message
        String message = reqId == Constant.REQUEST_ADD_REVIEW ? ((LoginResponse) response).getMsg() : (String) response;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
