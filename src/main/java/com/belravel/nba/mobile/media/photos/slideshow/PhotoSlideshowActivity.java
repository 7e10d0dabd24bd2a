/*
 * Shows a scrolling pager of photos, one page each, starting at the index passed in the intent.
 * The photo list is read once from an app-private file, using Java serialization, and then backs
 * the pager's adapter. Each page is built in code as an image filling the space above a caption.
 * Binding loads the image with Glide and formats the caption as the page number, the total and the
 * photo's caption.
 */
package com.belravel.nba.mobile.media.photos.slideshow;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.nfl.giants.R;
import com.bumptech.glide.Glide;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's photos one at a time, from the one tapped; the photos come in the app's file
 * named by the "photos file" extra.
 */
public class PhotoSlideshowActivity extends YinzMenuActivity {

    /**
     * Filled once in populateViews and then only read by the adapter, so its size is the page
     * count.
     */
    private final List<SlideshowPhoto> photos = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void populateViews() {
        setContentView(R.layout.photo_slideshow_activity);
        // The photos must be read before the adapter is set, because getItemCount reads this list.
        try (ObjectInputStream in = new ObjectInputStream(openFileInput(getIntent().getStringExtra("photos file")))) {
            photos.addAll((List<SlideshowPhoto>) in.readObject());
        } catch (Exception e) {
            // On any read failure the list stays empty, so the pager shows no pages instead of the
            // screen failing.
            DLog.e("Could not read the slideshow's photos", e);
        }
        ViewPager2 pager = findViewById(R.id.slideshow_pager);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // onBindViewHolder finds the views by child index, so the image must stay child 0
                // and the caption child 1.
                LinearLayout page = new LinearLayout(parent.getContext());
                page.setOrientation(LinearLayout.VERTICAL);
                page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // A height of 0 with weight 1 makes the image take all the height the caption
                // leaves.
                page.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                page.addView(new TextView(parent.getContext()));
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to
                // hold the page.
                return new RecyclerView.ViewHolder(page) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                LinearLayout page = (LinearLayout) holder.itemView;
                SlideshowPhoto photo = photos.get(position);
                Glide.with(page).load(photo.url).into((ImageView) page.getChildAt(0));
                ((TextView) page.getChildAt(1)).setText(getString(R.string.slideshow_caption, position + 1, photos.size(), photo.caption));
            }

            @Override
            public int getItemCount() {
                return photos.size();
            }
        });
        // The start index is applied after the adapter is set, and without animation, so the
        // tapped photo shows at once; when the extra is missing, the pager starts at the first
        // photo.
        pager.setCurrentItem(getIntent().getIntExtra("phto slidehow activity extra start index", 0), false);
    }
}
