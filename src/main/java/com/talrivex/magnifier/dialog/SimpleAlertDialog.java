/*
 * An alert dialog whose Builder sets the message, up to two buttons and cancelability on one
 * instance. Each resource-ID overload resolves its string through the dialog's context and then
 * calls the String overload.
 */
package com.talrivex.magnifier.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with up to two buttons.
 */
public class SimpleAlertDialog extends android.app.AlertDialog {

    protected SimpleAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {

        /**
         * The single instance that every setter changes and that create returns; calling create
         * again does not make a new dialog.
         */
        private final SimpleAlertDialog dialog;

        public Builder(Context context) {
            dialog = new SimpleAlertDialog(context);
        }

        public Builder setMessage(int resId) {
            // Looked up through the dialog's own context, which is the context given to the
            // Builder.
            return setMessage(dialog.getContext().getString(resId));
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(dialog.getContext().getString(resId), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(dialog.getContext().getString(resId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        /**
         * With false, back presses do not dismiss the dialog; only its buttons close it.
         */
        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /**
         * Returns the dialog without showing it; the caller must call show.
         */
        public SimpleAlertDialog create() {
            return dialog;
        }
    }
}
