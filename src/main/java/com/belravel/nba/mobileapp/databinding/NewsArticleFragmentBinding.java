/*
 * Binds the news_article_fragment layout, rooted at a RelativeLayout, to twenty-eight required
 * child views of several widget types, one of them an app-defined ScrollingCallbackWebView.
 * inflate builds the tree and passes its root to bind, which resolves every child by id in a fixed
 * order. Only when all twenty-eight lookups succeed does bind build the immutable binding. The
 * first missing id ends binding with a NullPointerException, so no partial binding ever escapes.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belravel.nba.mobile.media.news.ScrollingCallbackWebView;
import com.belravel.nba.mobileapp.R;

/**
 * Constructed only by bind; all fields are final and public, so callers read views directly but
 * cannot replace them.
 */
public final class NewsArticleFragmentBinding implements ViewBinding {
  /**
   * Holds the same view passed to bind, narrowed to RelativeLayout; getRoot is the only way out.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button articleFragmentAdButtonClose;

  @NonNull
  public final RelativeLayout articleFragmentAdFrame;

  @NonNull
  public final FrameLayout articleFragmentAdImageFrame;

  @NonNull
  public final ImageView articleFragmentAdView;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final LinearLayout newsAllButWebview;

  @NonNull
  public final TextView newsArticleTextLarger;

  @NonNull
  public final TextView newsArticleTextSmaller;

  @NonNull
  public final TextView newsAuthor;

  /**
   * The plain text view, the web view and the scroll view for content are all required together; a
   * layout that keeps only one of them fails to bind.
   */
  @NonNull
  public final TextView newsContent;

  /**
   * Declared with the app's own view class, so the layout must place exactly that class, or a
   * subclass of it, at this id.
   */
  @NonNull
  public final ScrollingCallbackWebView newsContentHtml;

  @NonNull
  public final ScrollView newsContentScrollview;

  @NonNull
  public final TextView newsDate;

  @NonNull
  public final TextView newsDisclaimer;

  @NonNull
  public final LinearLayout newsHeader;

  @NonNull
  public final ImageView newsImage;

  @NonNull
  public final ImageView newsShareButton;

  @NonNull
  public final TextView newsSubtitle;

  @NonNull
  public final TextView newsTime;

  @NonNull
  public final TextView newsTitle;

  @NonNull
  public final ImageView newsWebButton;

  @NonNull
  public final LinearLayout nextLayout;

  @NonNull
  public final TextView nextStoryDate;

  @NonNull
  public final TextView nextStoryHeading;

  @NonNull
  public final LinearLayout prevLayout;

  @NonNull
  public final TextView prevStoryDate;

  @NonNull
  public final TextView prevStoryHeading;

  /**
   * The field name mirrors the resource id prevnextlayout exactly, as every field here mirrors its
   * id.
   */
  @NonNull
  public final LinearLayout prevnextlayout;

