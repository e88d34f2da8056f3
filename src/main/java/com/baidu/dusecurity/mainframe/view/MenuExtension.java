/*
 * Keeps a cloud-configured list of extra menu entries, each pointing at another app, parsed from a
 * per-locale JSON file cached on disk, and fetches their icons. register hooks module updates and
 * connectivity changes, then loads. An update carrying a "MENUEXTEND" entry wipes the JSON cache,
 * unzips the new archive into it and reloads. load and dispatch act only when the cloud setting
 * "MENUEXTEND" is "1". The static menuItems list and imgButton are shared by load, downloadIcons,
 * dispatch and the launch methods, so a launch index refers to the order left by the last parse.
 */
package com.baidu.dusecurity.mainframe.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.updownload.IUpDownloadCallBack;
import com.baidu.bair.ext.svc.updownload.IUpDownloadSvc;
import com.baidu.bair.ext.svc.updownload.UpDownloadControl;
import com.baidu.bair.ext.svc.updownload.UpDownloadTaskInfo;
import com.baidu.dusecurity.cloud.CloudConfig;
import com.baidu.dusecurity.update.ModuleUpdateManager;
import com.baidu.dusecurity.update.UpdateListener;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.app.AppUtils;
import com.baidu.xsecurity.common.util.file.CharsetUtils;
import com.baidu.xsecurity.common.util.file.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class MenuExtension {
    /**
     * One menu entry; iconPath starts empty and is filled by downloadIcons once the icon is found
     * in the cache or a download succeeds.
     */
    public static final class MenuItem {
        public boolean tip = false;
        public int sort;
        public String packageName;
        public String className;
        public String description;
        public String iconUrl;
        public String iconPath = "";
        public boolean selected = false;
    }

    public static interface MenuCallback {
        public void onMenuLoaded(List<MenuItem> menuItems, MenuItem imgButton);
    }

    /**
     * Cleared and refilled in place by parseJson, and dispatch hands out this same list, so
     * holders of it see later reloads.
     */
    static List<MenuItem> menuItems = new ArrayList<MenuItem>();
    static MenuItem       imgButton = null;

    /**
     * Taken from the JSON "id", or "-1" when that key is absent; it goes into every launch report.
     */
    static String menuId = "";
    static String cacheJsonDir;
    static String cacheIconDir;

    static {
        // Runs on first use of the class, so AppContext.context must already be set by then.
        String rootDir = "data/data/" + AppContext.context.getPackageName() + "/menu/";
        cacheJsonDir = rootDir + "json/";
        cacheIconDir = rootDir + "icon/";
        (new File(cacheJsonDir)).mkdirs();
        (new File(cacheIconDir)).mkdirs();
    }

    private static UpdateListener callback = new UpdateListener() {
        @Override
        public final void onUpdate(HashMap map) {
            // Only a map holding "MENUEXTEND" is handled; its value is used as the path of the zip
            // archive.
            String fileName = (String)map.get("MENUEXTEND");
            String targetDir = cacheJsonDir;
            if (fileName != null) {
                File file = new File(targetDir);
                // 先删除文件
                int retry = 10;
                // Deletion is tried up to 11 times, with 200 ms sleeps between failures, as retry
                // counts down from 10; after that the code carries on whether or not the old files
                // are gone.
                while (file.exists() && !FileUtils.deleteRecursively(file)) {
                    if (retry-- <= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Recreated because a successful deleteRecursively removes the directory itself.
                file.mkdirs();
                try {
                    // An unzip failure is only logged; load still runs, and because parseJson
                    // clears the list first, a missing or unparsable file leaves no items.
                    FileUtils.unzip(fileName, cacheJsonDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                load();
            }
        }
    };

    /**
     * Registers the update listener and the connectivity receiver on the given context, then loads
     * right away so the menu exists before any update arrives.
     */
    public static void register(Context context) {
        ModuleUpdateManager.getInstance(context).addListener(callback);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // Any available network triggers a retry for items whose icon is still missing.
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    downloadIcons();
                }
            }
        }, filter);
        load();
    }

    /**
     * Each section sits in its own try, so a bad "items" array does not stop "imgbtn" from
     * parsing, or the other way round. An item missing any of its six fields throws, which ends
     * the loop and skips the sort, leaving already-added items in file order.
     */
    private static void parseJson(String strJson) {
        menuItems.clear();
        imgButton = null;

        try {
            // Assumes the top level of the text is a JSON object.
            JSONObject content = (JSONObject)new JSONTokener(strJson).nextValue();
            try {
                menuId = content.getString("id");
            } catch (JSONException e) {
                menuId = "-1";
            }
            try {
                JSONArray array = content.getJSONArray("items");
                if (array != null) {
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject item = array.getJSONObject(i);
                        MenuItem menuItem = new MenuItem();

                        menuItem.tip = item.getBoolean("tip");
                        menuItem.sort = item.getInt("sort");
                        menuItem.packageName = item.getString("packageName");
                        menuItem.className = item.getString("className");

                        menuItem.description = item.getString("des");
                        menuItem.iconUrl = item.getString("icon");
                        menuItems.add(menuItem);
                    }
                    // sort
                    Collections.sort(menuItems, new Comparator() {

                        @Override
                        public final int compare(Object object1, Object object2) {
                            MenuItem item1 = (MenuItem)object1;
                            MenuItem item2 = (MenuItem)object2;
                            return (new Integer(item1.sort)).compareTo(new Integer(item2.sort));
                        }
                    });
                }
            } catch (JSONException e) {

            }

            try {
                JSONObject tmpbtn = content.getJSONObject("imgbtn");
                if (tmpbtn != null) {
                    imgButton = new MenuItem();
                    imgButton.packageName = tmpbtn.getString("packageName");
                    imgButton.className = tmpbtn.getString("className");
                    imgButton.iconUrl = tmpbtn.getString("icon");
                }
            } catch (JSONException e) {
                // A missing field in "imgbtn" drops the button entirely rather than keeping a
                // partial one.
                imgButton = null;
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so reloads from register, the update callback and the activity do not
     * interleave their clear-and-fill of the shared list.
     */
    public static synchronized void load() {
        if (CloudConfig.getInstance(AppContext.context).getString("MENUEXTEND", "0")
                .equals("1")) {
            // 再解析所有的mainmenu图标
            String fileName = AppSettings.getLocale(AppContext.context).toString() + "_menu.json";
            String strJson = readFile(cacheJsonDir + fileName);
            parseJson(strJson);
            downloadIcons();
        }
    }

    /**
     * Calls back synchronously with the live list and button; when the feature is off the callback
     * is not invoked at all.
     */
    public static void dispatch(MenuCallback callback) {
        if (CloudConfig.getInstance(AppContext.context).getString("MENUEXTEND", "0")
                .equals("1")) {
            callback.onMenuLoaded(menuItems, imgButton);
        }
    }

    static final class IconDownloadTask {
        final MenuItem item;

        public IconDownloadTask(MenuItem item) {
            this.item = item;
        }
    }

    /**
     * imgButton is appended for the duration of the loop so its icon goes through the same path,
     * and is removed again at the end.
     */
    public static void downloadIcons() {
        if (imgButton != null) {
            menuItems.add(imgButton);
        }
        for (MenuItem item : menuItems) {
            if (item.iconPath.isEmpty()) {
                // Cache files are named by the decimal hashCode of the icon URL, so a later run
                // finds an icon by recomputing the same hash.
                String path = cacheIconDir + item.iconUrl.hashCode();
                if ((new File(path)).exists()) {
                    item.iconPath = path;
                } else {
                    final IconDownloadTask task = new IconDownloadTask(item);
                    final UpDownloadControl control = new UpDownloadControl();
                    control.setOverwrite(true);
                    control.setNetType(4094);
                    control.setTryCount(1);
                    control.setTaskType(1);
                    IUpDownloadSvc upDwonloadSvc = SvcFramework.getInstance().getUpDownloadService();
                    // The download lands in the files directory under the same hash name;
                    // onSuccess then copies it into the icon cache.
                    String downloadPath = AppContext.context.getFilesDir().getAbsolutePath() + "/"
                            + task.item.iconUrl.hashCode();
                    upDwonloadSvc.upDownLoad(task.item.iconUrl, downloadPath, control, new IUpDownloadCallBack() {

                        @Override
                        public final void onProgress(UpDownloadTaskInfo taskInfo) {
                        }

                        @Override
                        public final void onSuccess(UpDownloadTaskInfo taskInfo) {
                            // iconPath points to the downloaded file, while the copy in the cache
                            // directory is what the exists check finds on later runs.
                            String path = taskInfo.getPath();
                            synchronized (task.item.packageName) {
                                FileUtils.copyFile(path, cacheIconDir + task.item.iconUrl.hashCode());
                                task.item.iconPath = path;
                            }
                        }

                        @Override
                        public final void onStart(UpDownloadTaskInfo taskInfo) {
                        }

                        // A failed download leaves iconPath empty, so the next load or
                        // connectivity broadcast tries again.
                        @Override
                        public final void onFailure(UpDownloadTaskInfo taskInfo) {
                        }

                        @Override
                        public final void onCancel(UpDownloadTaskInfo taskInfo) {
                        }
                    });
                }

            }
        }
        if (imgButton != null) {
            menuItems.remove(imgButton);
        }
    }

    /**
     * Draws an opaque rounded rectangle, then SRC_IN keeps source pixels only where that shape has
     * alpha, so corners are clipped to radius and the fill colour itself never shows. The input
     * bitmap is recycled, so callers must not use it afterwards.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, float radius) {
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cavas = new Canvas(outputBitmap);

        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        cavas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        cavas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        cavas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return outputBitmap;
    }

    /**
     * index refers to the sorted menuItems order; the report body is JSON such as
     * {"id":"-1","name":"<package>"} built from menuId and the package name.
     */
    public static void launchMenuItem(int index, Context context) {
        MenuItem item = menuItems.get(index);
        String datareportContent = String.format("{\"id\":\"%s\",\"name\":\"%s\"}", menuId, item.packageName);
        DataReporter.instance().record(1001, 10010500, datareportContent);

        launchApp(item.packageName, item.className, context);
    }

    /**
     * Requires imgButton to be non-null, which holds only after a parse found a complete "imgbtn"
     * object.
     */
    public static void launchImgButton(Context context) {
        String datareportContent = String.format("{\"id\":\"%s\",\"name\":\"%s\"}", menuId, imgButton.packageName);
        DataReporter.instance().record(1001, 10010500, datareportContent);

        launchApp(imgButton.packageName, imgButton.className, context);
    }

    /**
     * Reads the whole file in one read sized by available(); any error, such as a missing file, is
     * logged and yields an empty string.
     */
    private static String readFile(String path) {
        String content = "";
        try {
            InputStream inputSrteam = new FileInputStream(path);
            byte[] buffer = new byte[inputSrteam.available()];
            inputSrteam.read(buffer);
            inputSrteam.close();
            content = CharsetUtils.decode(buffer, buffer.length, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an uninstalled package, which diverts to the
     * market page and records the install attempt with the current time.
     */
    private static void launchApp(String packageName, String className, Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // 判断应用是否安装
            packageManager.getPackageInfo(packageName, 0);
            // An empty className means "use the package's first ACTION_MAIN activity".
            if (className.isEmpty()) {
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.setPackage(packageName);
                List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(resolveIntent, 0);
                // An empty list means the package has no launchable activity, so nothing is
                // launched.
                ResolveInfo resolveInfo = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();
                if (resolveInfo != null) {
                    className = resolveInfo.activityInfo.name;
                } else {
                    return;
                }
            } else {
                // A given className is relative to the package, e.g. package "a.b" and class
                // "Main" give "a.b.Main".
                className = packageName + "." + className;
            }

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, className));
            context.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            // 跳转应用市场页面
            AppUtils.openInMarket(packageName, context);
            InstallDataReportReceiver.recordInstall(packageName, System.currentTimeMillis());
        }
    }
}
