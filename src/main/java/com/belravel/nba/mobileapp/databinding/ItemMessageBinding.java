/*
 * Binds the item_message layout to four typed views under a LinearLayout root: the alert,
 * description and time texts and an alert icon. Either inflate overload inflates the layout and
 * passes it to bind. bind looks the views up in that order and throws a NullPointerException
 * naming the first absent ID; otherwise it builds a binding whose fields never change.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belravel.nba.mobileapp.R;

/**
 * A view binding class for the layout file {@code res/layout/item_message.xml}.
 */
public final class ItemMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alert;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView iconAlert;

  @NonNull
  public final TextView time;

  private ItemMessageBinding(@NonNull LinearLayout rootView, @NonNull TextView alert,
      @NonNull TextView description, @NonNull ImageView iconAlert, @NonNull TextView time) {
    this.rootView = rootView;
    this.alert = alert;
    this.description = description;
    this.iconAlert = iconAlert;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes the layout params here; the view is added below only when
    // attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.alert;
      // Returns null when no view under rootView has this ID, so each lookup is followed by a
      // check that breaks out.
      TextView alert = ViewBindings.findChildViewById(rootView, id);
      if (alert == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.icon_alert;
      ImageView iconAlert = ViewBindings.findChildViewById(rootView, id);
      if (iconAlert == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all four views were found; another root
      // type throws ClassCastException.
      return new ItemMessageBinding((LinearLayout) rootView, alert, description, iconAlert, time);
    }
    // Example: if icon_alert is absent after alert and description were found, id equals
    // R.id.icon_alert, and its full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
