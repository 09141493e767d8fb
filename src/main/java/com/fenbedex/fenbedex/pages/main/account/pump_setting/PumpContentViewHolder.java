/*
 * Caches the four TextViews of a suggestion row once, at construction. The adapter fills the start
 * and end times from the "from" and "to" keys and the value from the matching key. It also
 * relabels the title, keeping the title's original text in the view's tag.
 */
package com.fenbedex.fenbedex.pages.main.account.pump_setting;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;

public final class PumpContentViewHolder extends RecyclerView.ViewHolder {
   private TextView timeStart;
   private TextView timeEnd;
   private TextView value;
   private TextView title;

   public final TextView getTimeEnd() {
      return this.timeEnd;
   }

   public final TextView getTimeStart() {
      return this.timeStart;
   }

   public final TextView getTitle() {
      return this.title;
   }

   public final TextView getValue() {
      return this.value;
   }

   public PumpContentViewHolder(View itemView) {
      super(itemView);
      View view = itemView.findViewById(R.id.tv_debit_time_start);
      this.timeStart = (TextView)view;
      view = itemView.findViewById(R.id.tv_debit_time_end);
      this.timeEnd = (TextView)view;
      view = itemView.findViewById(R.id.tv_debit_value);
      this.value = (TextView)view;
      view = itemView.findViewById(R.id.tv_debit_title);
      this.title = (TextView)view;
   }
}
