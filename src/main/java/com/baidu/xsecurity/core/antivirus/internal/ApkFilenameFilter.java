/*
 * Accepts any file whose name ends in ".apk" regardless of letter case, so "Game.APK" matches.
 */
package com.baidu.xsecurity.core.antivirus.internal;

import java.io.File;
import java.io.FilenameFilter;

public final class ApkFilenameFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String filename) {
    	filename = filename.toLowerCase();
    	return filename.endsWith(".apk");
    }
}
