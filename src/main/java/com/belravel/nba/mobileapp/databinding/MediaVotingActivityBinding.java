/*
 * Binds the media_voting_activity layout to typed fields. Either inflate builds the view tree from
 * that layout and passes its root to bind, or a caller hands bind a tree it already has. bind
 * looks up thirteen required children by id and wraps them, together with the FrameLayout root, in
 * one immutable object. If any child is absent, binding stops with a NullPointerException that
 * names the first missing id.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belravel.nba.mobileapp.R;

/**
 * The constructor is private, so instances come only from bind, and every field is final, which
 * ties a binding to one view tree for its whole lifetime.
 */
public final class MediaVotingActivityBinding implements ViewBinding {
  /**
   * This is the same object that was passed to bind, cast to FrameLayout, and it is exposed only
   * through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView buttonSubmit;

  @NonNull
  public final TextView counterText;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final FrameLayout headerView;

  @NonNull
  public final TextView instructionText;

  @NonNull
  public final ImageView mediaActivitySponsorLogo;

  @NonNull
  public final FrameLayout mediaFilterBarGroup;

  @NonNull
  public final LinearLayout mediaFilterButtonFrame;

  @NonNull
  public final RecyclerView mediaList;

  /**
   * This ListView and the RecyclerView above are both required, so bind fails if the layout drops
   * either one.
   */
  @NonNull
  public final ListView mediaListview;

  /**
   * Typed as a plain View, so a view of any class at this id satisfies the lookup.
   */
  @NonNull
  public final View mediaSpacer;

  @NonNull
  public final ImageView pauseOverlay;

  @NonNull
  public final TextView successText;

  /**
   * Stores the references without checks; non-null values are guaranteed only because bind returns
   * early on every missing lookup.
   */
  private MediaVotingActivityBinding(@NonNull FrameLayout rootView, @NonNull TextView buttonSubmit,
      @NonNull TextView counterText, @NonNull ImageView headerImage,
      @NonNull FrameLayout headerView, @NonNull TextView instructionText,
      @NonNull ImageView mediaActivitySponsorLogo, @NonNull FrameLayout mediaFilterBarGroup,
      @NonNull LinearLayout mediaFilterButtonFrame, @NonNull RecyclerView mediaList,
      @NonNull ListView mediaListview, @NonNull View mediaSpacer, @NonNull ImageView pauseOverlay,
      @NonNull TextView successText) {
    this.rootView = rootView;
    this.buttonSubmit = buttonSubmit;
    this.counterText = counterText;
    this.headerImage = headerImage;
    this.headerView = headerView;
    this.instructionText = instructionText;
    this.mediaActivitySponsorLogo = mediaActivitySponsorLogo;
    this.mediaFilterBarGroup = mediaFilterBarGroup;
    this.mediaFilterButtonFrame = mediaFilterButtonFrame;
    this.mediaList = mediaList;
    this.mediaListview = mediaListview;
    this.mediaSpacer = mediaSpacer;
    this.pauseOverlay = pauseOverlay;
    this.successText = successText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaVotingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaVotingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout params, and attachToRoot is always false. This
    // makes the inflater return the layout's own root rather than the parent, which is what bind
    // expects.
    View root = inflater.inflate(R.layout.media_voting_activity, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaVotingActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the view that failed.
    // Lookups run in alphabetical id order: if header_image and media_list are both absent,
    // header_image is the one reported.
    missingId: {
      id = R.id.button_submit;
      TextView buttonSubmit = ViewBindings.findChildViewById(rootView, id);
      if (buttonSubmit == null) {
        break missingId;
      }

      id = R.id.counter_text;
      TextView counterText = ViewBindings.findChildViewById(rootView, id);
      if (counterText == null) {
        break missingId;
      }

      id = R.id.header_image;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.header_view;
      FrameLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.instruction_text;
      TextView instructionText = ViewBindings.findChildViewById(rootView, id);
      if (instructionText == null) {
        break missingId;
      }

      id = R.id.media_activity_sponsor_logo;
      ImageView mediaActivitySponsorLogo = ViewBindings.findChildViewById(rootView, id);
      if (mediaActivitySponsorLogo == null) {
        break missingId;
      }

      id = R.id.media_filter_bar_group;
      FrameLayout mediaFilterBarGroup = ViewBindings.findChildViewById(rootView, id);
      if (mediaFilterBarGroup == null) {
        break missingId;
      }

      id = R.id.media_filter_button_frame;
      LinearLayout mediaFilterButtonFrame = ViewBindings.findChildViewById(rootView, id);
      if (mediaFilterButtonFrame == null) {
        break missingId;
      }

      id = R.id.media_list;
      RecyclerView mediaList = ViewBindings.findChildViewById(rootView, id);
      if (mediaList == null) {
        break missingId;
      }

      id = R.id.media_listview;
      ListView mediaListview = ViewBindings.findChildViewById(rootView, id);
      if (mediaListview == null) {
        break missingId;
      }

      id = R.id.media_spacer;
      View mediaSpacer = ViewBindings.findChildViewById(rootView, id);
      if (mediaSpacer == null) {
        break missingId;
      }

      id = R.id.pause_overlay;
      ImageView pauseOverlay = ViewBindings.findChildViewById(rootView, id);
      if (pauseOverlay == null) {
        break missingId;
      }

      id = R.id.success_text;
      TextView successText = ViewBindings.findChildViewById(rootView, id);
      if (successText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a FrameLayout, even when
      // every child was found.
      return new MediaVotingActivityBinding((FrameLayout) rootView, buttonSubmit, counterText,
          headerImage, headerView, instructionText, mediaActivitySponsorLogo, mediaFilterBarGroup,
          mediaFilterButtonFrame, mediaList, mediaListview, mediaSpacer, pauseOverlay, successText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means a caller never receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
