/*
 * Connects MainActivity's annotated fields to views in its layout and routes their clicks. The
 * constructor looks up each required view by id, casts it to the field's type and assigns it on
 * the target. The five clickable views are also kept in this object, and each one gets a
 * DebouncingOnClickListener that calls target.onClick. unbind clears every field and listener and
 * works only once; a second call throws IllegalStateException.
 */
package com.sm.videopopup.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.sm.videopopup.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * These references are kept only so that unbind can remove the listeners it set.
     */
    private View appCenterView;
    private View inAppView;
    private View settingView;
    private View popUpView;
    private View fullScreenView;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // description string names the field in that error.
        target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);

        View view;
        // The description names both the field and the onClick method, because this view serves
        // both and the text appears in any lookup or cast error.
        view = Utils.findRequiredView(source, R.id.ivAppCenter, "field 'ivAppCenter' and method 'onClick'");
        target.ivAppCenter = Utils.castView(view, R.id.ivAppCenter, "field 'ivAppCenter'", AppCompatImageView.class);
        appCenterView = view;
        // A debouncing listener ignores a second click that arrives before the first has been
        // handled, so a double tap cannot, for example, start two permission requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = Utils.findRequiredView(source, R.id.ivInApp, "field 'ivInApp' and method 'onClick'");
        target.ivInApp = Utils.castView(view, R.id.ivInApp, "field 'ivInApp'", AppCompatImageView.class);
        inAppView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = Utils.findRequiredView(source, R.id.ivSetting, "field 'ivSetting' and method 'onClick'");
        target.ivSetting = Utils.castView(view, R.id.ivSetting, "field 'ivSetting'", AppCompatImageView.class);
        settingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        target.flNativeAd = Utils.findRequiredViewAsType(source, R.id.flNativeAd, "field 'flNativeAd'", FrameLayout.class);

        target.ivTop = Utils.findRequiredViewAsType(source, R.id.ivTop, "field 'ivTop'", ImageView.class);

        target.ivBottom = Utils.findRequiredViewAsType(source, R.id.ivBottom, "field 'ivBottom'", ImageView.class);

        view = Utils.findRequiredView(source, R.id.llPopUpView, "field 'llPopUpView' and method 'onClick'");
        target.llPopUpView = Utils.castView(view, R.id.llPopUpView, "field 'llPopUpView'", LinearLayout.class);
        popUpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        view = Utils.findRequiredView(source, R.id.llFullScreenView, "field 'llFullScreenView' and method 'onClick'");
        target.llFullScreenView = Utils.castView(view, R.id.llFullScreenView, "field 'llFullScreenView'", LinearLayout.class);
        fullScreenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);

        target.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", NavigationView.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A null target means unbind has already run.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before any other work, so a repeated call fails at the check above.
        this.target = null;

        target.tbMain = null;
        target.ivAppCenter = null;
        target.ivInApp = null;
        target.ivSetting = null;
        target.flNativeAd = null;
        target.ivTop = null;
        target.ivBottom = null;
        target.llPopUpView = null;
        target.llFullScreenView = null;
        target.drawerLayout = null;
        target.navView = null;

        // Removing the listeners drops their reference to the activity through the anonymous
        // classes; the views are then released.
        appCenterView.setOnClickListener(null);
        appCenterView = null;

        inAppView.setOnClickListener(null);
        inAppView = null;

        settingView.setOnClickListener(null);
        settingView = null;

        popUpView.setOnClickListener(null);
        popUpView = null;

        fullScreenView.setOnClickListener(null);
        fullScreenView = null;
    }
}
