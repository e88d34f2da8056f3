/*
 * Runnable that shows the given message as a short toast. On the first run it creates the
 * ToastNotifier's shared Toast, and on later runs it reuses that Toast by replacing its text.
 */
package com.duapps.ad.download;

import android.widget.Toast;

/**
 * 弹出Toast
 */
final class ToastShower implements Runnable {
    private ToastNotifier notifier;
    private String message;

    ToastShower(ToastNotifier notifier, String message) {
        this.notifier = notifier;
        this.message = message;
    }

    @Override
    public final void run() {
        // Toast.makeText needs a thread with a Looper, so this runnable must be posted to such a
        // thread, usually the main one.
        if (notifier.toast == null) {
            notifier.toast = Toast.makeText(notifier.context, message, Toast.LENGTH_SHORT);
        }
        notifier.toast.setText(message);

        notifier.toast.show();
    }
}
