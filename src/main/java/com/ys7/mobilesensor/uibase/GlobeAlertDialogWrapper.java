package com.ys7.mobilesensor.uibase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert dialog. The left button is the cancel side (negative), the right one the
 * confirm side (positive). A button click does not close the dialog by itself: its listener
 * dismisses the dialog when it is done.
 */
public class GlobeAlertDialogWrapper {

    public interface OnClickListener {
        void onClick(AlertDialog dialog);
    }

    private final AlertDialog.Builder mBuilder;
    private boolean mOnlyLeftButton;
    private CharSequence mLeftText;
    private DialogInterface.OnClickListener mLeftListener;
    private CharSequence mRightText;
    private DialogInterface.OnClickListener mRightListener;

    public GlobeAlertDialogWrapper(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public GlobeAlertDialogWrapper setTitle(CharSequence title) {
        mBuilder.setTitle(title);
        return this;
    }

    public GlobeAlertDialogWrapper setMessage(CharSequence message) {
        mBuilder.setMessage(message);
        return this;
    }

    /**
     * Hides the right button, even if a listener is set for it.
     */
    public GlobeAlertDialogWrapper setOnlyLeftButton() {
        mOnlyLeftButton = true;
        return this;
    }

    public GlobeAlertDialogWrapper setLeftButtonOnClickListener(CharSequence text, final OnClickListener listener) {
        return setNegativeButton(text, (dialog, which) -> listener.onClick((AlertDialog) dialog));
    }

    public GlobeAlertDialogWrapper setRightButtonOnClickListener(CharSequence text, final OnClickListener listener) {
        return setPositiveButton(text, (dialog, which) -> listener.onClick((AlertDialog) dialog));
    }

    public GlobeAlertDialogWrapper setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mLeftText = text;
        mLeftListener = listener;
        return this;
    }

    public GlobeAlertDialogWrapper setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mRightText = text;
        mRightListener = listener;
        return this;
    }

    public AlertDialog create() {
        // Buttons get null listeners here (which would dismiss on click); the real handlers replace
        // them once the dialog is shown and its buttons exist.
        mBuilder.setNegativeButton(mLeftText, null);
        if (!mOnlyLeftButton) {
            mBuilder.setPositiveButton(mRightText, null);
        }
        final AlertDialog dialog = mBuilder.create();
        dialog.setOnShowListener(d -> {
            bindButton(dialog, DialogInterface.BUTTON_NEGATIVE, mLeftListener);
            if (!mOnlyLeftButton) {
                bindButton(dialog, DialogInterface.BUTTON_POSITIVE, mRightListener);
            }
        });
        return dialog;
    }

    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }

    private static void bindButton(final AlertDialog dialog, final int which, final DialogInterface.OnClickListener listener) {
        dialog.getButton(which).setOnClickListener(v -> listener.onClick(dialog, which));
    }
}
