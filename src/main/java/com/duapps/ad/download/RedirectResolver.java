/*
 * Apache HttpClient redirect handler for a single download task. Instead of letting the client
 * follow redirects, it reports each response to the DownloadManager. For 301, 302, 303 and 307 it
 * reads the Location header. A missing header reports a failure, and a location that
 * ToastNotifier.isValidUrl accepts is reported as redirected. Any other location goes back to
 * resolveUrl to be resolved again. Any other status counts as completion. isRedirectRequested
 * always returns false, and every branch except the resolveUrl one ends with checkNext.
 */
package com.duapps.ad.download;

import android.content.ContentValues;

import java.net.URI;

import com.duapps.ad.base.DownloadRecord;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * 解析重定向
 */
final class RedirectResolver implements RedirectHandler {
        private DownloadManager manager;
        private DownloadTask task;
        private volatile boolean finished;

        public RedirectResolver(DownloadManager downloadManager, DownloadTask downloadTask) {
            this.manager = downloadManager;
            this.finished = false;
            this.task = downloadTask;
        }

        @Override
        public final boolean isRedirectRequested(HttpResponse response, HttpContext context) {
            int statusCode = response.getStatusLine().getStatusCode();
            switch (statusCode) {
                case HttpStatus.SC_SEE_OTHER: //303
                case HttpStatus.SC_MOVED_TEMPORARILY: //302
                case HttpStatus.SC_MOVED_PERMANENTLY: //301
                case HttpStatus.SC_TEMPORARY_REDIRECT: //307
                    //解析出location
                    Header[] headers = response.getHeaders("Location");
                    // Only the first Location header is used. With no header, url is null and the
                    // failure branch runs.
                    String url = headers.length > 0 ? headers[0].getValue() : null;
                    if (url == null) {
                        //抛出错误，继续下一个
                        if (!task.notified) {
                            manager.onFailed(task, task.url);
                        }
                        manager.checkNext();
                    } else {
                        if (ToastNotifier.isValidUrl(url)) {
                            // The pairing of original url and parsed url is stored only when
                            // redirectCount is positive. The update matches on the original url,
                            // and a row is inserted only when no row matched, so each call adds at
                            // most one row.
                            if (task.redirectCount > 0) {
                                //保存解析结果，并删除一天前的记录
                                DownloadRecord record = new DownloadRecord();
                                record.url = task.url;
                                record.parsedUrl = url;
                                record.pkg = task.pkg;
                                record.type = 1;
                                record.timestamp = System.currentTimeMillis();
                                RecordStore store = RecordStore.getInstance(manager.context);
                                ContentValues values = new ContentValues();
                                values.put("_url", record.url);
                                values.put("pkg", record.pkg);
                                values.put("p_url", record.parsedUrl);
                                values.put("type", Integer.valueOf(record.type));
                                values.put("ts", Long.valueOf(record.timestamp));
                                String[] selectionArgs = {record.url};
                                try {
                                    if (store.context.getContentResolver().update(ProviderUris.get(store.context, 1), values, "_url = ?", selectionArgs) <= 0) {
                                        store.context.getContentResolver().insert(ProviderUris.get(store.context, 1), values);
                                    }
                                    // 86400000 ms is 24 hours, so every row whose ts is older than
                                    // one day before now is deleted.
                                    String[] expiredArgs = {String.valueOf(System.currentTimeMillis() - 86400000L)};
                                    store.context.getContentResolver().delete(ProviderUris.get(store.context, 1), "ts<?", expiredArgs);
                                } catch (Exception e) {
                                    //保存失败不影响解析
                                }
                            }

                            // The redirected flag is set before onRedirected is called, so the
                            // manager sees it during the callback.
                            task.redirected = true;

                            if (!task.notified) {
                                manager.onRedirected(task, url);
                            }
                            manager.checkNext();
                        } else {
                            //只是定向，继续本任务
                            manager.resolveUrl(task, url);
                        }
                    }
                    // Returning false stops HttpClient from following the location itself, which
                    // leaves resolution to the manager.
                    return false;
                default:
                    //不是重定向，通知完成
                    if (!task.notified) {
                        manager.onComplete(task, task.url);
                    }
                    manager.checkNext();
                    return false;
            }

        }

        @Override
        public final URI getLocationURI(HttpResponse response, HttpContext context) {
            //不会调用
            return null;
        }
    }
