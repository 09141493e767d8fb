/*
 * Shows a list of header rows and product rows, with a different row layout and binding per view
 * type. getItemViewType picks the type from the item's class, its therapy type and its product id.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder sends the row to one bind
 * method. The CompatibleItems builder supplies connection icons and tutorial strings for device
 * rows. Taps and switch changes go to the OnItemActionListener. The list stays unset until
 * setItems is called, so getItemCount cannot run before that.
 */
package com.fenbedex.fenbedex.pages.main.account.compatible;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.webservices.restapi.YpsomedApi;

import java.util.List;

public class CompatibleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds HeaderItem and Product objects in display order. Only setItems assigns it, and every
     * item method reads from it by position.
     */
    private List<Object> items;
    private CompatibleAdapter.OnItemActionListener listener;
    /**
     * Gives bindDevice the icon resource and the tutorial string that decides whether the video
     * icon is shown.
     */
    private CompatibleItems builder;
    /**
     * Used by the registration check to read the token and to store the email and country it gets
     * back.
     */
    private Context context;

    public CompatibleAdapter(Context ctx, CompatibleItems builder, CompatibleAdapter.OnItemActionListener listener) {
        this.builder = builder;
        this.listener = listener;
        context = ctx;
    }

    /**
     * The old listener is removed before setChecked. Without that, a recycled holder's listener
     * would fire onCheckChanged for a change made by code rather than by the user, reporting the
     * previous row's product. The listener captures the position from bind time.
     */
    private void bindSwitch(final YpsomedViewHolder holder, final Product product, final int position, boolean isChecked){
        holder.switchView.setEnabled(true);
        holder.switchView.setOnCheckedChangeListener(null);
        holder.switchView.setChecked(isChecked);
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(listener != null)
                    listener.onCheckChanged(b, product, position);
            }
        });
    }

    /**
     * The switch stays disabled until the CheckRegister callback decides its state and bindSwitch
     * enables it again. Each bind of this row starts a new check.
     */
    private void bindYpsomed(final YpsomedViewHolder holder, final Product product, final int position)  {
        Glide.with(holder.itemView.getContext()).load(product.getPictureUrl()).into(holder.picture);

        String name = product.getName();
        holder.name.setText(name);

        holder.guideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onGuideClick(product);
            }
        });
        holder.switchView.setEnabled(false);
        // Registration counts only when the code is 201 and country, email and id are all
        // non-null. In that case it stores the email and the lowercased country and turns the
        // switch on. Any other reply clears the stored email and stores the FRANCE constant's name
        // as the country, and the switch is off.
        YpsomedApi.getInstance().CheckRegister(AppState.getInstance().getToken(context), new YpsomedApi.RegisterCallback() {
            @Override
            public void onSuccess(String country, String email, String id, int code) {
                boolean isChecked = false;
                if(code == 201 && country != null && email != null && id != null) {
                    AppState.getInstance().setEmailOfYpsomed(context, email);
                    AppState.getInstance().setCountryOfYpsomed(context, country.toLowerCase());
                    isChecked = true;
                }else{
                    AppState.getInstance().setEmailOfYpsomed(context,"");
                    AppState.getInstance().setCountryOfYpsomed(context,AppState.Country.FRANCE.name());
                }
                bindSwitch(holder, product, position, isChecked);
            }
        });
    }
    /**
     * The video icon hides when getTutorial returns an empty string. For example, a Bluetooth
     * glucometer with id 48 gets a non-empty URL, so the icon is visible. A pump or CGM row always
     * gets "", so the icon is GONE.
     */
    private void bindDevice(final DeviceViewHolder holder, final Product product) {
        Glide.with(holder.itemView.getContext()).load(product.getPictureUrl()).into(holder.picture);

        String name = product.getName();
        String connectType = product.getConnectType();
        holder.name.setText(name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onItemClick(product, holder.getAdapterPosition());
            }
        });

        int iconResId = builder.getConnectIcon(connectType);
        holder.deviceIcon.setImageResource(iconResId);

        String tutorial = builder.getTutorial(product.getId(),product.getBrand().getName(), product.getConnectType());
        holder.videoIcon.setVisibility(tutorial.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void bindHeader(HeaderViewHolder holder, HeaderItem headerItem) {
        holder.brand.setText(headerItem.getBrand());
        holder.content.setText(headerItem.getContent());
    }

    /**
     * Used for type 5 rows: the whole row opens the guide, and guideIcon is never touched.
     */
    private void bindSimpleItem(GuideViewHolder cvh, final Product product){
        Glide.with(cvh.itemView.getContext()).load(product.getPictureUrl()).into(cvh.picture);

        String name = product.getName();
        cvh.name.setText(name);
        cvh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onGuideClick(product);

            }
        });
    }
    /**
     * Used for type 3 rows: only the guide icon is clickable, and the row itself has no click
     * listener.
     */
    private void bindGuideItem(GuideViewHolder cvh, final Product product) {
        Glide.with(cvh.itemView.getContext()).load(product.getPictureUrl()).into(cvh.picture);

        String name = product.getName();
        cvh.name.setText(name);

        cvh.guideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onGuideClick(product);
            }
        });
    }

    /**
     * Headers map to 0. Pump products with id 96 map to 3 and id 97 maps to 4 (the switch row).
     * Other pumps map to 1, continuous monitoring products map to 5, and everything else maps to
     * 1. Example: a pump with id 97 gives 4, which inflates the switch layout and binds through
     * bindYpsomed. Any non-header item must be a Product, or the cast fails.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof HeaderItem)
            return 0;
        Product product = (Product) items.get(position);
        if (product.getProductType() == AppState.TherapyType.pump) {
            switch (product.getId()) {
                case 96:
                    return 3;

                case 97:
                    return 4;
            }
            return 1;
        }
        if (product.getProductType() == AppState.TherapyType.continuousMonitoring) {
            return 5;
        }
        return 1;
    }

    protected class GuideViewHolder extends RecyclerView.ViewHolder {
        private ImageView picture;
        private TextView name;
        private ImageView guideIcon;

        private GuideViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.ivPic);
            name = (TextView) itemView.findViewById(R.id.tvName);
            guideIcon = (ImageView) itemView.findViewById(R.id.ivGuide);
        }
    }
    protected class YpsomedViewHolder extends RecyclerView.ViewHolder{
        private ImageView picture;
        private TextView name;
        private Switch switchView;
        private ImageView guideIcon;
        public YpsomedViewHolder(View itemView){
            super(itemView);
            picture = (ImageView)itemView.findViewById(R.id.ivPic);
            name = (TextView)itemView.findViewById(R.id.tvName);
            switchView = (Switch)itemView.findViewById(R.id.switchLibre);
            guideIcon = (ImageView) itemView.findViewById(R.id.ivGuide);
        }
    }

    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView brand;
        private TextView content;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            brand = (TextView) itemView.findViewById(R.id.tvBrand);
            content = (TextView) itemView.findViewById(R.id.tvContent);
        }
    }

    protected class DeviceViewHolder extends RecyclerView.ViewHolder {
        private ImageView picture;
        private TextView name;
        private ImageView videoIcon;
        private ImageView deviceIcon;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.ivPic);
            name = (TextView) itemView.findViewById(R.id.tvName);
            videoIcon = (ImageView) itemView.findViewById(R.id.ivVideo);
            deviceIcon = (ImageView) itemView.findViewById(R.id.ivDevice);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The cases must mirror onCreateViewHolder. The default case takes type 1 and casts to
     * DeviceViewHolder, so any new type needs a case in both places.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int p) {
        switch (holder.getItemViewType()) {
            case 0: // header
                bindHeader((HeaderViewHolder) holder, (HeaderItem) items.get(p));
                break;

            case 3: // guide
                bindGuideItem((GuideViewHolder) holder, (Product) items.get(p));
                break;
            case 4: //switch
                bindYpsomed((YpsomedViewHolder) holder, (Product)items.get(p), p);
                break;
            case 5: //cgm guide
                bindSimpleItem((GuideViewHolder) holder, (Product) items.get(p));
                break;
            default: // simple item
                bindDevice((DeviceViewHolder) holder, (Product) items.get(p));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 3 and 5 both use GuideViewHolder but inflate different layouts.
        switch (viewType) {
            case 0:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_compatible_header, parent, false));

            case 3:
                return new GuideViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_compatible_pump, parent, false));
            case 4:
                return new YpsomedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_compatible_ypsomed, parent, false));
            case 5:
                return new GuideViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_compatible_cgm, parent, false));

            default:
                return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_compatible, parent, false));
        }
    }

    /**
     * Stores the list reference as given and rebinds every row. A list returned by
     * CompatibleItems.filter for an empty query is the builder's own list.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * onItemClick comes from device rows, onGuideClick comes from guide icons and guide rows, and
     * onCheckChanged comes from the switch row.
     */
    public interface OnItemActionListener {
        void onItemClick(Product dev, int pos);

        void onGuideClick(Product product);

        void onCheckChanged(boolean isChecked, Product product, int position);
    }
}
