/*
 * Binds the news_activity layout, whose root is a NestedScrollView, to its two required
 * FrameLayout children. inflate creates the tree and passes the root to bind, which finds both
 * children by id and returns an immutable binding. Binding fails with a NullPointerException that
 * names the first missing id.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belravel.nba.mobileapp.R;

public final class NewsActivityBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final FrameLayout articleFragment;

  @NonNull
  public final FrameLayout newsNavigationFragment;

  private NewsActivityBinding(@NonNull NestedScrollView rootView,
      @NonNull FrameLayout articleFragment, @NonNull FrameLayout newsNavigationFragment) {
    this.rootView = rootView;
    this.articleFragment = articleFragment;
    this.newsNavigationFragment = newsNavigationFragment;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root rather than the parent; any
    // attaching happens on the next lines.
    View root = inflater.inflate(R.layout.news_activity, parent, false);
    if (attachToParent) {
      // The parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // article_fragment is checked first, so if both children are absent the error names
      // article_fragment.
      id = R.id.article_fragment;
      FrameLayout articleFragment = ViewBindings.findChildViewById(rootView, id);
      if (articleFragment == null) {
        break missingId;
      }

      id = R.id.news_navigation_fragment;
      FrameLayout newsNavigationFragment = ViewBindings.findChildViewById(rootView, id);
      if (newsNavigationFragment == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a NestedScrollView.
      return new NewsActivityBinding((NestedScrollView) rootView, articleFragment,
          newsNavigationFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
