/*
 * Closes the given dialog on click; ShareDialogFragment attaches it to its close button. onClick
 * does not use the owner field.
 */
package org.syroto.daily.fragment;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ShareDialogFragment owner;
    final Dialog dialog;

    DismissClickListener(ShareDialogFragment owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
