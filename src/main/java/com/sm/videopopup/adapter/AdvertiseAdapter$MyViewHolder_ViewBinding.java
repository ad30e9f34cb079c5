/*
 * Connects the views of an advertise-list row to the fields of its holder, and later releases
 * them. The constructor looks up each view in the row by id and casts it to the field's type.
 * unbind then drops the link and nulls all three fields, and it may run only once per binding.
 */
package com.sm.videopopup.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sm.videopopup.R;

public class AdvertiseAdapter$MyViewHolder_ViewBinding implements Unbinder {
   private AdvertiseAdapter.MyViewHolder holder;

   public AdvertiseAdapter$MyViewHolder_ViewBinding(AdvertiseAdapter.MyViewHolder target, View source) {
      this.holder = target;
      // findRequiredViewAsType throws if the row layout lacks the id or the view has another type,
      // so item_add_view must hold all three ids with matching types.
      target.ivAdvAppIcon = Utils.findRequiredViewAsType(source, R.id.ivAdvAppIcon, "field 'ivAdvAppIcon'", AppCompatImageView.class);
      target.tvAdvAppName = Utils.findRequiredViewAsType(source, R.id.tvAdvAppName, "field 'tvAdvAppName'", AppCompatTextView.class);
      target.rlAppAdv = Utils.findRequiredViewAsType(source, R.id.rlAppAdv, "field 'rlAppAdv'", RelativeLayout.class);
   }

   @Override
   public void unbind() {
      AdvertiseAdapter.MyViewHolder target = this.holder;
      // A second unbind finds holder already null and throws instead of clearing the fields again.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.holder = null;
         target.ivAdvAppIcon = null;
         target.tvAdvAppName = null;
         target.rlAppAdv = null;
      }
   }
}
