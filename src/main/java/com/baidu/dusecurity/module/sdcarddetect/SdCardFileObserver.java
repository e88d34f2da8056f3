/*
 * Watches one directory and turns APK file events into calls on SDCardFileObserverService. A
 * finished write or a move into the directory asks the service to show a risk notification for the
 * full path; a move out or a delete asks it to remove one. Other events are only traced, and names
 * not ending in .apk (any case) are ignored.
 */
package com.baidu.dusecurity.module.sdcarddetect;

import android.os.FileObserver;

import com.baidu.xsecurity.common.util.log.DebugLog;

import java.io.File;

/**
 * 监听目录中的APK文件变化
 */
public final class SdCardFileObserver extends FileObserver {
    private SDCardFileObserverService service;
    private String directoryPath;

    public SdCardFileObserver(final String path, final SDCardFileObserverService sdCardFileService) {
        super(path);
        this.service = sdCardFileService;
        this.directoryPath = path;
    }

    @Override
    public final void onEvent(final int event, final String relativeFilePath) {
        // Without a name no child path can be built, so the event is dropped.
        if (relativeFilePath == null || relativeFilePath.isEmpty()) {
            return;
        }
        // Masking with ALL_EVENTS strips flag bits outside the event set, such as the directory
        // flag, so the switch matches the plain event code.
        switch (event & FileObserver.ALL_EVENTS) {
            case FileObserver.CLOSE_NOWRITE: {
                //当不可写的文件或目录关闭时．
                DebugLog.trace();
                break;
            }
            case FileObserver.OPEN: {
                //当文件或目录被打开时．
                DebugLog.trace();
                break;
            }
            case FileObserver.MOVED_FROM: {
                // 文件被移出监听目录
                DebugLog.trace();
                if (relativeFilePath.toLowerCase().endsWith(".apk")) {
                    // The path is built as directory + "/" + name, the same form the show branches
                    // use, so a remove uses the same string as the earlier show.
                    String pathString = directoryPath + "/" + relativeFilePath;
                    service.removeRiskNotification(pathString);
                }
                break;
            }
            case FileObserver.CLOSE_WRITE: {
                //当可写入的文件或目录关闭时．
                if (relativeFilePath.toLowerCase().endsWith(".apk")) {
                    String pathString = directoryPath + "/" + relativeFilePath;
                    File file = new File(pathString);
                    // Missing or empty files are skipped; for example, a zero-length file closed
                    // before any data arrived is not scanned.
                    if (!file.exists() || file.length() == 0) {
                        DebugLog.trace();
                        break;
                    }
                    // 跳过临时下载目录和MTP临时文件
                    if (directoryPath.contains(".downloadTemp")
                            || relativeFilePath.equals("mtptemp.apk")) {
                        DebugLog.trace();
                        break;
                    } else {
                        DebugLog.trace();
                        service.showRiskNotification(pathString);
                        break;
                    }
                }
                break;
            }
            case FileObserver.MOVED_TO: {
                // 当移进一个可监视的文件或目录中时 (MOVED_FROM的配对).
                DebugLog.trace();
                if (relativeFilePath.toLowerCase().endsWith(".apk")) {
                    String pathString = directoryPath + "/" + relativeFilePath;
                    File file = new File(pathString);
                    // Unlike CLOSE_WRITE, a moved-in file is scanned when it is empty or in a temp
                    // directory; only its existence is checked.
                    if (file.exists()) {
                        service.showRiskNotification(pathString);
                    }
                }
                break;
            }
            case FileObserver.CREATE: {
                //当在可监视的目录里创建一个文件或目录时
                DebugLog.trace();
                break;
            }
            case FileObserver.DELETE: {
                //当从可监视的目录里删除一个文件或目录时
                DebugLog.trace();
                if (relativeFilePath.toLowerCase().endsWith(".apk")) {
                    String pathString = directoryPath + "/" + relativeFilePath;
                    service.removeRiskNotification(pathString);
                }
                break;
            }
            case FileObserver.DELETE_SELF: {
                //当可监视的文件或目录被删除时．
                DebugLog.trace();
                break;
            }
            case FileObserver.MOVE_SELF: {
                //当可监视的文件或目录被移动时．
                DebugLog.trace();
                break;
            }
        }
    }

}
