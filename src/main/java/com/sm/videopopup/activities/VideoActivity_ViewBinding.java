/*
 * Binds VideoActivity's annotated view fields by id from a root view, routes clicks on the back
 * icon and play button to target.onClick, and undoes all of it in unbind. Each lookup is required,
 * so a layout missing one of these ids fails during construction with a message naming the field.
 * The two clickable views are kept in fields so that unbind can remove their listeners; unbind may
 * run once, and a second call throws IllegalStateException.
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sm.videopopup.R;
import com.sm.videopopup.utils.view.CustomRecyclerView;

public class VideoActivity_ViewBinding implements Unbinder {
  private VideoActivity target;

  private View viewIcBack;

  private View viewFbPlayButton;

  public VideoActivity_ViewBinding(final VideoActivity target, View source) {
    this.target = target;

    View view;
    target.fb_native_ad_container = Utils.findRequiredViewAsType(source, R.id.fb_native_ad_container, "field 'fb_native_ad_container'", NativeAdLayout.class);
    view = Utils.findRequiredView(source, R.id.icBack, "field 'icBack' and method 'onClick'");
    target.icBack = Utils.castView(view, R.id.icBack, "field 'icBack'", ImageView.class);
    viewIcBack = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before passing one on to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the clicked view so onClick can switch on its id.
        target.onClick(v);
      }
    });
    target.tvPageTitle = Utils.findRequiredViewAsType(source, R.id.tvPageTitle, "field 'tvPageTitle'", TextView.class);
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    target.rvVideo = Utils.findRequiredViewAsType(source, R.id.rvVideo, "field 'rvVideo'", CustomRecyclerView.class);
    target.llEmptyViewMain = Utils.findRequiredViewAsType(source, R.id.llEmptyViewMain, "field 'llEmptyViewMain'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.fbPlayButton, "field 'fbPlayButton' and method 'onClick'");
    target.fbPlayButton = Utils.castView(view, R.id.fbPlayButton, "field 'fbPlayButton'", FloatingActionButton.class);
    viewFbPlayButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    VideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first so that any later call hits the guard above.
    this.target = null;

    target.fb_native_ad_container = null;
    target.icBack = null;
    target.tvPageTitle = null;
    target.tbMain = null;
    target.rvVideo = null;
    target.llEmptyViewMain = null;
    target.fbPlayButton = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the activity.
    viewIcBack.setOnClickListener(null);
    viewIcBack = null;
    viewFbPlayButton.setOnClickListener(null);
    viewFbPlayButton = null;
  }
}
