/*
 * Shows products in a RecyclerView as a picture and a name, with a line giving the dose step for
 * pen products, and reports the product of a tapped picture to an optional listener. Each bind
 * loads the picture with Glide, sets the name, and passes the product to the holder's bindUnit,
 * which picks the step from the product id through DeviceCodes. The adapter keeps a reference to
 * the caller's list rather than a copy.
 */
package com.fenbedex.fenbedex.pages.synchronize;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.background.uuid.DeviceCodes;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.views.ImageViewBtnAlpha;

import java.util.ArrayList;

public final class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
    private final ArrayList<Product> items;
    private final ProductListener listener;

    public ProductAdapter(ArrayList<Product> items, ProductListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ProductAdapter.ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_product, viewGroup, false);
        return new ProductAdapter.ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductAdapter.ProductViewHolder viewHolder, int position) {
        // The product is captured on each bind, so the click handler reports the product the
        // recycled holder shows now.
        final Product product = this.items.get(position);
        viewHolder.getImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With no listener, taps on the picture are ignored.
                if (ProductAdapter.this.listener != null) {
                    ProductAdapter.this.listener.onProductSelected(product);
                }
            }
        });
        Glide.with(viewHolder.getImage().getContext()).load(product.getPictureUrl()).into(viewHolder.getImage());
        viewHolder.getNameLabel().setText(product.getName());
        viewHolder.bindUnit(product);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public interface ProductListener {
        void onProductSelected(Product product);
    }

    public final class ProductViewHolder extends RecyclerView.ViewHolder {
        private final ImageViewBtnAlpha image;
        private final TextView nameLabel;
        private final TextView unitLabel;

        public ProductViewHolder(View itemView) {
            super(itemView);
            View imageView = itemView.findViewById(R.id.image);
            this.image = (ImageViewBtnAlpha) imageView;
            View labelView = itemView.findViewById(R.id.labelProduct);
            this.nameLabel = (TextView) labelView;
            View unitView = itemView.findViewById(R.id.tvUnit);
            this.unitLabel = (TextView) unitView;
        }

        public final ImageViewBtnAlpha getImage() {
            return this.image;
        }

        public final TextView getNameLabel() {
            return this.nameLabel;
        }

        // Shows the dose step of pen products, empty for the rest
        public final void bindUnit(Product product) {
            String unitText;
            // Non-pen products get the label cleared rather than left as it is, because a recycled
            // holder may still show a pen's text.
            if (product.getProductType() != AppState.TherapyType.pen) {
                this.unitLabel.setText("");
                return;
            }
            // The checks run in order: half, two, then five, with one as the fallback, so an id
            // accepted by more than one check takes the first step listed. For example, an id that
            // isHalfUnit accepts shows the adjust_by_unit string formatted with "0.5".
            if (DeviceCodes.isHalfUnit(product.getId())) {
                unitText = String.format(this.unitLabel.getContext().getString(R.string.adjust_by_unit), "0.5");
                this.unitLabel.setText(unitText);
            } else if (DeviceCodes.isTwoUnit(product.getId())) {
                unitText = String.format(this.unitLabel.getContext().getString(R.string.adjust_by_unit), "2");
                this.unitLabel.setText(unitText);
            } else if (DeviceCodes.isFiveUnit(product.getId())) {
                unitText = String.format(this.unitLabel.getContext().getString(R.string.adjust_by_unit), "5");
                this.unitLabel.setText(unitText);
            } else {
                // A pen id that none of the three checks accepts is shown with a step of one unit.
                unitText = String.format(this.unitLabel.getContext().getString(R.string.adjust_by_unit), "1");
                this.unitLabel.setText(unitText);
            }
        }
    }
}
