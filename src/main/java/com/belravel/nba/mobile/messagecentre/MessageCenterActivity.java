/*
 * Lists the cached push messages together with the beacon messages Gimbal holds, in one sorted
 * list. Beacon messages are converted into Message objects, so one adapter and one ordering cover
 * both kinds. Tapping a row marks the message read through MessageCache, sends its payload's
 * "action" link to YCUrlResolver, and rebinds the row so its unread icon updates.
 */
package com.belravel.nba.mobile.messagecentre;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.gimbalv2integration.GimbalV2Integration;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.databinding.ItemMessageBinding;
import com.belravel.nfl.giants.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * The messages the app has received, pushes and beacon messages, newest first. A tap marks one as
 * read and opens its link.
 */
public class MessageCenterActivity extends YinzMenuActivity {

    private List<Message> messages;

    @Override
    protected void populateViews() {
        setContentView(R.layout.message_center_activity);
        messages = MessageCache.retrieveMessageList(this);
        // Beside the pushes, the messages Gimbal kept from beacons, received when Gimbal got them.
        for (com.belravel.common.integration.proximityintegrations.Message beacon : GimbalV2Integration.getMessages(this)) {
            // The beacon's description becomes the alert and its title the title, with its url
            // passed along.
            Message message = Message.compatMessageFrom(beacon.description, null, beacon.url, null, null, beacon.title, 0);
            // The beacon's date, in epoch milliseconds, becomes the receive time used for sorting
            // and for the relative time on the row.
            message.setReceiveTime(beacon.getDate().getTime());
            messages.add(message);
        }
        // Sorting after the merge uses Message's own ordering, so pushes and beacon messages
        // interleave.
        Collections.sort(messages);
        RecyclerView list = findViewById(R.id.message_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<MessageHolder>() {
            @NonNull
            @Override
            public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new MessageHolder(ItemMessageBinding.inflate(getLayoutInflater(), parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
                Message message = messages.get(position);
                holder.binding.alert.setText(message.getTitle());
                holder.binding.description.setText(message.getAlert());
                holder.binding.time.setText(DateUtils.getRelativeTimeSpanString(message.getReceiveTime()));
                // INVISIBLE keeps the icon's space, so read and unread rows stay aligned.
                holder.binding.iconAlert.setVisibility(message.isSeen() ? View.INVISIBLE : View.VISIBLE);
                holder.binding.getRoot().setOnClickListener(v -> {
                    open(message);
                    // The holder's current position is read at click time, because the position
                    // captured at bind time can be stale.
                    notifyItemChanged(holder.getBindingAdapterPosition());
                });
            }

            @Override
            public int getItemCount() {
                return messages.size();
            }
        });
    }

    private void open(Message message) {
        // The message is marked read first, so it counts as read even when its payload can't be
        // parsed.
        MessageCache.markAsRead(this, message);
        try {
            // optString returns an empty string for a missing key, so a payload without "action"
            // opens nothing.
            String action = new JSONObject(message.getPayload()).optString("action");
            if (!action.isEmpty()) {
                YCUrlResolver.get().resolveUrl(new YCUrl(action), this);
            }
        } catch (JSONException e) {
            DLog.e("Unreadable message payload", e);
        }
    }

    /**
     * Keeps the row's view binding, so binding a row reaches its views without lookups.
     */
    private static class MessageHolder extends RecyclerView.ViewHolder {

        final ItemMessageBinding binding;

        MessageHolder(ItemMessageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
