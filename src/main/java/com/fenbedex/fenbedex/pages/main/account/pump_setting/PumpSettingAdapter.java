/*
 * Turns the flat PumpSettingContent list into RecyclerView rows. Each item's type doubles as its
 * view type: 0 inflates a title row, 1 a suggestion row, and any other value a bar.
 * onBindViewHolder casts the holder by that same type, so the two switches must stay in step. JSON
 * fields are read with getString, so a missing key throws JSONException, which is rethrown
 * unchecked.
 */
package com.fenbedex.fenbedex.pages.main.account.pump_setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class PumpSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * Holds the caller's list by reference rather than a copy, so item count and positions follow
    * that list.
    */
   private ArrayList<PumpSettingContent> items;
   /**
    * Used only to look up the sensitivity and ratio label strings.
    */
   private Context context;

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public int getItemViewType(int position) {
      return this.items.get(position).getType();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      PumpSettingContent item = this.items.get(position);
      String typeStr;
      JSONObject object;
      try {
         switch(item.getType()) {
         case 0:
            object = item.getContent();
            PumpTitleViewHolder titleViewHolder = (PumpTitleViewHolder)holder;
            titleViewHolder.getTitle().setText(object != null?object.getString("title"):null);
            // The date view shows the "proposed" value and the doctor view shows "doctor_name";
            // "title" is the key the activity inserted.
            titleViewHolder.getDate().setText(object != null?object.getString("proposed"):null);
            titleViewHolder.getDoctor().setText(object != null?object.getString("doctor_name"):null);
            return;
         case 1:
            object = item.getContent();
            PumpContentViewHolder contentViewHolder = (PumpContentViewHolder)holder;
            contentViewHolder.getTimeStart().setText(object != null?object.getString("from"):null);
            contentViewHolder.getTimeEnd().setText(object != null?object.getString("to"):null);
            // "rate" is the default value key. "sensitivity" or "ratio" switch both the key and
            // the label. A row with none of the three keeps its time range and leaves value and
            // label untouched. Rate rows get back the label the layout gave them.
            typeStr = "rate";
            Boolean hasRate = null;
            if(object != null) {
               hasRate = object.has("rate");
            }

            if(!hasRate) {
               if(object.has("sensitivity")) {
                  contentViewHolder.getTitle().setText(this.context.getText(R.string.sensitivity));
                  typeStr = "sensitivity";
               } else {
                  if(!object.has("ratio")) {
                     return;
                  }

                  contentViewHolder.getTitle().setText(this.context.getText(R.string.ratio));
                  typeStr = "ratio";
               }
            } else {
               contentViewHolder.getTitle().setText((CharSequence)contentViewHolder.getTitle().getTag());
            }

            // getString also returns numbers as text. For example,
            // {"from":"00:00","to":"06:00","ratio":10} shows the ratio label as the title and "10"
            // as the value.
            contentViewHolder.getValue().setText(object.getString(typeStr));
            break;
         // Bars carry no content, so nothing is bound.
         case 2:
         default:
         }
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
      View itemView;
      switch(viewType) {
      case 0:
         itemView = layoutInflater.inflate(R.layout.item_account_pump_setting_type_title, parent, false);
         return new PumpTitleViewHolder(itemView);
      case 1:
         itemView = layoutInflater.inflate(R.layout.item_account_pump_setting_content, parent, false);
         PumpContentViewHolder contentHolder = new PumpContentViewHolder(itemView);
         // Holders are recycled between rows, and sensitivity or ratio rows overwrite this label.
         // The layout's original text is therefore saved in the tag once, here, so a later rate
         // row can restore it.
         contentHolder.getTitle().setTag(contentHolder.getTitle().getText());
         return contentHolder;
      default:
         itemView = layoutInflater.inflate(R.layout.item_account_pump_setting_bar, parent, false);
         return new PumpBarViewHolder(itemView);
      }
   }

   public PumpSettingAdapter(ArrayList<PumpSettingContent> data, Context mContext) {
      super();
      this.items = data;
      this.context = mContext;
   }

   // Rethrows a checked exception without wrapping it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call site, so the JSONException escapes without a
      // throws clause.
      throw (T) thrown;
   }
}
