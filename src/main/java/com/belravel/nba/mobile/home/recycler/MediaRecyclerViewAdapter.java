/*
 * The adapter keeps its own copy of the media items and inflates a cropped or uncropped card
 * layout, chosen by a static flag. Each bind hands the holder both vote listeners, a share action
 * for that position's item, and the item itself.
 */
package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobile.media.voting.VotingInterfaces;
import com.belravel.nba.mobileapp.databinding.CardViewMediaBinding;
import com.belravel.nba.mobileapp.databinding.CardViewMediaNoCropBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of media cards. A card's share button shares the item's link; its vote button reports to
 * the voting screen, if there is one.
 */
public class MediaRecyclerViewAdapter extends RecyclerView.Adapter<MediaRecyclerViewHolder> {

    /**
     * Cards crop their image to a fixed height; without cropping, an image keeps its proportions.
     */
    public static boolean USE_CROPPED_MEDIA_IMAGES = true;

    /**
     * setItems copies the caller's list here, so a caller that later clears or refills its own
     * list, as MediaActivity.loadWithNode does, leaves the adapter unchanged until setItems is
     * called again.
     */
    private final List<MediaItem> items = new ArrayList<>();
    private VotingInterfaces.VotingButtonAdapterListener voteButtonTappedListener;
    /**
     * Either listener stays null when the screen sets none, and null is then what each holder
     * receives.
     */
    private VotingInterfaces.VotingButtonAdapterListener voteButtonSetListener;

    public void setItems(List<MediaItem> items) {
        this.items.clear();
        this.items.addAll(items);
        // The whole list is replaced, so every visible card is rebound.
        notifyDataSetChanged();
    }

    public void setOnVoteButtonTappedListener(VotingInterfaces.VotingButtonActivityListener listener) {
        voteButtonTappedListener = listener;
    }

    public void setOnVoteButtonSetListener(VotingInterfaces.VotingButtonActivityListener listener) {
        voteButtonSetListener = listener;
    }

    @NonNull
    @Override
    public MediaRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The flag is read only when a holder is created, so changing it later affects only newly
        // inflated cards.
        View card = USE_CROPPED_MEDIA_IMAGES ? CardViewMediaBinding.inflate(inflater, parent, false).getRoot()
                : CardViewMediaNoCropBinding.inflate(inflater, parent, false).getRoot();
        return new MediaRecyclerViewHolder(card);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaRecyclerViewHolder holder, int position) {
        MediaItem item = items.get(position);
        // Holders are reused across positions, so the listeners and the share action are set again
        // on each bind; the lambda captures this position's item.
        holder.setOnVoteButtonTappedListener(voteButtonTappedListener);
        holder.setOnVoteButtonSetListener(voteButtonSetListener);
        holder.addOnShareClickListener(v -> share(v.getContext(), item));
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static void share(Context context, MediaItem item) {
        // The subject is the title and the text is the title, a space and the social link; for
        // example, a title T and link L give "T L". The title also heads the chooser.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, item.title)
                .putExtra(Intent.EXTRA_TEXT, item.title + " " + item.getSocial().url);
        context.startActivity(Intent.createChooser(send, item.title));
    }
}
