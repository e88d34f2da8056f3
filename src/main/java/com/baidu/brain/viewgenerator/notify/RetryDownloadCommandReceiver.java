/*
 * Handles a broadcast that carries a "baseActionID" extra. It looks up the KeyedRecord stored
 * under that id in the shared registry's tags and passes it to onRecord on every live
 * CardViewListener held by the ViewGenerator instance. The registry entry is then removed, so each
 * id is dispatched with its record once.
 */
package com.baidu.brain.viewgenerator.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.brain.support.KeyedRecord;
import com.baidu.brain.viewgenerator.CardViewListener;
import com.baidu.brain.viewgenerator.ViewGenerator;
import com.baidu.brain.viewgenerator.util.LogUtil;

import java.lang.ref.WeakReference;

public class RetryDownloadCommandReceiver extends BroadcastReceiver
{
    public RetryDownloadCommandReceiver()
    {
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        if ( intent == null || context == null )
        {
            return;
        }
        String baseActionId = intent.getStringExtra( "baseActionID" );
        // If no entry exists for the id, or the extra is missing, listeners receive null.
        KeyedRecord baseAction = (KeyedRecord) NotificationRegistryHolder.registry.tags.get( baseActionId );
        ViewGenerator viewGenerator = ViewGenerator.getInstance( context );
        // The list's monitor is held for the whole iteration.
        synchronized ( viewGenerator.listeners )
        {
            for ( WeakReference<CardViewListener> listenerWeakReference : viewGenerator.listeners )
            {
                CardViewListener listener = listenerWeakReference.get();
                // Listeners that have been garbage-collected are skipped but stay in the list.
                if ( listener != null )
                {
                    LogUtil.logInfo( "onActionCenter" );
                    listener.onRecord( baseAction );
                }
            }
        }

        // Removal happens after dispatch. A repeated broadcast with the same id finds no entry and
        // dispatches null.
        NotificationRegistryHolder.registry.tags.remove( baseActionId );
    }
}
