/*
 * Runnable that holds a manager, task and url so that DownloadManager.resolveUrl runs for that
 * task on whichever thread executes it.
 */
package com.duapps.ad.download;

/**
 * 在线程中继续解析任务的url
 */
public final class UrlDispatcher implements Runnable {
        private DownloadTask task;
        private String url;
        private DownloadManager manager;

        public UrlDispatcher(DownloadManager downloadManager, DownloadTask downloadTask, String url) {
            this.manager = downloadManager;
            this.task = downloadTask;
            this.url = url;
        }

        @Override
        public final void run() {
            manager.resolveUrl(task, url);
        }

    }
