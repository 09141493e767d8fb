/*
 * Shows a list of brands as image tiles in a RecyclerView and reports the brand of a tapped tile
 * to an optional listener. The adapter keeps a reference to the caller's list rather than a copy,
 * so changes to that list appear only after the caller notifies the adapter. Each bind loads the
 * brand picture with Glide and sets a new click handler on the holder's image.
 */
package com.fenbedex.fenbedex.pages.synchronize;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.e.h.Brand;
import com.fenbedex.fenbedex.views.ImageViewBtnAlpha;

import java.util.ArrayList;

public final class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> {
    private final ArrayList<Brand> brands;
    private final BrandListener listener;

    public BrandAdapter(ArrayList<Brand> items, BrandListener listener) {
        this.brands = items;
        this.listener = listener;
    }

    @Override
    public BrandAdapter.BrandViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_brand, viewGroup, false);
        return new BrandAdapter.BrandViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BrandAdapter.BrandViewHolder viewHolder, int position) {
        // The brand is captured on each bind, so a recycled holder's image reports the brand it
        // shows now, not the one it first held.
        final Brand brand = this.brands.get(position);
        viewHolder.getImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A null listener is allowed, and taps then do nothing.
                if (BrandAdapter.this.listener != null) {
                    BrandAdapter.this.listener.onBrandSelected(brand);
                }
            }
        });
        Glide.with(viewHolder.getImage().getContext()).load(brand.getPictureUrl()).into(viewHolder.getImage());
    }

    @Override
    public int getItemCount() {
        return this.brands.size();
    }

    public interface BrandListener {
        void onBrandSelected(Brand brand);
    }

    public final class BrandViewHolder extends RecyclerView.ViewHolder {
        private final ImageViewBtnAlpha image;

        public BrandViewHolder(View itemView) {
            super(itemView);
            View imageView = itemView.findViewById(R.id.image);
            this.image = (ImageViewBtnAlpha) imageView;
        }

        public final ImageViewBtnAlpha getImage() {
            return this.image;
        }
    }
}
