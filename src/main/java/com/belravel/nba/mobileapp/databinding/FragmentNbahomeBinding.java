/*
 * Binds the fragment_nbahome layout, whose root is a CoordinatorLayout, to typed fields. These
 * cover an app bar, a headline area with two background images, a headline scroll view and its
 * page indicator, a tab strip with a spacer, and a view pager. bind looks up ten views by ID and
 * wraps the home_screen_alert view in its own HeadlineAlertBinding. Only after every lookup
 * succeeds does it cast the root and call the private constructor. Both inflate overloads end in
 * bind, so every path reports an absent view the same way, with a NullPointerException that names
 * its ID.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.belravel.customtabs.CustomTabLayout;
import com.belravel.nba.mobile.home.cards.pager.PageControl;
import com.belravel.nba.mobile.ui.RedesignHeadlineScrollView;
import com.belravel.nba.mobile.util.TopCropImageView;
import com.belravel.nba.mobileapp.R;

/**
 * A view binding class for the layout file {@code res/layout/fragment_nbahome.xml}.
 */
public final class FragmentNbahomeBinding implements ViewBinding {
  /**
   * The CoordinatorLayout returned by getRoot; it is cast only at the end of bind.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbarLayout;

  @NonNull
  public final RelativeLayout headlineAreaParent;

  @NonNull
  public final TopCropImageView headlineScrollBackgroundImage;

  @NonNull
  public final TopCropImageView headlineScrollBackgroundImageUnblurred;

  /**
   * Holds a nested binding built from the view found under home_screen_alert, rather than the view
   * itself, so the included layout's views are reached through this object.
   */
  @NonNull
  public final HeadlineAlertBinding homeScreenAlert;

  @NonNull
  public final View homeScreenTabSpacer;

  @NonNull
  public final CustomTabLayout homeScreenTabs;

  @NonNull
  public final ViewPager nbaHomescreenViewpager;

  @NonNull
  public final PageControl redesignHeadlineHeadlineIndicator;

  @NonNull
  public final RedesignHeadlineScrollView redesignHeadlineHeadlineScroll;

  /**
   * Private, so every instance comes from bind after all ten lookups and the nested binding have
   * succeeded.
   */
  private FragmentNbahomeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbarLayout, @NonNull RelativeLayout headlineAreaParent,
      @NonNull TopCropImageView headlineScrollBackgroundImage,
      @NonNull TopCropImageView headlineScrollBackgroundImageUnblurred,
      @NonNull HeadlineAlertBinding homeScreenAlert, @NonNull View homeScreenTabSpacer,
      @NonNull CustomTabLayout homeScreenTabs, @NonNull ViewPager nbaHomescreenViewpager,
      @NonNull PageControl redesignHeadlineHeadlineIndicator,
      @NonNull RedesignHeadlineScrollView redesignHeadlineHeadlineScroll) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.headlineAreaParent = headlineAreaParent;
    this.headlineScrollBackgroundImage = headlineScrollBackgroundImage;
    this.headlineScrollBackgroundImageUnblurred = headlineScrollBackgroundImageUnblurred;
    this.homeScreenAlert = homeScreenAlert;
    this.homeScreenTabSpacer = homeScreenTabSpacer;
    this.homeScreenTabs = homeScreenTabs;
    this.nbaHomescreenViewpager = nbaHomescreenViewpager;
    this.redesignHeadlineHeadlineIndicator = redesignHeadlineHeadlineIndicator;
    this.redesignHeadlineHeadlineScroll = redesignHeadlineHeadlineScroll;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNbahomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNbahomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Gives the inflater the parent only so that it can create matching layout params; attach is
    // false here, and attachment is done separately below.
    View root = inflater.inflate(R.layout.fragment_nbahome, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNbahomeBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.appbar_layout;
      // Yields null instead of throwing when no view under rootView carries this ID; the check
      // below converts that into the break.
      AppBarLayout appbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.id.headline_area_parent;
      RelativeLayout headlineAreaParent = ViewBindings.findChildViewById(rootView, id);
      if (headlineAreaParent == null) {
        break missingId;
      }

      id = R.id.headline_scroll_background_image;
      TopCropImageView headlineScrollBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (headlineScrollBackgroundImage == null) {
        break missingId;
      }

      id = R.id.headline_scroll_background_image_unblurred;
      TopCropImageView headlineScrollBackgroundImageUnblurred = ViewBindings.findChildViewById(rootView, id);
      if (headlineScrollBackgroundImageUnblurred == null) {
        break missingId;
      }

      id = R.id.home_screen_alert;
      // Fetched as a plain View because here it only needs to be handed to
      // HeadlineAlertBinding.bind.
      View homeScreenAlert = ViewBindings.findChildViewById(rootView, id);
      if (homeScreenAlert == null) {
        break missingId;
      }
      // Binding the included layout happens before the remaining lookups. If its own binding
      // throws, the exception propagates from here and the tab, pager and headline views are never
      // looked up.
      HeadlineAlertBinding binding_homeScreenAlert = HeadlineAlertBinding.bind(homeScreenAlert);

      id = R.id.home_screen_tab_spacer;
      View homeScreenTabSpacer = ViewBindings.findChildViewById(rootView, id);
      if (homeScreenTabSpacer == null) {
        break missingId;
      }

      id = R.id.home_screen_tabs;
      CustomTabLayout homeScreenTabs = ViewBindings.findChildViewById(rootView, id);
      if (homeScreenTabs == null) {
        break missingId;
      }

      id = R.id.nba_homescreen_viewpager;
      ViewPager nbaHomescreenViewpager = ViewBindings.findChildViewById(rootView, id);
      if (nbaHomescreenViewpager == null) {
        break missingId;
      }

      id = R.id.redesign_headline_headline_indicator;
      PageControl redesignHeadlineHeadlineIndicator = ViewBindings.findChildViewById(rootView, id);
      if (redesignHeadlineHeadlineIndicator == null) {
        break missingId;
      }

      id = R.id.redesign_headline_headline_scroll;
      RedesignHeadlineScrollView redesignHeadlineHeadlineScroll = ViewBindings.findChildViewById(rootView, id);
      if (redesignHeadlineHeadlineScroll == null) {
        break missingId;
      }

      // The cast to CoordinatorLayout comes only after all ten lookups succeed. With a root of
      // another type, the lookups run first and the cast then throws ClassCastException here.
      return new FragmentNbahomeBinding((CoordinatorLayout) rootView, appbarLayout,
          headlineAreaParent, headlineScrollBackgroundImage, headlineScrollBackgroundImageUnblurred,
          binding_homeScreenAlert, homeScreenTabSpacer, homeScreenTabs, nbaHomescreenViewpager,
          redesignHeadlineHeadlineIndicator, redesignHeadlineHeadlineScroll);
    }
    // Example: if home_screen_tabs is absent while the first six lookups succeeded, id still
    // equals R.id.home_screen_tabs, and the message carries that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
