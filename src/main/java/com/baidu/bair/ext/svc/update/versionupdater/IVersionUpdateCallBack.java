/*
 * Receives events from an app version check and from the package download that follows it. Each
 * phase reports start, success, failure or cancel, and a download also reports progress. A
 * successful check delivers an ApkInfo, and failures pass one of the code and message pairs
 * defined here.
 */
package com.baidu.bair.ext.svc.update.versionupdater;

//系统升级
public interface IVersionUpdateCallBack
{
    /**
     * Mutable holder for the check result; the update flag and the details are set separately, so
     * unset details read as null or 0.
     */
    class ApkInfo
    {
        private boolean update;
        private String hash;
        private long date;
        private int size;
        private int it;
        private String ver;
        private String desc;
        private String url;
        private int lev;

        public void setIsNeedUpdate(boolean needUpdate)
        {
            update = needUpdate;

        }

        public boolean getIsNeedUpdate()
        {
            return update;

        }

        /**
         * Sets all eight details at once; several String parameters sit next to each other, so
         * their order must match the getters.
         */
        public void setDetail(String hash, long date, int size, int it,
                String ver, String desc, String url, int lev)
        {
            this.hash = hash;
            this.date = date;
            this.size = size;
            this.it = it;
            this.ver = ver;
            this.desc = desc;
            this.url = url;
            this.lev = lev;

        }

        /**
         * Returns the hash given to setDetail.
         */
        public String getMd5()
        {
            return hash;
        }

        public long getUpdateDate()
        {
            return date;
        }

        public int getSize()
        {
            return size;
        }

        /**
         * Returns the value passed to setDetail as it.
         */
        public int getInstallType()
        {
            return it;
        }

        public String getVersion()
        {
            return ver;
        }

        public String getDescribe()
        {
            return desc;
        }

        public String getUrl()
        {
            return url;
        }

        public int getLevel()
        {
            return lev;
        }

    }

    /**
     * Codes 90001 to 90005 match the ERROR_MSG_ strings that share their suffix, for example 90005
     * with "download failed".
     */
    public final static int ERROR_CODE_NOT_INIT = 90001;

    public final static int ERROR_CODE_FSM_IS_NULL = 90002;

    public final static int ERROR_CODE_CHECK_FAILURE = 90003;

    public final static int ERROR_CODE_CANCEL_FAILURE = 90004;

    public final static int ERROR_CODE_DOWNLOAD_FAILURE = 90005;

    public final static String ERROR_MSG_NOT_INIT = "not init";

    public final static String ERROR_MSG_FSM_IS_NULL = "fsm is null";

    public final static String ERROR_MSG_CHECK_FAILURE = "check failed";

    public final static String ERROR_MSG_CANCEL_FAILURE = "cancel check failed";

    public final static String ERROR_MSG_DOWNLOAD_FAILURE = "download failed";

    public void onCheckStart();

    public void onCheckSuccess(final ApkInfo apkinfo);

    public void onCheckFailure(final int errorCode, final String errorMsg);

    public void onCheckCancel();

    public void onDownloadStart();

    /**
     * Reports bytes received so far, total bytes and speed, so a caller can compute progress as
     * nCurBytes / nTotalBytes once nTotalBytes is above 0.
     */
    public void onDownloadProgress(final long nCurBytes,
            final long nTotalBytes, final long nSpeed);

    public void onDownloadSuccess(final String filepath);

    public void onDownloadCancel();

    public void onDownloadFailure(final int errorCode, final String errorMsg);
}