  /**
   * The arguments are positional and many share a type, so the order in the call at the end of
   * bind must match this list. For example, swapping newsDate and newsTime would still compile but
   * would bind each field to the other's view.
   */
  private NewsArticleFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull Button articleFragmentAdButtonClose, @NonNull RelativeLayout articleFragmentAdFrame,
      @NonNull FrameLayout articleFragmentAdImageFrame, @NonNull ImageView articleFragmentAdView,
      @NonNull LinearLayout buttons, @NonNull LinearLayout newsAllButWebview,
      @NonNull TextView newsArticleTextLarger, @NonNull TextView newsArticleTextSmaller,
      @NonNull TextView newsAuthor, @NonNull TextView newsContent,
      @NonNull ScrollingCallbackWebView newsContentHtml, @NonNull ScrollView newsContentScrollview,
      @NonNull TextView newsDate, @NonNull TextView newsDisclaimer, @NonNull LinearLayout newsHeader,
      @NonNull ImageView newsImage, @NonNull ImageView newsShareButton,
      @NonNull TextView newsSubtitle, @NonNull TextView newsTime, @NonNull TextView newsTitle,
      @NonNull ImageView newsWebButton, @NonNull LinearLayout nextLayout,
      @NonNull TextView nextStoryDate, @NonNull TextView nextStoryHeading,
      @NonNull LinearLayout prevLayout, @NonNull TextView prevStoryDate,
      @NonNull TextView prevStoryHeading, @NonNull LinearLayout prevnextlayout) {
    this.rootView = rootView;
    this.articleFragmentAdButtonClose = articleFragmentAdButtonClose;
    this.articleFragmentAdFrame = articleFragmentAdFrame;
    this.articleFragmentAdImageFrame = articleFragmentAdImageFrame;
    this.articleFragmentAdView = articleFragmentAdView;
    this.buttons = buttons;
    this.newsAllButWebview = newsAllButWebview;
    this.newsArticleTextLarger = newsArticleTextLarger;
    this.newsArticleTextSmaller = newsArticleTextSmaller;
    this.newsAuthor = newsAuthor;
    this.newsContent = newsContent;
    this.newsContentHtml = newsContentHtml;
    this.newsContentScrollview = newsContentScrollview;
    this.newsDate = newsDate;
    this.newsDisclaimer = newsDisclaimer;
    this.newsHeader = newsHeader;
    this.newsImage = newsImage;
    this.newsShareButton = newsShareButton;
    this.newsSubtitle = newsSubtitle;
    this.newsTime = newsTime;
    this.newsTitle = newsTitle;
    this.newsWebButton = newsWebButton;
    this.nextLayout = nextLayout;
    this.nextStoryDate = nextStoryDate;
    this.nextStoryHeading = nextStoryHeading;
    this.prevLayout = prevLayout;
    this.prevStoryDate = prevStoryDate;
    this.prevStoryHeading = prevStoryHeading;
    this.prevnextlayout = prevnextlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsArticleFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are ignored, because there is no container
    // to generate layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsArticleFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets it supply layout params while the returned
    // view stays the layout root that bind needs.
    View root = inflater.inflate(R.layout.news_article_fragment, parent, false);
    if (attachToParent) {
      // addView is called without a null check, so attachToParent may be true only when a parent
      // is supplied.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsArticleFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is updated before every lookup, so after a break it still holds the failing view's id.
    // The lookups search the views below the root and follow alphabetical id order. For instance,
    // if news_author and prev_layout are both missing, news_author is reported because it comes
    // first.
    missingId: {
      id = R.id.article_fragment_ad_button_close;
      // The lookup is generic, so the assignment to this typed local throws ClassCastException if
      // the view at this id is not a Button.
      Button articleFragmentAdButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (articleFragmentAdButtonClose == null) {
        break missingId;
      }

      id = R.id.article_fragment_ad_frame;
      RelativeLayout articleFragmentAdFrame = ViewBindings.findChildViewById(rootView, id);
      if (articleFragmentAdFrame == null) {
        break missingId;
      }

      id = R.id.article_fragment_ad_image_frame;
      FrameLayout articleFragmentAdImageFrame = ViewBindings.findChildViewById(rootView, id);
      if (articleFragmentAdImageFrame == null) {
        break missingId;
      }

      id = R.id.article_fragment_ad_view;
      ImageView articleFragmentAdView = ViewBindings.findChildViewById(rootView, id);
      if (articleFragmentAdView == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.news_all_but_webview;
      LinearLayout newsAllButWebview = ViewBindings.findChildViewById(rootView, id);
      if (newsAllButWebview == null) {
        break missingId;
      }

      id = R.id.news_article_text_larger;
      TextView newsArticleTextLarger = ViewBindings.findChildViewById(rootView, id);
      if (newsArticleTextLarger == null) {
        break missingId;
      }

      id = R.id.news_article_text_smaller;
      TextView newsArticleTextSmaller = ViewBindings.findChildViewById(rootView, id);
      if (newsArticleTextSmaller == null) {
        break missingId;
      }

      id = R.id.news_author;
      TextView newsAuthor = ViewBindings.findChildViewById(rootView, id);
      if (newsAuthor == null) {
        break missingId;
      }

      id = R.id.news_content;
      TextView newsContent = ViewBindings.findChildViewById(rootView, id);
      if (newsContent == null) {
        break missingId;
      }

      id = R.id.news_content_html;
      // Same typed-assignment rule: a plain WebView or any other class at this id throws
      // ClassCastException here rather than returning null.
      ScrollingCallbackWebView newsContentHtml = ViewBindings.findChildViewById(rootView, id);
      if (newsContentHtml == null) {
        break missingId;
      }

      id = R.id.news_content_scrollview;
      // A view with the right id but a different container class, such as a NestedScrollView, also
      // fails here with a ClassCastException.
      ScrollView newsContentScrollview = ViewBindings.findChildViewById(rootView, id);
      if (newsContentScrollview == null) {
        break missingId;
      }

      id = R.id.news_date;
      TextView newsDate = ViewBindings.findChildViewById(rootView, id);
      if (newsDate == null) {
        break missingId;
      }

      id = R.id.news_disclaimer;
      TextView newsDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (newsDisclaimer == null) {
        break missingId;
      }

      id = R.id.news_header;
      LinearLayout newsHeader = ViewBindings.findChildViewById(rootView, id);
      if (newsHeader == null) {
        break missingId;
      }

      id = R.id.news_image;
      ImageView newsImage = ViewBindings.findChildViewById(rootView, id);
      if (newsImage == null) {
        break missingId;
      }

      id = R.id.news_share_button;
      ImageView newsShareButton = ViewBindings.findChildViewById(rootView, id);
      if (newsShareButton == null) {
        break missingId;
      }

      id = R.id.news_subtitle;
      TextView newsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (newsSubtitle == null) {
        break missingId;
      }

      id = R.id.news_time;
      TextView newsTime = ViewBindings.findChildViewById(rootView, id);
      if (newsTime == null) {
        break missingId;
      }

      id = R.id.news_title;
      TextView newsTitle = ViewBindings.findChildViewById(rootView, id);
      if (newsTitle == null) {
        break missingId;
      }

      id = R.id.news_web_button;
      ImageView newsWebButton = ViewBindings.findChildViewById(rootView, id);
      if (newsWebButton == null) {
        break missingId;
      }

      id = R.id.next_layout;
      LinearLayout nextLayout = ViewBindings.findChildViewById(rootView, id);
      if (nextLayout == null) {
        break missingId;
      }

      id = R.id.next_story_date;
      TextView nextStoryDate = ViewBindings.findChildViewById(rootView, id);
      if (nextStoryDate == null) {
        break missingId;
      }

      id = R.id.next_story_heading;
      TextView nextStoryHeading = ViewBindings.findChildViewById(rootView, id);
      if (nextStoryHeading == null) {
        break missingId;
      }

      id = R.id.prev_layout;
      LinearLayout prevLayout = ViewBindings.findChildViewById(rootView, id);
      if (prevLayout == null) {
        break missingId;
      }

      id = R.id.prev_story_date;
      TextView prevStoryDate = ViewBindings.findChildViewById(rootView, id);
      if (prevStoryDate == null) {
        break missingId;
      }

      id = R.id.prev_story_heading;
      TextView prevStoryHeading = ViewBindings.findChildViewById(rootView, id);
      if (prevStoryHeading == null) {
        break missingId;
      }

      id = R.id.prevnextlayout;
      // This is the last of the twenty-eight checks; reaching the return below means every local
      // is non-null.
      LinearLayout prevnextlayout = ViewBindings.findChildViewById(rootView, id);
      if (prevnextlayout == null) {
        break missingId;
      }

      // The root is cast only after every child lookup succeeds, so a wrong root type surfaces as
      // ClassCastException only for layouts that are otherwise complete.
      return new NewsArticleFragmentBinding((RelativeLayout) rootView, articleFragmentAdButtonClose,
          articleFragmentAdFrame, articleFragmentAdImageFrame, articleFragmentAdView, buttons,
          newsAllButWebview, newsArticleTextLarger, newsArticleTextSmaller, newsAuthor, newsContent,
          newsContentHtml, newsContentScrollview, newsDate, newsDisclaimer, newsHeader, newsImage,
          newsShareButton, newsSubtitle, newsTime, newsTitle, newsWebButton, nextLayout,
          nextStoryDate, nextStoryHeading, prevLayout, prevStoryDate, prevStoryHeading,
          prevnextlayout);
    }
    // getResourceName gives the fully qualified name in package:type/entry form, which makes the
    // message identify the exact missing id.
    String missingId = rootView.getResources().getResourceName(id);
    // The unchecked NullPointerException propagates to whichever inflate or bind call started
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
