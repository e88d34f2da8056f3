/*
 * Runs on the IntentService worker thread, one intent at a time, so the blocking uploads do not
 * touch the main thread.
 */
package com.baidu.security.samplewanted.service;

import android.app.IntentService;
import android.content.Intent;

import com.baidu.security.samplewanted.common.ServerUrl;
import com.baidu.security.scansdk.network.ScanHttpClient;
import com.baidu.security.scansdk.network.protocol.ScanProtocol;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * Uploads the backed-up samples the server asked for (extra "samples": backup path -> names) and
 * deletes each backup that went up.
 */
public class SampleWantedIntentService extends IntentService {
    public SampleWantedIntentService() {
        super("SampleWantedIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !"action_upload_sample_wanted".equals(intent.getAction())) {
            return;
        }
        // Only the keys (backup paths) are read; the values in the map are not used.
        Map samples = (Map) intent.getSerializableExtra("samples");
        if (samples == null) {
            return;
        }
        // The upload address is the cloud domain followed by the fixed path. Every sample in one
        // intent goes to the same URL.
        String url = ScanProtocol.getInstance(this).getCloudDomain() + ServerUrl.URL_WANTED_UPLOAD;
        ScanHttpClient client = new ScanHttpClient(this, null);
        for (Iterator it = samples.keySet().iterator(); it.hasNext(); ) {
            String backupPath = (String) it.next();
            if (client.uploadFile(url, backupPath)) {
                // A backup is deleted only after its upload succeeds, so failed samples stay on
                // disk.
                new File(backupPath).delete();
            }
        }
    }
}
