/*
 * Holds direct references to the views of the card_view_media layout, so callers reach them
 * through final fields instead of repeated ID lookups. Either inflate overload builds the view
 * tree and hands it to bind. bind resolves thirteen child views by ID under the root, checks each
 * for null and then calls the private constructor. bind can also be called on a tree inflated
 * elsewhere. A binding never changes after construction, and getRoot returns the tree's top
 * LinearLayout, which is the same object as cardViewMediaRoot. Any absent child stops binding with
 * a NullPointerException that names the absent ID.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belravel.nba.mobileapp.R;

/**
 * A view binding class for the layout file {@code res/layout/card_view_media.xml}.
 */
public final class CardViewMediaBinding implements ViewBinding {
  /**
   * The top of the inflated tree, which getRoot returns; bind passes the same object as
   * cardViewMediaRoot, so both fields refer to one LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cardViewMediaRoot;

  @NonNull
  public final ImageView cardViewMediaShareButton;

  @NonNull
  public final ImageView cardViewMediaVoteButton;

  @NonNull
  public final TextView mediaCardDate;

  @NonNull
  public final ImageView mediaCardImage;

  @NonNull
  public final ImageView mediaCardImageTrueSize;

  @NonNull
  public final ImageView mediaCardLive;

  @NonNull
  public final ImageView mediaCardLiveActive;

  /**
   * Typed as a plain View rather than a widget subclass, so only View methods are available on it
   * without a cast.
   */
  @NonNull
  public final View mediaCardReadOverlay;

  @NonNull
  public final View mediaCardReadOverlay2;

  @NonNull
  public final TextView mediaCardTitle;

  @NonNull
  public final RelativeLayout mediaCardTrueSizeLayout;

  @NonNull
  public final ImageView mediaCardTypeOverlay;

  @NonNull
  public final ImageView mediaCardTypeOverlay2;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private CardViewMediaBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cardViewMediaRoot, @NonNull ImageView cardViewMediaShareButton,
      @NonNull ImageView cardViewMediaVoteButton, @NonNull TextView mediaCardDate,
      @NonNull ImageView mediaCardImage, @NonNull ImageView mediaCardImageTrueSize,
      @NonNull ImageView mediaCardLive, @NonNull ImageView mediaCardLiveActive,
      @NonNull View mediaCardReadOverlay, @NonNull View mediaCardReadOverlay2,
      @NonNull TextView mediaCardTitle, @NonNull RelativeLayout mediaCardTrueSizeLayout,
      @NonNull ImageView mediaCardTypeOverlay, @NonNull ImageView mediaCardTypeOverlay2) {
    this.rootView = rootView;
    this.cardViewMediaRoot = cardViewMediaRoot;
    this.cardViewMediaShareButton = cardViewMediaShareButton;
    this.cardViewMediaVoteButton = cardViewMediaVoteButton;
    this.mediaCardDate = mediaCardDate;
    this.mediaCardImage = mediaCardImage;
    this.mediaCardImageTrueSize = mediaCardImageTrueSize;
    this.mediaCardLive = mediaCardLive;
    this.mediaCardLiveActive = mediaCardLiveActive;
    this.mediaCardReadOverlay = mediaCardReadOverlay;
    this.mediaCardReadOverlay2 = mediaCardReadOverlay2;
    this.mediaCardTitle = mediaCardTitle;
    this.mediaCardTrueSizeLayout = mediaCardTrueSizeLayout;
    this.mediaCardTypeOverlay = mediaCardTypeOverlay;
    this.mediaCardTypeOverlay2 = mediaCardTypeOverlay2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout_ attributes of the root element get no container to
   * build layout params from; this suits callers that attach the view themselves.
   */
  @NonNull
  public static CardViewMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardViewMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params matching the
    // parent's type without adding the view yet. The view is added below only on request, and
    // attachToParent true with a null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.card_view_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardViewMediaBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // The cast succeeds only when the layout root is a LinearLayout; any other root type throws
      // ClassCastException here, before any child lookup.
      LinearLayout cardViewMediaRoot = (LinearLayout) rootView;

      id = R.id.card_view_media_share_button;
      // Searches the views under rootView for this ID and yields null when none matches; each null
      // check turns that into the break that ends binding.
      ImageView cardViewMediaShareButton = ViewBindings.findChildViewById(rootView, id);
      if (cardViewMediaShareButton == null) {
        break missingId;
      }

      id = R.id.card_view_media_vote_button;
      ImageView cardViewMediaVoteButton = ViewBindings.findChildViewById(rootView, id);
      if (cardViewMediaVoteButton == null) {
        break missingId;
      }

      id = R.id.media_card_date;
      TextView mediaCardDate = ViewBindings.findChildViewById(rootView, id);
      if (mediaCardDate == null) {
        break missingId;
      }

      id = R.id.media_card_image;
      ImageView mediaCardImage = ViewBindings.findChildViewById(rootView, id);
      if (mediaCardImage == null) {
        break missingId;
      }

      id = R.id.media_card_image_true_size;
      ImageView mediaCardImageTrueSize = ViewBindings.findChildViewById(rootView, id);
      if (mediaCardImageTrueSize == null) {
        break missingId;
      }

      id = R.id.media_card_live;
      ImageView mediaCardLive = ViewBindings.findChildViewById(rootView, id);
      if (mediaCardLive == null) {
        break missingId;
      }

      id = R.id.media_card_live_active;
      ImageView mediaCardLiveActive = ViewBindings.findChildViewById(rootView, id);
      if (mediaCardLiveActive == null) {
        break missingId;
      }

      id = R.id.media_card_read_overlay;
      View mediaCardReadOverlay = ViewBindings.findChildViewById(rootView, id);
      if (mediaCardReadOverlay == null) {
        break missingId;
      }

      id = R.id.media_card_read_overlay2;
      View mediaCardReadOverlay2 = ViewBindings.findChildViewById(rootView, id);
      if (mediaCardReadOverlay2 == null) {
        break missingId;
      }

      id = R.id.media_card_title;
      TextView mediaCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (mediaCardTitle == null) {
        break missingId;
      }

      id = R.id.media_card_true_size_layout;
      RelativeLayout mediaCardTrueSizeLayout = ViewBindings.findChildViewById(rootView, id);
      if (mediaCardTrueSizeLayout == null) {
        break missingId;
      }

      id = R.id.media_card_type_overlay;
      ImageView mediaCardTypeOverlay = ViewBindings.findChildViewById(rootView, id);
      if (mediaCardTypeOverlay == null) {
        break missingId;
      }

      id = R.id.media_card_type_overlay2;
      ImageView mediaCardTypeOverlay2 = ViewBindings.findChildViewById(rootView, id);
      if (mediaCardTypeOverlay2 == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups found a view, so every field of the new binding is
      // non-null.
      return new CardViewMediaBinding((LinearLayout) rootView, cardViewMediaRoot,
          cardViewMediaShareButton, cardViewMediaVoteButton, mediaCardDate, mediaCardImage,
          mediaCardImageTrueSize, mediaCardLive, mediaCardLiveActive, mediaCardReadOverlay,
          mediaCardReadOverlay2, mediaCardTitle, mediaCardTrueSizeLayout, mediaCardTypeOverlay,
          mediaCardTypeOverlay2);
    }
    // Example: if media_card_title is absent but every earlier lookup succeeded, id equals
    // R.id.media_card_title. getResourceName then returns its full name in
    // package:id/media_card_title form, and that name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
