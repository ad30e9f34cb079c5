/*
 * Connects the views of a folder row to the fields of its holder and clears them again on unbind.
 * Each lookup goes by id and casts to the field's type. A second unbind throws because the holder
 * reference is already null.
 */
package com.sm.videopopup.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sm.videopopup.R;

public class FolderVideoAdapter$MyViewHolder_ViewBinding implements Unbinder {
   private FolderVideoAdapter.MyViewHolder holder;

   public FolderVideoAdapter$MyViewHolder_ViewBinding(FolderVideoAdapter.MyViewHolder target, View source) {
      this.holder = target;
      // findRequiredViewAsType throws when item_gallery_folder lacks the id or the view's type
      // differs, so the layout must match these three fields.
      target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
      target.tvFolder = Utils.findRequiredViewAsType(source, R.id.tvFolder, "field 'tvFolder'", AppCompatTextView.class);
      target.tvFolderCount = Utils.findRequiredViewAsType(source, R.id.tvFolderCount, "field 'tvFolderCount'", AppCompatTextView.class);
   }

   @Override
   public void unbind() {
      FolderVideoAdapter.MyViewHolder target = this.holder;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // The holder reference is cleared first, so any later unbind call fails at the null
         // check.
         this.holder = null;
         target.ivImage = null;
         target.tvFolder = null;
         target.tvFolderCount = null;
      }
   }
}
