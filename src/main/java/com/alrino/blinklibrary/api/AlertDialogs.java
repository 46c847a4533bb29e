/*
 * Small builder around the platform AlertDialog. Its setters resolve string resources right away
 * and store texts and listeners in public fields. show() creates and shows the dialog in one step,
 * adding only the buttons whose text was set and recolouring the positive one when accentColor is
 * set.
 */
package com.alrino.blinklibrary.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogs {

    public static class Builder {
        private final Context context;
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        /**
         * Defaults to true, so back or a touch outside closes the dialog unless a caller sets it
         * to false.
         */
        public boolean cancelable = true;
        // 0 keeps the theme's colour for the positive button
        public int accentColor;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The string is read from the context at once, so it follows the context's locale at this
         * moment.
         */
        public Builder setTitle(int resId) {
            title = context.getString(resId);
            return this;
        }

        public Builder setMessage(int resId) {
            message = context.getString(resId);
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            positiveText = context.getString(resId);
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            negativeText = context.getString(resId);
            negativeListener = listener;
            return this;
        }

        /**
         * A null title or message is handed to the platform builder as is. A null listener lets
         * its button simply close the dialog.
         */
        public AlertDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable);
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, positiveListener);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            AlertDialog dialog = builder.show();
            // The button exists only after the dialog is shown, which is why the colour is set
            // after builder.show().
            if (accentColor != 0) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(accentColor);
            }
            return dialog;
        }
    }
}
