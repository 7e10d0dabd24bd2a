/*
 * Shows photos and sponsor ad tiles as square-cropped image tiles loaded with Glide. updateData
 * replaces the tile list with a gallery's contents. Each bind sets the tile's image and content
 * description, and registers an impression for an ad tile under the analytics names given at
 * construction.
 */
package com.belravel.nba.mobile.media.photos.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.nba.mobile.media.photos.data.Photo;
import com.belravel.nba.mobile.media.photos.data.PhotoData;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's tiles: its photos and any sponsor tiles placed among them. A shown sponsor tile
 * counts as an impression of its ad.
 */
public class PhotoThumbsAdapter extends RecyclerView.Adapter<PhotoThumbsAdapter.ThumbHolder> {

    /**
     * One listener is shared by every tile and attached once, when the holder is created.
     */
    private final View.OnClickListener onClickListener;
    private final String analyticsMajor;
    private final String analyticsMinor;
    private final List<Photo> photos = new ArrayList<>();

    public PhotoThumbsAdapter(View.OnClickListener onClickListener, String analyticsMajor, String analyticsMinor) {
        this.onClickListener = onClickListener;
        this.analyticsMajor = analyticsMajor;
        this.analyticsMinor = analyticsMinor;
    }

    public void updateData(PhotoData data) {
        photos.clear();
        // PhotoData is added as a collection of Photo, in its own order.
        photos.addAll(data);
    }

    @NonNull
    @Override
    public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView thumb = new ImageView(parent.getContext());
        // Tiles fill the column width and are a quarter of the screen width tall; a
        // 1080-pixel-wide screen gives 270-pixel tiles.
        int side = parent.getResources().getDisplayMetrics().widthPixels / 4;
        thumb.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setOnClickListener(onClickListener);
        return new ThumbHolder(thumb);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
        Photo photo = photos.get(position);
        // Ad tiles are described as "Sponsor" and photos by their caption.
        holder.thumb.setContentDescription(photo.isAd ? "Sponsor" : photo.caption);
        Glide.with(holder.thumb).load(photo.url).into(holder.thumb);
        // The impression is registered on each bind, so an ad tile that scrolls away and back is
        // counted again.
        if (photo.isAd) {
            AnalyticsManager.registerGalleryTileAdImpressionEvent(analyticsMajor, analyticsMinor, photo.id);
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {

        final ImageView thumb;

        ThumbHolder(ImageView thumb) {
            super(thumb);
            this.thumb = thumb;
        }
    }
}
