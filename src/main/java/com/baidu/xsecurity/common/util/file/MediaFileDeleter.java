package com.baidu.xsecurity.common.util.file;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.File;

/**
 * Deletes a file through the media store when a plain delete is refused.
 */
public final class MediaFileDeleter {
    private final ContentResolver resolver;
    private final File file;

    public MediaFileDeleter(ContentResolver resolver, File file) {
        this.resolver = resolver;
        this.file = file;
    }

    public final boolean delete() {
        try {
            resolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?",
                    new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
        }
        return !file.exists();
    }
}
