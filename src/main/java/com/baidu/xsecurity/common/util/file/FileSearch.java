package com.baidu.xsecurity.common.util.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks directory trees for the files a filter accepts; every file found is also handed to the
 * callback, and the walk ends early once the stop condition says so.
 */
public final class FileSearch {
    public interface StopCondition {
        boolean isCancelled();
    }

    public interface FileCallback {
        void onFile(String path);
    }

    public static List<String> searchFiles(List roots, FilenameFilter filter, StopCondition stop, FileCallback callback) {
        List<String> found = new ArrayList<String>();
        for (Object root : roots) {
            walk(new File((String) root), filter, stop, callback, found);
        }
        return found;
    }

    private static void walk(File dir, FilenameFilter filter, StopCondition stop, FileCallback callback, List<String> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (stop != null && stop.isCancelled()) {
                return;
            }
            if (file.isDirectory()) {
                walk(file, filter, stop, callback, found);
            } else if (filter.accept(dir, file.getName())) {
                found.add(file.getAbsolutePath());
                if (callback != null) {
                    callback.onFile(file.getAbsolutePath());
                }
            }
        }
    }
}
