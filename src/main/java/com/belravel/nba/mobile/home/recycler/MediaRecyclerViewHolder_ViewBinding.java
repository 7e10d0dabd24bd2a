/*
 * Connects a MediaRecyclerViewHolder to its card layout. The constructor finds each view by id in
 * the source view and stores it in the holder's fields, allowing missing views. It also routes
 * share button clicks to onClickShareButton. unbind() reverses this by clearing those fields and
 * detaching the share click listener, and it may run only once.
 */
package com.belravel.nba.mobile.home.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nfl.giants.R;

public class MediaRecyclerViewHolder_ViewBinding implements Unbinder {
  private MediaRecyclerViewHolder target;

  /**
   * Kept so unbind() can remove the click listener it attached.
   */
  private View shareButtonView;

  public MediaRecyclerViewHolder_ViewBinding(final MediaRecyclerViewHolder target, View source) {
    this.target = target;

    target.titleTextView = Utils.findOptionalViewAsType(source, R.id.media_card_title, "field 'titleTextView'", TextView.class);
    target.dateTextView = Utils.findOptionalViewAsType(source, R.id.media_card_date, "field 'dateTextView'", TextView.class);
    target.readOverlay = source.findViewById(R.id.media_card_read_overlay);
    target.liveActiveView = source.findViewById(R.id.media_card_live_active);
    target.liveView = source.findViewById(R.id.media_card_live);
    target.imageView = Utils.findOptionalViewAsType(source, R.id.media_card_image, "field 'imageView'", ImageView.class);
    View view;
    view = source.findViewById(R.id.card_view_media_share_button);
    target.shareButton = Utils.castView(view, R.id.card_view_media_share_button, "field 'shareButton'", ImageView.class);
    // The listener is attached only when the layout contains the share button.
    if (view != null) {
      shareButtonView = view;
      // The debouncing listener ignores clicks that arrive while an earlier click is still being
      // handled.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClickShareButton(clickedView);
        }
      });
    }
    target.voteButton = Utils.findOptionalViewAsType(source, R.id.card_view_media_vote_button, "field 'voteButton'", ImageView.class);
    target.typeOverlay = Utils.findOptionalViewAsType(source, R.id.media_card_type_overlay, "field 'typeOverlay'", ImageView.class);
  }

  @Override
  public void unbind() {
    MediaRecyclerViewHolder target = this.target;
    // A second unbind() fails here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.dateTextView = null;
    target.readOverlay = null;
    target.liveActiveView = null;
    target.liveView = null;
    target.imageView = null;
    target.shareButton = null;
    target.voteButton = null;
    target.typeOverlay = null;

    if (shareButtonView != null) {
      shareButtonView.setOnClickListener(null);
      shareButtonView = null;
    }
  }
}
