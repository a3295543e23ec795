/*
 * An alert dialog that always carries the tip title, set up through a Builder that configures one
 * instance directly.
 */
package com.talrivex.magnifier.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A tip with one button, titled "提示".
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
        // Set in the constructor, so every dialog made by the Builder has this title.
        setTitle(com.talrivex.magnifier.R.string.tip);
    }

    public static class Builder {

        /**
         * The Builder wraps one dialog; create returns that same instance each time, so later
         * setter calls still change it.
         */
        private final AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public AlertDialog create() {
            return dialog;
        }
    }
}
