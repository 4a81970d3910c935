/*
 * Handles a dialog button press by loading whatever text the given EditText holds into the
 * activity's WebView.
 */
package com.torbelia.scratchmobile.yoon2;

import android.content.DialogInterface;
import android.widget.EditText;

class LoadUrlClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final EditText input;

    LoadUrlClickListener(MainActivity activity, final EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick (final DialogInterface dialog, final int which) {
        // The typed text goes to loadUrl exactly as entered.
        activity.webview.loadUrl(input.getText().toString());
    }
}
