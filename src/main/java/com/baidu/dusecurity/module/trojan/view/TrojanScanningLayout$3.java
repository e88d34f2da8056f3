package com.baidu.dusecurity.module.trojan.view;

public final class TrojanScanningLayout$3 implements Runnable {
    final TrojanScanningLayout layout;

    public TrojanScanningLayout$3(TrojanScanningLayout paramTrojanScanningLayout) {
        this.layout = paramTrojanScanningLayout;
    }

    /**
     * Runs state command 1334. It is posted as a Runnable so that it can be delayed or run on the
     * UI thread.
     */
    @Override
    public final void run() {
        this.layout.stateControl.ChangeStateCommand(1334, null);
    }
}
