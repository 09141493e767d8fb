/*
 * Binds each DiabDevice of the given list to an item_device row. A row shows the product name, a
 * device label and serial chosen by device type, an edit button shown only for clipsuline and
 * gluconext, and a colored sticker. Edit and delete taps go to the DeviceActionListener with the
 * row's current adapter position. The list is kept by reference, so changes made to it elsewhere
 * show only after a matching notify call or a new adapter.
 */
package com.fenbedex.fenbedex.pages.main.account.devices;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.background.uuid.DeviceCodes;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.device.ColorSticker;
import com.fenbedex.fenbedex.device.DiabDevice;

import java.util.ArrayList;

class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.DeviceViewHolder> {

    private ArrayList<DiabDevice> devices;
    private DeviceActionListener listener;

    /**
     * The position given is the holder's adapter position at tap time. RecyclerView reports this
     * as NO_POSITION (-1) while a row is being removed or not yet laid out.
     */
    public interface DeviceActionListener {
        void onEditDevice(DiabDevice d, int position);
        void onDeleteDevice(DiabDevice d, int position);
    }

    public DevicesAdapter(ArrayList<DiabDevice> devices, DeviceActionListener listener) {
        this.devices = devices;
        this.listener = listener;
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        private TextView productName;
        private ImageView editButton;
        private TextView deviceLabel;
        private TextView serialNumber;
        private TextView deleteButton;
        private View sticker;

        public DeviceViewHolder(View v) {
            super(v);
            productName = v.findViewById(R.id.labelProduct);
            editButton = v.findViewById(R.id.btnEditProduct);
            deviceLabel = v.findViewById(R.id.labelDevice);
            serialNumber = v.findViewById(R.id.labelSerialNumber);
            deleteButton = v.findViewById(R.id.btnDelete);
            sticker = v.findViewById(R.id.viewSticker);
        }

        /**
         * The color comes from AppState for the sticker id and is drawn opaque, since Color.rgb
         * sets full alpha.
         */
        public void bindSticker(final String id) {
            ColorSticker sticker = AppState.getInstance().getColorFor(id);
            this.sticker.setBackgroundColor(Color.rgb(sticker.getRedChannel(), sticker.getGreenChannel(), sticker.getBlueChannel()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final DeviceViewHolder holder, final int position) {
        final DiabDevice d = devices.get(position);

        holder.productName.setText(d.getProduct().getName());
        // Listeners are reattached on every bind, so a recycled holder always acts on the device
        // it now shows.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The adapter position is read at tap time because rows above may be removed
                    // with notifyItemRemoved without this row being rebound.
                    listener.onEditDevice(d, holder.getAdapterPosition());
                }
            }
        });

        int visibility = View.VISIBLE;

        // Clipsuline devices show their id as the serial number.
        if (d.getType() == AppState.DeviceType.clipsuline) {
            holder.deviceLabel.setText(R.string.clipsulin);
            holder.serialNumber.setText(d.getId());
        } else if (d.getType() == AppState.DeviceType.gluconext) {
            // Gluconext devices are told apart by the model number DeviceCodes derives from the
            // id. "GNA1" shows the gluconext label and "GNI1" the infrared label. Any other code
            // shows "???" with serial "N/A".
            final String modelNumber = DeviceCodes.getModelNumber(d.getId());
            switch (modelNumber) {
                case "GNA1": {
                    holder.deviceLabel.setText(R.string.gluconext);
                    holder.serialNumber.setText(d.getId());
                    break;
                }
                case "GNI1": {
                    holder.deviceLabel.setText(R.string.gluconext_infrared);
                    holder.serialNumber.setText(d.getId());
                    break;
                }
                default: {
                    holder.deviceLabel.setText("???");
                    holder.serialNumber.setText("N/A");
                    break;
                }
            }
        } else {
            // only clipsuline and gluconext devices can be edited
            visibility = View.INVISIBLE;
            if (d.getType() == AppState.DeviceType.blemeter) {
                holder.deviceLabel.setText(R.string.bluetooth_glucose_meter);
            } else if (d.getType() == AppState.DeviceType.scale) {
                holder.deviceLabel.setText(R.string.scale);
            } else if (d.getType() == AppState.DeviceType.nfcpencil) {
                holder.deviceLabel.setText(R.string.novo_pen);
            } else {
                holder.deviceLabel.setText("???");
            }
            holder.serialNumber.setText("N/A");
        }

        // Visibility is set on every bind because holders are reused. A row hidden for a scale
        // would otherwise keep its edit button hidden when rebound to a clipsuline.
        holder.editButton.setVisibility(visibility);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteDevice(d, holder.getAdapterPosition());
                }
            }
        });

        holder.bindSticker(d.getStickerColor());
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the layout params are resolved
        // but the RecyclerView does the attaching.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        return new DeviceViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
