/*
 * Listens on a SlidingPanel's slide-out animation and sets the panel to GONE when it ends, so the
 * panel also stops taking layout space instead of merely being invisible.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a sliding panel once its slide-out animation has ended.
 */
final class AnimationEndListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    AnimationEndListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Runs once, after the animation's last frame.
        panel.setVisibility(View.GONE);
    }
}
