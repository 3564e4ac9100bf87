/*
 * Builds AlertDialogs through a Builder that holds a message and up to two buttons given as string
 * resources. create() copies these onto a new dialog and skips any button whose resource is 0, so
 * unset buttons don't appear. create(View) ignores the message and buttons and only sets the view.
 * The constructor is package-private, so code outside the package goes through the Builder.
 */
package com.zalsaro.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's dialog: a message with OK/cancel buttons, or a view of its own.
 */
public class CustomDialog extends AlertDialog {
    CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * 0 means the button was never set; create() tests for it.
         */
        private int positiveRes;
        private int negativeRes;
        private DialogInterface.OnClickListener positive;
        private DialogInterface.OnClickListener negative;

        public Builder(Context context) {
            this.context = context;
        }

        /** The message. */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageRes) {
            // Resolves the resource immediately through the builder's context.
            return setMessage(context.getString(messageRes));
        }

        /** The positive button; a null listener just closes the dialog. */
        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            positiveRes = textRes;
            positive = listener;
            return this;
        }

        /** The negative button. */
        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            negativeRes = textRes;
            negative = listener;
            return this;
        }

        /** The dialog of the message and buttons. */
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            if (positiveRes != 0) {
                // The button text is resolved from its resource here, at create time.
                dialog.setButton(BUTTON_POSITIVE, context.getString(positiveRes), positive);
            }
            if (negativeRes != 0) {
                dialog.setButton(BUTTON_NEGATIVE, context.getString(negativeRes), negative);
            }
            return dialog;
        }

        /** A dialog that shows the view. */
        public CustomDialog create(View view) {
            // The message and buttons set on the builder are not applied to this dialog.
            CustomDialog dialog = new CustomDialog(context);
            dialog.setView(view);
            return dialog;
        }
    }
}
