/*
 * Checks that BroadcastReceiverManager passes a broadcast to its listeners only when the broadcast
 * matches a filter registered with it. The filter is for PACKAGE_ADDED with the package scheme. A
 * PACKAGE_REMOVED broadcast for the same package must not reach the listener.
 */
package com.baidu.dusecurity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverManagerTest {

    @Test
    public void packageBroadcastReachesListenersThroughTheRegisteredFilter() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> seen = new ArrayList<String>();
        BroadcastReceiverManager manager = BroadcastReceiverManager.getInstance(context);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: uri, and without this scheme the filter would not
        // match them.
        filter.addDataScheme("package");
        manager.registerFilter(filter);
        manager.addListener(new BroadcastReceiverManager.ActionListener() {
            @Override
            public void onAction(String action, Intent intent) {
                // The listener records the action and the package name, which is the uri's
                // scheme-specific part.
                seen.add(action + " " + intent.getData().getSchemeSpecificPart());
            }
        });

        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
        // The filter has no PACKAGE_REMOVED action, so this broadcast must not reach the listener.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app")));
        // Robolectric delivers broadcasts on the main looper, so nothing is seen until it is
        // idled.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();

        // Exactly one entry, the added package, shows the removed broadcast was filtered out.
        assertEquals(1, seen.size());
        assertTrue(seen.contains(Intent.ACTION_PACKAGE_ADDED + " com.example.app"));
    }
}
