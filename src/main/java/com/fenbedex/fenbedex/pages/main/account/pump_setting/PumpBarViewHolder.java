/*
 * ViewHolder for separator bar rows; it holds no child views, and the adapter binds nothing to it.
 */
package com.fenbedex.fenbedex.pages.main.account.pump_setting;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PumpBarViewHolder extends RecyclerView.ViewHolder {
   public PumpBarViewHolder(View itemView) {
      super(itemView);
   }
}
