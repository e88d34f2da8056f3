/*
 * Cancels a pending notification once the app it refers to is installed. On an
 * ACTION_PACKAGE_ADDED broadcast it reads the package name from the intent's data URI and searches
 * the shared registry's packageNames for a matching value. The key of that entry is used as the
 * notification id to cancel, and then the entry is removed. The NotificationManager is looked up
 * the first time it is needed and cached in the registry for later broadcasts.
 */
package com.baidu.brain.viewgenerator.notify;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.brain.viewgenerator.util.LogUtil;

import java.net.URI;

public class PackageAddReceiver extends BroadcastReceiver
{
    public PackageAddReceiver()
    {
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();
        if ( Intent.ACTION_PACKAGE_ADDED.equals( action ) )
        {
            try
            {
                String data = intent.getDataString();
                // The data string has the form "package:com.example.app", so the scheme-specific
                // part is "com.example.app".
                URI uri = URI.create( data );
                String packageName = uri.getSchemeSpecificPart();
                if ( context != null )
                {
                    PendingNotifications mRegistry = NotificationRegistryHolder.registry;
                    LogUtil.logInfo( "onremoveNotification packageName = " + packageName );
                    // -1 means no entry matched. The loop stops at the first match, so each
                    // broadcast cancels at most one notification.
                    int index = -1;
                    for ( int i = 0; i < mRegistry.packageNames.size(); i++ )
                    {
                        if ( mRegistry.packageNames.valueAt( i ).equals( packageName ) )
                        {
                            index = i;
                            break;
                        }
                    }
                    if ( index != -1 )
                    {
                        // The service is looked up lazily and stored in the shared registry, so
                        // later broadcasts reuse it.
                        if ( null == mRegistry.notificationManager )
                        {
                            mRegistry.notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
                        }
                        // The SparseArray key is the notification id, which is why it is passed to
                        // cancel.
                        int key = mRegistry.packageNames.keyAt( index );
                        mRegistry.notificationManager.cancel( key );
                        LogUtil.logInfo( "onremoveNotification cancel key= " + key );
                        // The entry is removed only after the cancel, so a later install of the
                        // same package finds nothing to cancel.
                        mRegistry.packageNames.removeAt( index );
                    }
                }

            }
            catch ( Exception e )
            {
                // A null data string or a malformed URI throws before the lookup. The exception is
                // dropped here, so the broadcast has no effect.
                e.toString();
            }

        }

    }
}
