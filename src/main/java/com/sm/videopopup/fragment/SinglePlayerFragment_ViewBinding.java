/*
 * Looks up the fragment's two required views in the inflated layout and assigns them to its
 * fields. unbind clears those fields and the stored target, so it can run only once.
 */
package com.sm.videopopup.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sm.videopopup.R;

public class SinglePlayerFragment_ViewBinding implements Unbinder {
    private SinglePlayerFragment target;

    public SinglePlayerFragment_ViewBinding(SinglePlayerFragment target, View source) {
        this.target = target;

        target.clFirstView = Utils.findRequiredViewAsType(source, R.id.clFirstView, "field 'clFirstView'", ConstraintLayout.class);
        target.ivFirstAddVideo = Utils.findRequiredViewAsType(source, R.id.ivFirstAddVideo, "field 'ivFirstAddVideo'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SinglePlayerFragment target = this.target;
        // A second unbind finds the target already cleared and throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.clFirstView = null;
        target.ivFirstAddVideo = null;
    }
}
