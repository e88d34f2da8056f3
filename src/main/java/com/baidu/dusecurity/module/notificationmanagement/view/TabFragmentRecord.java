/*
 * The fragment reads its rows from the shared NotificationCenter: groupIndexes gives the list
 * positions and notifications gives the contents. A full redraw always sorts the center first
 * (dataHolder.refresher) and then notifies the adapter. A swipe removes one row through removeRow,
 * which also keeps the bar notification in step. Clear all empties the center and then plays a
 * slide-out and slide-in animation that redraws the list while it is off screen. The broadcast
 * receiver and the main-thread handler let other components ask for a redraw.
 */
package com.baidu.dusecurity.module.notificationmanagement.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.notificationmanagement.center.NotificationCenter;
import com.baidu.dusecurity.module.notificationmanagement.center.NotificationContent;
import com.baidu.dusecurity.module.notificationmanagement.notifier.NotificationBarNotifier;
import com.baidu.dusecurity.module.notificationmanagement.prefs.AppPackageUtils;
import com.baidu.dusecurity.module.notificationmanagement.prefs.PreferenceUtils;
import com.baidu.dusecurity.module.notificationmanagement.view.helper.DismissListener;
import com.baidu.dusecurity.module.notificationmanagement.view.helper.DragLayout;
import com.baidu.dusecurity.module.notificationmanagement.view.helper.SwipeAnimationListener;
import com.baidu.dusecurity.module.notificationmanagement.view.helper.SwipeDismissAnimator;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Record tab: the notifications NotificationMonitorService intercepted, newest first, under one
 * header per day (NotificationCenter.groupIndexes). A row swiped past its delete view is removed, a
 * tap sends the notification's own content intent, and "clear all" empties the record.
 */
public final class TabFragmentRecord extends Fragment {
    /**
     * Set in onAttach; used for preferences, broadcasts, icons and the receiver registration.
     */
    Context context;
    /**
     * Shared with other components, which is why a redraw re-reads it instead of caching rows.
     */
    NotificationCenter notificationCenter = NotificationCenter.getInstance();
    NotificationRecycleView recyclerView;
    DataHolder dataHolder = new DataHolder();
    Listener listener = new NoOpListener(this);
    private RecordAdapter adapter;
    private View rootView;
    private View emptyView;
    private View clearAllButton;

    /**
     * Messages from NotificationManagementActivity: 1 changes the page background, 2 refreshes the
     * list after the listener recorded new notifications.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            // The handler runs on the main looper, so it may touch views directly.
            if (msg.what == 1) {
                // Flips the stored flag on every message 1, so the background toggles between dark
                // and light.
                PreferenceUtils.saveBoolean(context, "record_background_dark", !PreferenceUtils.getBoolean(context, "record_background_dark"));
                applyBackground();
            } else if (msg.what == 2) {
                // Sorts before notifying the adapter, because positions are read from the center
                // when rows bind.
                dataHolder.refresher.refresh();
                refreshList();
            }
        }
    };

    private final BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context c, Intent intent) {
            DebugLog.debug();
            // Redraws without sorting again, using the center's current order.
            refreshList();
        }
    };

    interface Listener {
    }

    /**
     * Adds no members of its own; it only keeps the fragment reference.
     */
    static final class NoOpListener implements Listener {
        final TabFragmentRecord record;

        NoOpListener(TabFragmentRecord record) {
            this.record = record;
        }
    }

    interface Refresher {
        void refresh();
    }

