/*
 * Accept-button handler for the license dialog: it ticks the guide's agreement checkbox if it is
 * clear, which fires that checkbox's listener, and then dismisses the dialog.
 */
package com.baidu.dusecurity.mainframe.view;

import android.content.DialogInterface;

final class LicenseDialogListener implements DialogInterface.OnClickListener {

    final FirstGuideActivity activity;

    LicenseDialogListener(final FirstGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int btnResId) {
        final boolean isChecked = activity.agreeCheckBox.isChecked();
        if (!isChecked) {
            activity.agreeCheckBox.setChecked(true);
        }
        dialog.dismiss();
    }
}
