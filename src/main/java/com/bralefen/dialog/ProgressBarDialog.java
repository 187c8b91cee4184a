/*
 * Shows a non-cancelable dialog with a round progress bar and a message, and resets the progress
 * to zero whenever the dialog is dismissed.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralefen.R;
import com.bralefen.detail.view.RoundProgressBar;

public class ProgressBarDialog extends Dialog {

    private TextView messageView;
    private RoundProgressBar progressBar;

    public ProgressBarDialog(@NonNull Context context) {
        super(context, R.style.kY);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg);

        // The views are bound only here, so setProgress and setMessageText need the dialog to have
        // been created first, for example by show.
        progressBar = findViewById(R.id.jF);
        messageView = findViewById(R.id.GC);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reset after the window closes so that the next show starts from zero.
        progressBar.setProgress(0);
    }

}
