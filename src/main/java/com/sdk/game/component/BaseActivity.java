/*
 * Activity base that keeps a reference to at most one progress dialog, shown by showProgress and
 * dismissed by dismissProgress.
 */
package com.sdk.game.component;

import android.app.Activity;
import android.app.ProgressDialog;

public class BaseActivity extends Activity {
    private ProgressDialog mProgressDialog;

    /**
     * A second call while the dialog is shown keeps that dialog.
     */
    public void showProgress(boolean cancelable, String message) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        // Reached when no dialog exists or the last one is no longer showing, for example after
        // the user cancelled it, so a fresh dialog replaces it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The reference is dropped even when the dialog was no longer showing.
        mProgressDialog = null;
    }
}
