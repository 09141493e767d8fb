/*
 * Shows colour stickers as swatches in a RecyclerView with at most one selected, and tells a
 * listener the picked key, or null when the pick is cleared. Three lists are read by the same
 * position: sticker colours set the swatch, a flag per key sets the mask, and keys give the
 * reported value. A tap flips that holder's flag, clears the others, notifies the listener and
 * rebinds every row so the masks redraw.
 */
package com.fenbedex.fenbedex.pages.synchronize;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.device.ColorSticker;

import java.util.ArrayList;

public final class ColorStickerAdapter extends RecyclerView.Adapter<ColorStickerAdapter.ColorStickerViewHolder> {
    private final ArrayList<String> keys;
    private final StickerListener listener;
    /**
     * Holds one flag per key, in the same order as keys and stickers. The constructor fills it
     * with false, and only the click handler changes it afterwards.
     */
    private final ArrayList<Boolean> selectedList;
    private final ArrayList<ColorSticker> stickers;

    public ColorStickerAdapter(ArrayList<String> keys, ArrayList<ColorSticker> stickers, StickerListener stickerListener) {
        this.keys = keys;
        this.stickers = stickers;
        this.selectedList = new ArrayList<>();
        this.listener = stickerListener;
        // Nothing is selected at first
        for (String key : this.keys) {
            this.selectedList.add(Boolean.FALSE);
        }
    }

    /**
     * Sets every flag to false in place and keeps the list's size, so positions still line up with
     * keys and stickers.
     */
    private final void resetSelection() {
        int size = this.selectedList.size();
        for (int index = 0; index < size; index++) {
            this.selectedList.set(index, Boolean.FALSE);
        }
    }

    @Override
    public ColorStickerAdapter.ColorStickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_color_sticker, viewGroup, false);
        return new ColorStickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorStickerAdapter.ColorStickerViewHolder viewHolder, int position) {
        ColorSticker colorSticker = this.stickers.get(position);
        viewHolder.setColor(colorSticker.getRed(), colorSticker.getGreen(), colorSticker.getBlue());
        // The flag is read again on every bind, so a recycled holder never keeps the mask of the
        // row it showed before.
        viewHolder.setMaskVisible(this.selectedList.get(position).booleanValue());
    }

    @Override
    public int getItemCount() {
        return this.stickers.size();
    }

    public interface StickerListener {
        void onStickerSelected(String key);
    }

    public final class ColorStickerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView maskView;
        private final View stickerView;

        public ColorStickerViewHolder(View itemView) {
            super(itemView);
            View sticker = itemView.findViewById(R.id.viewSticker);
            this.stickerView = sticker;
            View mask = itemView.findViewById(R.id.ivMask);
            this.maskView = (ImageView) mask;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Single selection: toggle the tapped sticker and clear all others
                    int adapterPosition = ColorStickerViewHolder.this.getAdapterPosition();
                    // The old state is read before resetSelection wipes it. Example: with flags
                    // [F,T,F], tapping index 1 reads true, the reset gives [F,F,F], and index 1 is
                    // set to false, so nothing is selected and the listener gets null.
                    boolean booleanValue = ColorStickerAdapter.this.selectedList.get(adapterPosition);
                    ColorStickerAdapter.this.resetSelection();
                    ColorStickerAdapter.this.selectedList.set(ColorStickerViewHolder.this.getAdapterPosition(), Boolean.valueOf(!booleanValue));
                    StickerListener stickerListener = ColorStickerAdapter.this.listener;
                    if (stickerListener != null) {
                        // After the toggle only the tapped flag can be true, so the listener gets
                        // that key when it is set and null otherwise.
                        stickerListener.onStickerSelected(ColorStickerAdapter.this.selectedList.contains(Boolean.TRUE) ? ColorStickerAdapter.this.keys.get(adapterPosition) : null);
                    }
                    // Rebinds every row, because a tap can also hide the mask of the row that was
                    // selected before.
                    ColorStickerAdapter.this.notifyDataSetChanged();
                }
            });
        }

        public final void setColor(int red, int green, int blue) {
            this.stickerView.setBackgroundColor(Color.rgb(red, green, blue));
        }

        public final void setMaskVisible(boolean visible) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so a hidden mask still takes up its space
            // in the layout.
            this.maskView.setVisibility(visible ? 0 : 4);
        }
    }
}
