/*
 * Builds an AppCompat alert whose body is a column of buttons made from the argument arrays, and
 * turns a button click or a cancel into one callback on the hosting activity, tagged with the
 * dialog_id argument.
 */
package com.norrenor.carsfortoddlers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog with a title, a text and one button per caption in its arguments, each with its icon.
 * A click on button i reports (dialog_id, i) to the activity, cancelling reports (dialog_id, -1).
 */
public class FeedbackDialogFragment extends DialogFragment {

    /**
     * The hosting activity must implement this, because report casts getActivity() to it.
     */
    public interface OnButtonClickListener {
        void onButtonClick(int dialogId, int buttonIndex);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Button i takes its caption from button_txt_ids[i] and its icon from button_icon_ids[i],
        // so the icon array must be at least as long as the caption array.
        int[] buttonTextIds = arguments.getIntArray("button_txt_ids");
        int[] buttonIconIds = arguments.getIntArray("button_icon_ids");

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < buttonTextIds.length; i++) {
            final int buttonIndex = i;
            Button button = new Button(getActivity());
            button.setText(buttonTextIds[i]);
            // The icon sits left of the caption; the zeros leave the other sides empty.
            button.setCompoundDrawablesWithIntrinsicBounds(buttonIconIds[i], 0, 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dismiss() does not call onCancel, so a click reports only its own index and
                    // never -1 as well.
                    dismiss();
                    report(buttonIndex);
                }
            });
            buttons.addView(button);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(arguments.getInt("dialog_title"))
                .setMessage(arguments.getInt("dialog_text"))
                .setView(buttons)
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or touch outside lands here and reports -1, an index no button has.
        report(-1);
    }

    private void report(int buttonIndex) {
        ((OnButtonClickListener) getActivity()).onButtonClick(getArguments().getInt("dialog_id"), buttonIndex);
    }
}
