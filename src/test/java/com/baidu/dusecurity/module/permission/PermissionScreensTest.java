/*
 * Walks the permission screens over three installed apps. It covers the main page's type list with
 * app counts, its by-app list sorted by label, one type's detail reached by clicking its row, and
 * one app's detail built from the manager's per-app list. A removal must then shrink the type
 * detail that is already open. Data is loaded with reloadAll and waitFor before any activity is
 * built, so every screen reads a filled manager.
 */
package com.baidu.dusecurity.module.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.permission.manager.AppPermissionManager;
import com.baidu.dusecurity.module.permission.manager.PermissionHelperProvider;
import com.baidu.dusecurity.module.permission.model.PermissionGroupKeys;
import com.baidu.dusecurity.module.permission.view.PermissionAppDetailActivity;
import com.baidu.dusecurity.module.permission.view.PermissionMainPageActivity;
import com.baidu.dusecurity.module.permission.view.PermissionTypeDetailActivity;
import com.baidu.xsecurity.common.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Main page by type and by app, a group's apps, an app's groups, and an uninstall while open. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {

    /**
     * Builds every row from the adapter with a null convertView, so rows that are off-screen count
     * too. Rows without the text view are skipped and the text is trimmed, so an index into the
     * result can differ from the adapter position.
     */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null && row.findViewById(textId) != null) {
                texts.add(((TextView) row.findViewById(textId)).getText().toString().trim());
            }
        }
        return texts;
    }

    @Test
    public void screensListGroupsAndAppsAndFollowRemoval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        app.getSharedPreferences("Settings", 0).edit().putInt("language", 0).commit(); // language chosen on an earlier run
        PermissionLoadTest.install(app, "com.example.zoo", "Zoo", "android.permission.CAMERA");
        PermissionLoadTest.install(app, "com.example.chat", "Chat", "android.permission.READ_CONTACTS", "android.permission.CAMERA");
        // Zoo and Chat both request CAMERA, which gives the camera group two apps.
        PermissionLoadTest.install(app, "com.example.maps", "Maps", "android.permission.ACCESS_FINE_LOCATION");
        AppPermissionManager manager = PermissionHelperProvider.getInstance(app);
        final List<String> events = new ArrayList<String>();
        // The listener is added before reloadAll so that both change events are caught.
        manager.addListener(new AppPermissionManager.PermissionListener() {
            @Override
            public void onPermissionDataChanged(String key, Object data, String packageName) {
                events.add(key);
            }
        });
        manager.reloadAll();
        PermissionLoadTest.waitFor(manager, events, PermissionGroupKeys.TYPE_LIST_CHANGE);
        PermissionLoadTest.waitFor(manager, events, PermissionGroupKeys.APP_LIST_CHANGE);

        PermissionMainPageActivity main = Robolectric.buildActivity(PermissionMainPageActivity.class).setup().get();
        ListView types = (ListView) main.findViewById(R.id.perm_type_display);
        // The camera row is found by its localized name, and the same index selects its count
        // label.
        int camera = rows(types, R.id.perm_name).indexOf(app.getString(R.string.privacy_advisor_permission_camera));
        assertEquals("2 apps", rows(types, R.id.perm_glabel).get(camera));

        main.findViewById(R.id.check_app_layout).performClick();
        List<String> apps = rows((ListView) main.findViewById(R.id.perm_list_display), R.id.perm_name);
        // Labels sort alphabetically: Chat, Maps, Zoo.
        assertTrue(apps.indexOf("Chat") < apps.indexOf("Maps") && apps.indexOf("Maps") < apps.indexOf("Zoo"));

        // The position is one past camera's index in rows, which accounts for a leading row that
        // rows leaves out.
        types.performItemClick(null, camera + 1, 0);
        Intent typeIntent = shadowOf(main).getNextStartedActivity();
        PermissionTypeDetailActivity typeDetail = Robolectric.buildActivity(PermissionTypeDetailActivity.class, typeIntent).setup().get();
        ListView typeApps = (ListView) typeDetail.findViewById(R.id.sticky_list_view);
        assertEquals(2, rows(typeApps, R.id.perm_name).size());

        Intent appIntent = new Intent(app, PermissionAppDetailActivity.class);
        // The "name" and "info" extras carry the package and the manager's group list for Chat;
        // the unchecked cast assumes that list holds strings.
        appIntent.putExtra("name", "com.example.chat").putStringArrayListExtra("info", (ArrayList<String>) manager.appPermissionsMap.get("com.example.chat"));
        PermissionAppDetailActivity appDetail = Robolectric.buildActivity(PermissionAppDetailActivity.class, appIntent).setup().get();
        List<String> groups = rows((ListView) appDetail.findViewById(R.id.sticky_list_view), R.id.perm_name);
        assertTrue(groups.contains(app.getString(R.string.privacy_advisor_permission_contacts)));
        assertTrue(groups.contains(app.getString(R.string.privacy_advisor_permission_camera)));

        shadowOf(app.getPackageManager()).removePackage("com.example.zoo");
        manager.onAction(Intent.ACTION_PACKAGE_REMOVED, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.zoo")));
        // The type detail is not rebuilt, so after the looper idles it must follow the manager's
        // change on its own and drop to one app.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(typeApps, R.id.perm_name).size());
    }
}
