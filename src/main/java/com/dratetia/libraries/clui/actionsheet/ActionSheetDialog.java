/*
 * Bottom-sheet dialog built entirely in its constructor from a list of items. Each item gets one
 * inflated row, and each row reports its index to the listener set later.
 */
package com.dratetia.libraries.clui.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.dratetia.libraries.clui.R;
import com.dratetia.libraries.clui.actionsheet.model.ActionItem;

import java.util.ArrayList;

/** A sheet of rows at the bottom of the screen, under a title in the given colour, with a cancel row. */
public class ActionSheetDialog extends Dialog {
    private OnItemClickListener onItemClickListener;

    public ActionSheetDialog(Context context, String title, @ColorRes int titleColor, ArrayList<ActionItem> items) {
        super(context, R.style.clui_actionSheetTheme);
        setContentView(R.layout.clui_action_sheet_dialog);
        TextView titleView = findViewById(R.id.clui_action_sheet_title);
        // A null or empty title hides the title view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        // titleColor is a colour resource id that is resolved here, not a colour value.
        titleView.setTextColor(ContextCompat.getColor(context, titleColor));
        LinearLayout itemsLayout = findViewById(R.id.clui_action_sheet_items);
        for (int i = 0; i < items.size(); i++) {
            // Each row keeps its own index in a final copy of i; for example, the third row
            // reports 2.
            final int position = i;
            // The row layout's root must be a TextView, since it is cast to one.
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.clui_action_sheet_item, itemsLayout, false);
            row.setText(items.get(i).getTitle());
            row.setOnClickListener(v -> {
                // The listener is read at tap time, so one set after construction still works; a
                // row tap does not close the dialog.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            });
            itemsLayout.addView(row);
        }
        // cancel() also dismisses the dialog and fires any cancel listener.
        findViewById(R.id.clui_action_sheet_cancel).setOnClickListener(v -> cancel());
        Window window = getWindow();
        if (window != null) {
            // Pins the sheet to the bottom edge at full width, with its height set by its content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        /** position: the row, from 0. */
        void onItemClick(int position);
    }
}
