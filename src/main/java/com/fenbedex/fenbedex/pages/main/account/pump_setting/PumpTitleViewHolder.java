/*
 * Caches the three TextViews of a section title row. The adapter fills them from the section's
 * "title", "proposed" and "doctor_name" keys, and the proposed value goes into the date view.
 */
package com.fenbedex.fenbedex.pages.main.account.pump_setting;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;

public final class PumpTitleViewHolder extends RecyclerView.ViewHolder {
   private TextView title;
   private TextView date;
   private TextView doctor;

   public final TextView getDate() {
      return this.date;
   }

   public final TextView getDoctor() {
      return this.doctor;
   }

   public final TextView getTitle() {
      return this.title;
   }

   /**
    * Each lookup runs once per inflated view, and the getters return these cached views.
    */
   public PumpTitleViewHolder(View itemView) {
      super(itemView);
      View view = itemView.findViewById(R.id.tv_title);
      this.title = (TextView)view;
      view = itemView.findViewById(R.id.tv_debit_date);
      this.date = (TextView)view;
      view = itemView.findViewById(R.id.tv_debit_doctor);
      this.doctor = (TextView)view;
   }
}
