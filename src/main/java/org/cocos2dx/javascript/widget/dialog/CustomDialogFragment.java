/*
 * Builds the dialog's text view from a Builder and its buttons from two listeners. build() gives a
 * fragment that holds the builder, the listener setters work any time before a click, and show
 * adds the fragment under a fixed tag.
 */
package org.cocos2dx.javascript.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dratetia.support.clutils.utils.DensityUtils;

/** A message dialog with a confirm and a cancel button; the confirm button can have its own background. */
public class CustomDialogFragment extends DialogFragment {
    /**
     * A fragment made without build() shows these defaults: no text, start gravity and size 15.
     */
    private Builder builder = new Builder();
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public void setPositiveButtonListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeButtonListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
    }

    public void show(FragmentManager manager) {
        show(manager, "custom_dialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TextView content = new TextView(requireContext());
        content.setText(builder.content);
        content.setGravity(builder.contentGravity);
        // setTextSize takes scaled pixels, so the default 15 is 15 sp.
        content.setTextSize(builder.contentFontSize);
        int padding = DensityUtils.dp2px(20);
        content.setPadding(padding, padding, padding, padding);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(content)
                .setPositiveButton(builder.confirmText, (d, which) -> {
                    // The listeners are read at click time, so ones set after the dialog was made
                    // still apply, and a missing one lets the button just close the dialog.
                    if (positiveListener != null) positiveListener.onClick(d, which);
                })
                .setNegativeButton(builder.cancelText, (d, which) -> {
                    if (negativeListener != null) negativeListener.onClick(d, which);
                })
                .create();
        // 0 means no background was chosen, and the button keeps its default.
        if (builder.confirmBackground != 0) {
            // The button is looked up in the show listener because an AlertDialog builds its
            // buttons when it is first shown.
            dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setBackgroundResource(builder.confirmBackground));
        }
        return dialog;
    }

    public static class Builder {
        private String content;
        private int contentGravity = Gravity.START;
        private int contentFontSize = 15;
        private String confirmText;
        private String cancelText;
        /**
         * A drawable resource id; 0 is the unset value that onCreateDialog checks.
         */
        private int confirmBackground;

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder contentGravity(int gravity) {
            contentGravity = gravity;
            return this;
        }

        public Builder contentFontSize(int size) {
            contentFontSize = size;
            return this;
        }

        public Builder buttonConfirmText(String text) {
            confirmText = text;
            return this;
        }

        public Builder buttonCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder buttonConfirmBackground(int drawable) {
            confirmBackground = drawable;
            return this;
        }

        public CustomDialogFragment build() {
            CustomDialogFragment fragment = new CustomDialogFragment();
            // The fragment holds this builder itself, so builder calls made after build() but
            // before showing still change the dialog.
            fragment.builder = this;
            return fragment;
        }
    }
}
