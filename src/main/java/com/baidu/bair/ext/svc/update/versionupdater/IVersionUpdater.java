/*
 * Version update steps: check against the current version, download to a path and file name, then
 * install. Check and download can each be cancelled, every step takes a sequence number, and
 * uninit releases the updater.
 */
package com.baidu.bair.ext.svc.update.versionupdater;

public interface IVersionUpdater
{
    public boolean check(int iCheckVersionType, final String iCurVersion, final int iSeq);

    public boolean cancelCheck();

    public boolean download(final String filePath, final String fileName, final int iSeq);

    public boolean cancelDownload();

    public boolean install(final String strInstallPath, final int iSeq);

    public void uninit();

}
