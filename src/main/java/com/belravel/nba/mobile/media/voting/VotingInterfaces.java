package com.belravel.nba.mobile.media.voting;

import android.view.View;

import com.belravel.common.android.model.MediaItem;

/**
 * How a media card's vote button reaches the voting screen.
 */
public class VotingInterfaces {

    /**
     * What a card tells about its vote button: that it was tapped, and that it is ready.
     */
    public interface VotingButtonAdapterListener {
        void onVotingButtonTappedListener(MediaItem mediaItem);

        void onVotingButtonSetListener(View view, MediaItem mediaItem);
    }

    /**
     * The screen that hears every card's vote button, through the list's adapter.
     */
    public interface VotingButtonActivityListener extends VotingButtonAdapterListener {
    }
}
