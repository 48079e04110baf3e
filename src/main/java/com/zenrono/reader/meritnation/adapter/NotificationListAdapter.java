/*
 * Shows notifications in a list, each title rendered from HTML. A null or empty list still gives
 * one row, reading "Loading.." with a spinner while NotificationUtil.taskRunning is set and "No
 * new notifications." otherwise. Rows hide the right arrow when there is no asset to open (asset
 * id -1), and the last row hides its separator. The row most recently built for position 0 is kept
 * so that a "NOTIFICATION_TASK_STARTED" broadcast can switch the empty-list placeholder to the
 * loading state without rebuilding the list.
 */
package com.zenrono.reader.meritnation.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalronix.android.mathstricks.R;
import com.zenrono.reader.meritnation.view.BankPowerNotification;
import com.zenrono.reader.utils.NotificationUtil;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter {
    private Context context;
    private List<BankPowerNotification> notifications;
    /**
     * Most recently inflated row for position 0; the broadcast receiver changes it in place.
     */
    private View firstView;

    public NotificationListAdapter(Context context, List<BankPowerNotification> bankPowerNotifications) {
        this.context = context;
        this.notifications = bankPowerNotifications;

    }

    @Override
    public int getCount() {
        // An empty or null list still reports one row, so the placeholder message has a place to
        // appear.
        return notifications != null && notifications.size() != 0 ? notifications.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View view = View.inflate(context, R.layout.notification_list_item, null);
        TextView notificationWebView = (TextView) view
                .findViewById(R.id.notificationWebView);
        if (position == 0) {
            firstView = view;
        }
        if (notifications == null || notifications.size() == 0) {
            // The empty-state text depends on whether the notification fetch is running at the
            // moment the row is built.
            if (NotificationUtil.taskRunning) {
                notificationWebView.setText("Loading..");
                view.findViewById(R.id.loadingNotification).setVisibility(View.VISIBLE);
            } else {
                notificationWebView.setText("No new notifications.");
            }
            view.findViewById(R.id.notificationRightArrow).setVisibility(View.GONE);
            View notificationSeperator = view
                    .findViewById(R.id.notificationSeperator);
            notificationSeperator.setVisibility(View.GONE);
        } else {
            BankPowerNotification notification = notifications.get(position);
            notificationWebView.setText(Html.fromHtml(notification
                    .getTitle()));
            // An asset id of -1 marks a notification with nothing to open, so its arrow is hidden.
            if (notification.getAssetId() == -1) {
                View arrow = view.findViewById(R.id.notificationRightArrow);
                arrow.setVisibility(View.GONE);
            }
            // Hides the separator under the last item only; for a list of 3, position 2 has none.
            if ((position + 1) == notifications.size()) {
                View notificationSeperator = view
                        .findViewById(R.id.notificationSeperator);
                notificationSeperator.setVisibility(View.GONE);
            }
        }
        return view;
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOTIFICATION_TASK_STARTED");
        // Only the placeholder row is updated, and only while the list is still empty; a filled
        // list ignores the broadcast.
        BroadcastReceiver taskUpdatedBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (firstView != null) {
                    if (notifications == null || notifications.size() == 0) {
                        ((TextView) firstView.findViewById(R.id.notificationWebView)).setText("Loading..");
                        firstView.findViewById(R.id.loadingNotification).setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        context.registerReceiver(taskUpdatedBroadcast, intentFilter);
    }
}