    /**
     * Runs before every full redraw here: in onCreateView, on handler message 2 and after the
     * clear-all slide-out.
     */
    final class DataHolder {
        Refresher refresher = new Refresher() {
            @Override
            public final void refresh() {
                notificationCenter.sortNotifications();
            }
        };
    }

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_notify_data_set_changed");
        filter.addAction("action_update_view_in_the_case_of_notificationList_is_Empty");
        // Paired with the unregister call in onDestroy.
        context.registerReceiver(recordReceiver, filter);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notification_fragment_record, container, false);
        recyclerView = (NotificationRecycleView) rootView.findViewById(R.id.notification_recyclerView_record);
        emptyView = rootView.findViewById(R.id.notification_record_empty);
        clearAllButton = rootView.findViewById(R.id.notification_record_clear_all);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecordAdapter();
        // The adapter is set before the item animator and before the first refreshList, which
        // returns early while adapter is null.
        recyclerView.setAdapter(adapter);
        // rows leave to the left; touches wait until the swipe is over
        recyclerView.setItemAnimator(new SwipeDismissAnimator(new DecelerateInterpolator(), new SwipeAnimationListener() {
            @Override
            public final void onSwipeStarted() {
                // Switched on for the whole swipe and off again in onSwipeFinished.
                recyclerView.setbInterferEvent(true);
            }

            @Override
            public final void onSwipeFinished() {
                recyclerView.setbInterferEvent(false);
            }
        }));
        clearAllButton.setOnClickListener(new ClearAllClickListener(this));
        // Sorts before the first redraw so the list starts in the center's order.
        dataHolder.refresher.refresh();
        refreshList();
        // Called after rootView is inflated, because applyBackground does nothing while it is
        // null.
        applyBackground();
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // context is null if the fragment was never attached, and then nothing was registered.
        if (context != null) {
            context.unregisterReceiver(recordReceiver);
        }
    }

    private void applyBackground() {
        // Before the view exists, a message 1 still saves the flag, and onCreateView applies it
        // later.
        if (rootView != null) {
            rootView.setBackgroundResource(PreferenceUtils.getBoolean(context, "record_background_dark") ? R.color.modsB_text : R.color.common_white);
        }
    }

    final void refreshList() {
        // Returns early before onCreateView, so broadcasts or messages that arrive early change
        // nothing.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateEmptyView() {
        boolean empty = notificationCenter.notifications.isEmpty();
        // Exactly one of the empty view and the clear-all button is visible at a time.
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        clearAllButton.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    static final class ClearAllClickListener implements View.OnClickListener {
        final TabFragmentRecord record;

        ClearAllClickListener(TabFragmentRecord record) {
            this.record = record;
        }

        @Override
        public final void onClick(View v) {
            // The count is reported before the clear; afterwards it would always be 0.
            DataReporter.instance().record(1010, 10100901, 1);
            DataReporter.instance().record(1010, 10101101, record.notificationCenter.notifications.size());
            NotificationCenter center = record.notificationCenter;
            center.notifications.clear();
            center.notifications = new ArrayList<>();
            center.groupIndexes.clear();
            center.groupIndexes = new ArrayList<>();
            // Tells the notification side to cancel this app's posted notification.
            NotificationCenter.sendActionBroadcast(record.context, "action_cancel_dus_notification_RT2NM");
            record.animateClearAll(v);
        }
    }

    // The clear-all click (ClearAllClickListener) ends here.
    // Slides the list out to the right; ClearAllAnimationListener refreshes it and slides it back.
    private void animateClearAll(View v) {
        // Slides by the list's full width so it leaves the screen. Example: width 1080 animates
        // TranslationX from 0 to 1080 over 300 ms.
        float translation = recyclerView.getWidth();
        ObjectAnimator animator = ObjectAnimator.ofFloat(recyclerView, "TranslationX", new float[]{0.0F, translation});
        animator.setDuration(300L);
        animator.addListener(new ClearAllAnimationListener(this, v, translation));
        animator.start();
    }

    static final class ClearAllAnimationListener extends AnimatorListenerAdapter {
        final TabFragmentRecord record;
        final View view;
        final float translation;

        ClearAllAnimationListener(TabFragmentRecord record, View view, float translation) {
            this.record = record;
            this.view = view;
            this.translation = translation;
        }

        @Override
        public final void onAnimationStart(Animator animation) {
            // While the animation runs, the button ignores clicks and the list holds back touch
            // events.
            view.setClickable(false);
            record.recyclerView.setbInterferEvent(true);
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            view.setClickable(true);
            record.recyclerView.setbInterferEvent(false);
            // The list is sorted and redrawn while still off screen, so it comes back showing the
            // empty state.
            record.dataHolder.refresher.refresh();
            record.refreshList();
            AnimatorSet set = new AnimatorSet();
            // Slides back from the stored width to 0 over 100 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(record.recyclerView, "TranslationX", new float[]{translation, 0.0F});
            set.setDuration(100L);
            set.playTogether(animator);
            set.start();
        }
    }

    // Removes the row at a list position; the day header goes with its last row.
    final void removeRow(int position) {
        // getAdapterPosition gives -1 for an unbound row, and this check drops that as well as any
        // stale position.
        if (position < 0 || position >= notificationCenter.groupIndexes.size()) {
            return;
        }
        int rows = notificationCenter.groupIndexes.size();
        notificationCenter.removeNotificationFromGroup(position);
        // A size drop of 2 means the center removed the header with the row. The header sits just
        // above, so the range starts at position - 1. Example: entries [header, row, header, row]
        // and removing position 3 leaves two entries, so notifyItemRangeRemoved(2, 2) is called.
        if (rows - notificationCenter.groupIndexes.size() == 2) {
            // the day's last row: its header goes too
            adapter.notifyItemRangeRemoved(position - 1, 2);
        } else {
            adapter.notifyItemRemoved(position);
        }
        updateEmptyView();
        // With nothing left the posted notification is cancelled; otherwise
        // NotificationBarNotifier.showNotification is called again.
        if (notificationCenter.notifications.isEmpty()) {
            NotificationCenter.sendActionBroadcast(context, "action_cancel_dus_notification_RT2NM");
        } else {
            NotificationBarNotifier.showNotification(context);
        }
    }

    final class RecordAdapter extends RecyclerView.Adapter {
        /**
         * Each adapter has its own formatters, and they are used only while binding.
         */
        private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        @Override
        public final int getItemViewType(int position) {
            // groupIndexes holds 0 for a day header and the number of headers above for a row
            return ((Integer) notificationCenter.groupIndexes.get(position)).intValue() == 0 ? 0 : 1;
        }

        @Override
        public final int getItemCount() {
            return notificationCenter.groupIndexes.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 0) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.notification_record_group_item, parent, false)) {
                };
            }
            final DragLayout row = (DragLayout) inflater.inflate(R.layout.notification_record_item, parent, false);
            // The DragLayout's views are wired before any listener is attached.
            row.notificationView = row.findViewById(R.id.notification_record_content);
            row.backgroundView = row.findViewById(R.id.notification_back_view_delete);
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
            };
            row.setDragLayoutHolder(new DismissListener() {
                @Override
                public final void onDismissRequested() {
                    // The position is read when the dismiss happens, not at creation, because
                    // earlier removals shift rows.
                    removeRow(holder.getAdapterPosition());
                }
            });
            ((RemoteViewLayout) row.notificationView).setOnRemoteViewLayoutOnClickListener(new OnRemoteViewClickListener() {
                @Override
                public final void onRemoteViewClick() {
                    int position = holder.getAdapterPosition();
                    // -1 means the holder is not bound to a position right now, so the tap is
                    // ignored.
                    if (position < 0) {
                        return;
                    }
                    PendingIntent intent = notificationCenter.getNotification(position).contentIntent;
                    if (intent != null) {
                        try {
                            // The notification's own intent is sent. A cancelled intent is only
                            // logged, and a null intent does nothing.
                            intent.send();
                        } catch (PendingIntent.CanceledException e) {
                            DebugLog.error();
                        }
                    }
                }
            });
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                // A header has no content of its own, so its day comes from the row below it;
                // every header must be followed by at least one row.
                NotificationContent first = notificationCenter.getNotification(position + 1);
                ((TextView) holder.itemView.findViewById(R.id.notification_record_group_title)).setText(dayFormat.format(first.timeMillis));
                return;
            }
            NotificationContent content = notificationCenter.getNotification(position);
            View row = holder.itemView;
            ((DragLayout) row).notificationView.setTranslationX(0);
            ((DragLayout) row).notificationView.setAlpha(1.0F);
            ((ImageView) row.findViewById(R.id.notification_record_icon)).setImageDrawable(AppPackageUtils.getAppIcon(context, content.packageName));
            ((TextView) row.findViewById(R.id.notification_record_title)).setText(content.contentTitle);
            ((TextView) row.findViewById(R.id.notification_record_text)).setText(content.contentText);
            ((TextView) row.findViewById(R.id.notification_record_time)).setText(timeFormat.format(content.timeMillis));
        }
    }
}
