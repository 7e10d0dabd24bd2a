/*
 * Binds the discovery screen's inflated layout to typed fields. inflate builds the view tree, and
 * the private constructor looks up each view by id once. The nested bindings do the same for the
 * included sub-layouts, each from its own root, so the toolbar_title id, which occurs in two
 * parts, resolves inside the right one. Callers keep one instance per inflated view and reach
 * views through its final fields, and getRoot returns the CoordinatorLayout that serves as the
 * screen's view.
 */
package com.dranotix.prepurchase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dranotix.prepurchase.R;
import com.dranotix.prepurchase.discovery.DiscoveryWebView;
import com.google.android.material.appbar.AppBarLayout;

/**
 * A view binding class for the layout file {@code res/layout/fragment_discovery_web_view.xml};
 * each of its parts (hero, country picker, detail title, discovery page, bottom sheet) has a
 * nested binding.
 */
public final class FragmentDiscoveryWebViewBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final CollapsingHeroBinding collapsingHero;

  @NonNull
  public final CountryPickerLayoutBinding countryPickerLayout;

  @NonNull
  public final DiscoveryLayoutBinding discoveryLayout;

  @NonNull
  public final GlobalDetailLayoutBinding globalDetailLayout;

  @NonNull
  public final FrameLayout mainContent;

  @NonNull
  public final PersistentBottomSheetLayoutBinding persistentBottomSheetLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbarPrepurchase;

  /**
   * Every lookup here searches the whole tree from rootView, and the first view with a matching id
   * is taken. The roots of the nested parts are found here and passed on, and all fields stay
   * fixed for the binding's lifetime.
   */
  private FragmentDiscoveryWebViewBinding(@NonNull CoordinatorLayout rootView) {
    this.rootView = rootView;
    this.appbar = rootView.findViewById(R.id.appbar);
    // The view with id collapsing_hero must be a FrameLayout, because the nested constructor takes
    // one. A view of another type fails here with a ClassCastException.
    this.collapsingHero = new CollapsingHeroBinding(rootView.findViewById(R.id.collapsing_hero));
    this.countryPickerLayout = new CountryPickerLayoutBinding(rootView.findViewById(R.id.country_picker_layout));
    this.discoveryLayout = new DiscoveryLayoutBinding(rootView.findViewById(R.id.discovery_layout));
    this.globalDetailLayout = new GlobalDetailLayoutBinding(rootView.findViewById(R.id.global_detail_layout));
    this.mainContent = rootView.findViewById(R.id.main_content);
    // This part's root is a CoordinatorLayout, unlike the other nested parts, which matches the
    // type its binding takes.
    this.persistentBottomSheetLayout = new PersistentBottomSheetLayoutBinding(rootView.findViewById(R.id.persistent_bottom_sheet_layout));
    this.progressBar = rootView.findViewById(R.id.progress_bar);
    this.toolbarPrepurchase = rootView.findViewById(R.id.toolbar_prepurchase);
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiscoveryWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false so the parent still supplies layout params.
    // The view is added by hand only when asked, so parent must be non-null whenever
    // attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.fragment_discovery_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The cast requires the layout's root element to be a CoordinatorLayout.
    return new FragmentDiscoveryWebViewBinding((CoordinatorLayout) root);
  }

  /**
   * setScrollBehavior changes this part's root layout params to make the hero scroll away or stay
   * collapsed.
   */
  public static final class CollapsingHeroBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivIgniteHeroImage;

    @NonNull
    public final ImageView ivIgniteHeroImageBlur;

    @NonNull
    public final TextView tvHeroTitle;

    @NonNull
    public final View vTitleBackground;

    CollapsingHeroBinding(@NonNull FrameLayout rootView) {
      this.rootView = rootView;
      this.ivIgniteHeroImage = rootView.findViewById(R.id.iv_ignite_hero_image);
      this.ivIgniteHeroImageBlur = rootView.findViewById(R.id.iv_ignite_hero_image_blur);
      this.tvHeroTitle = rootView.findViewById(R.id.tv_hero_title);
      this.vTitleBackground = rootView.findViewById(R.id.v_title_background);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }
  }

  /**
   * Its toolbarTitle is looked up from this part's root, so it is a different view from
   * GlobalDetailLayoutBinding.toolbarTitle even though both use the toolbar_title id.
   */
  public static final class CountryPickerLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivCountrySelector;

    @NonNull
    public final ImageView ivTmLogo;

    @NonNull
    public final View layout;

    @NonNull
    public final PointerLayoutBinding pointerLayout;

    @NonNull
    public final TextView toolbarTitle;

    CountryPickerLayoutBinding(@NonNull FrameLayout rootView) {
      this.rootView = rootView;
      this.ivCountrySelector = rootView.findViewById(R.id.iv_country_selector);
      this.ivTmLogo = rootView.findViewById(R.id.iv_tm_logo);
      this.layout = rootView.findViewById(R.id.layout);
      // The pointer view is wrapped in its own binding, which holds only that root.
      this.pointerLayout = new PointerLayoutBinding(rootView.findViewById(R.id.pointer_layout));
      this.toolbarTitle = rootView.findViewById(R.id.toolbar_title);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }
  }

  /**
   * No child views are bound, so getRoot is the only member.
   */
  public static final class PointerLayoutBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    PointerLayoutBinding(@NonNull View rootView) {
      this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
      return rootView;
    }
  }

  /**
   * The screen reaches the DiscoveryWebView through discoveryLayout.discoveryWebView; it is found
   * inside this part's root.
   */
  public static final class DiscoveryLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final DiscoveryWebView discoveryWebView;

    @NonNull
    public final View iccpHomePageHeaderView;

    @NonNull
    public final View transparentBackground;

    DiscoveryLayoutBinding(@NonNull FrameLayout rootView) {
      this.rootView = rootView;
      this.discoveryWebView = rootView.findViewById(R.id.discovery_web_view);
      this.iccpHomePageHeaderView = rootView.findViewById(R.id.iccp_home_page_header_view);
      this.transparentBackground = rootView.findViewById(R.id.transparent_background);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }
  }

  public static final class GlobalDetailLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView toolbarTitle;

    GlobalDetailLayoutBinding(@NonNull FrameLayout rootView) {
      this.rootView = rootView;
      this.toolbarTitle = rootView.findViewById(R.id.toolbar_title);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }
  }

  public static final class PersistentBottomSheetLayoutBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FrameLayout bottomSheet;

    PersistentBottomSheetLayoutBinding(@NonNull CoordinatorLayout rootView) {
      this.rootView = rootView;
      this.bottomSheet = rootView.findViewById(R.id.bottom_sheet);
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
      return rootView;
    }
  }
}
