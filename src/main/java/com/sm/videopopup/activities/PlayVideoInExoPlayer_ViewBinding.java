/*
 * Binds PlayVideoInExoPlayer's flContainer field to its layout view. unbind clears the field and
 * throws IllegalStateException if it is called a second time.
 */
package com.sm.videopopup.activities;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sm.videopopup.R;

public class PlayVideoInExoPlayer_ViewBinding implements Unbinder {
    private PlayVideoInExoPlayer target;

    public PlayVideoInExoPlayer_ViewBinding(PlayVideoInExoPlayer target, View source) {
        this.target = target;

        target.flContainer = Utils.findRequiredViewAsType(source, R.id.flContainer, "field 'flContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        PlayVideoInExoPlayer target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.flContainer = null;
    }
}
