/*
 * Receives update results and, when the map holds a path under "DB/antivirus_white_list.db" that
 * exists on disk, hands that file to AntivirusWhitelist to replace the live database; all other
 * entries are ignored.
 */
package com.baidu.dusecurity.module.antivirus.data;

import android.content.Context;

import com.baidu.dusecurity.update.UpdateListener;

import java.io.File;
import java.util.HashMap;

public final class VirusScanCallback implements UpdateListener {
    private Context context;

    public VirusScanCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onUpdate(HashMap params) {
        String dbPath = (String)params.get("DB/antivirus_white_list.db");
        if (dbPath != null) {
            File dbFile = new File(dbPath);
            if (dbFile.exists()) {
                AntivirusWhitelist.getInstance(context).replaceDatabase(context, dbFile);
            }
        }
    }
}
