/*
 * Binds VideoFolderActivity's annotated views by id from a root view, and only the back icon gets
 * a click listener, which calls the activity's onClick. A missing id fails during construction
 * with a message naming the field. unbind nulls the fields, removes that listener and may run only
 * once; a second call throws IllegalStateException.
 */
package com.sm.videopopup.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.ads.NativeAdLayout;
import com.sm.videopopup.R;
import com.sm.videopopup.utils.view.CustomRecyclerView;

public class VideoFolderActivity_ViewBinding implements Unbinder {
  private VideoFolderActivity target;

  private View viewIcBack;

  public VideoFolderActivity_ViewBinding(final VideoFolderActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.icBack, "field 'icBack' and method 'onClick'");
    target.icBack = Utils.castView(view, R.id.icBack, "field 'icBack'", ImageView.class);
    viewIcBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The activity's onClick takes no view because the back icon is the only view bound to it.
        target.onClick();
      }
    });
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    target.rvVideoFolder = Utils.findRequiredViewAsType(source, R.id.rvVideoFolder, "field 'rvVideoFolder'", CustomRecyclerView.class);
    target.llEmptyViewMain = Utils.findRequiredViewAsType(source, R.id.llEmptyViewMain, "field 'llEmptyViewMain'", LinearLayout.class);
    target.fb_native_ad_container = Utils.findRequiredViewAsType(source, R.id.fb_native_ad_container, "field 'fb_native_ad_container'", NativeAdLayout.class);
    target.tvPageTitle = Utils.findRequiredViewAsType(source, R.id.tvPageTitle, "field 'tvPageTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoFolderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first so that any later call hits the guard above.
    this.target = null;

    target.icBack = null;
    target.tbMain = null;
    target.rvVideoFolder = null;
    target.llEmptyViewMain = null;
    target.fb_native_ad_container = null;
    target.tvPageTitle = null;

    // Removing the listener stops the back icon from holding the anonymous listener, which
    // references the activity.
    viewIcBack.setOnClickListener(null);
    viewIcBack = null;
  }
}
