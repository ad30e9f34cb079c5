/*
 * Connects the thumbnail, duration and overlay views of a video row to the holder's fields and
 * nulls them on unbind. The lookups go by id and check the type. The binding can be released only
 * once.
 */
package com.sm.videopopup.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sm.videopopup.R;

public class ItemAdapter$MyViewHolder_ViewBinding implements Unbinder {
   private ItemAdapter.MyViewHolder holder;

   public ItemAdapter$MyViewHolder_ViewBinding(ItemAdapter.MyViewHolder target, View source) {
      this.holder = target;
      // Each lookup throws if item_gallery_list has no view with this id or the view is of another
      // class.
      target.ivImage1 = Utils.findRequiredViewAsType(source, R.id.ivImage1, "field 'ivImage1'", ImageView.class);
      target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
      target.rlTransparent = Utils.findRequiredViewAsType(source, R.id.rlTransparent, "field 'rlTransparent'", RelativeLayout.class);
   }

   @Override
   public void unbind() {
      ItemAdapter.MyViewHolder target = this.holder;
      // A null holder means unbind already ran, so a repeat call throws rather than silently
      // passing.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.holder = null;
         target.ivImage1 = null;
         target.tvDuration = null;
         target.rlTransparent = null;
      }
   }
}
