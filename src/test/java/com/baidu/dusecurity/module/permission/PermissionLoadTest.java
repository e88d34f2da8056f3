/*
 * Checks that AppPermissionManager, once AppStart.start() has run, sorts installed apps into
 * permission groups and keeps each app's list of groups, and that a removal drops the app from its
 * groups. Loading runs off the test thread, so the test sleeps in 25 ms steps and idles the main
 * looper, for up to 200 rounds or 5 s. install, waitFor and group are static and package-visible,
 * so PermissionScreensTest reuses install and waitFor.
 */
package com.baidu.dusecurity.module.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.baidu.dusecurity.module.permission.manager.AppPermissionManager;
import com.baidu.dusecurity.AppStart;
import com.baidu.dusecurity.module.permission.manager.PermissionHelperProvider;
import com.baidu.dusecurity.module.permission.model.PermissionGroup;
import com.baidu.dusecurity.module.permission.model.PermissionGroupKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The manager the application starts loads which installed apps hold each permission group. */
@RunWith(RobolectricTestRunner.class)
public class PermissionLoadTest {

    /**
     * Installs a labelled package with every requested permission marked granted. The flags array
     * always has the same length as the permissions array, and both are empty when no permissions
     * are given.
     */
    static void install(Context context, String pkg, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            info.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        }
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Polls for up to 200 × 25 ms, or 5 s, until the key appears in events, idling the main looper
     * so listener callbacks can run. On timeout it returns quietly and leaves the failure to the
     * caller's assertions.
     */
    static void waitFor(AppPermissionManager manager, List<String> events, String key) throws Exception {
        for (int i = 0; i < 200 && !events.contains(key); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Searches manager.permissionGroups in order for the given name. It returns null when none
     * matches, so a chained groupItems access throws NullPointerException.
     */
    static PermissionGroup group(AppPermissionManager manager, String name) {
        for (Object g : manager.permissionGroups) {
            if (((PermissionGroup) g).name.equals(name)) {
                return (PermissionGroup) g;
            }
        }
        return null;
    }

    @Test
    public void loadsGroupsAndAppsAndFollowsRemoval() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Camera is requested by both Camera app and Maps, so the camera group should hold two
        // packages.
        install(context, "com.example.camera", "Camera app", "android.permission.CAMERA");
        install(context, "com.example.chat", "Chat", "android.permission.READ_CONTACTS", "android.permission.SEND_SMS");
        install(context, "com.example.maps", "Maps", "android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA");

        // the start loads the permission groups and the app list
        AppStart.start();
        AppPermissionManager manager = PermissionHelperProvider.getInstance(context);
        final List<String> events = new ArrayList<String>();
        // The listener is added only after start, so events from the first load may be missed.
        // That is why the loop below polls the loaded flags rather than events.
        manager.addListener(new AppPermissionManager.PermissionListener() {
            @Override
            public void onPermissionDataChanged(String key, Object data, String packageName) {
                events.add(key);
            }
        });
        for (int i = 0; i < 200 && !(manager.permissionGroupsLoaded && manager.appListLoaded); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Repeats the loop's condition, because the loop ends without failing when it runs out of
        // rounds.
        assertTrue(manager.permissionGroupsLoaded && manager.appListLoaded);
        assertTrue(group(manager, "camera").groupItems.contains("com.example.camera"));
        assertTrue(group(manager, "camera").groupItems.contains("com.example.maps"));
        assertTrue(group(manager, "contacts").groupItems.contains("com.example.chat"));
        assertFalse(group(manager, "location").groupItems.contains("com.example.chat"));
        ArrayList chat = (ArrayList) manager.appPermissionsMap.get("com.example.chat");
        // The string form of Chat's list fixes both its groups and their order: contacts, then
        // sms.
        assertEquals("[contacts, sms]", chat.toString());

        // Cleared so that only events caused by the removal are counted.
        events.clear();
        shadowOf(context.getPackageManager()).removePackage("com.example.maps");
        // onAction is called directly with a package: URI, which stands in for the broadcast the
        // manager would receive.
        manager.onAction("android.intent.action.PACKAGE_REMOVED", new android.content.Intent("android.intent.action.PACKAGE_REMOVED", android.net.Uri.parse("package:com.example.maps")));
        waitFor(manager, events, PermissionGroupKeys.TYPE_LIST_CHANGE);
        assertFalse(group(manager, "camera").groupItems.contains("com.example.maps"));
        // The removal action string itself also arrives as an event key, next to TYPE_LIST_CHANGE.
        assertTrue(events.contains("android.intent.action.PACKAGE_REMOVED"));
    }
}
