/*
 * Shows and hides a bottom panel. When opening, setOpen pins the panel to the bottom of a
 * RelativeLayout parent and slides it up by its own height. When closing, it slides the panel down
 * while the fade loaded in the constructor plays with it. The animationDuration attribute sets the
 * timing, with 300 ms as the default, and the open flag makes a repeated call with the same target
 * a no-op.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {

	private int duration = 300;
	private boolean open = false;

	private Animation fadeAnimation = null;

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);

		duration = typedArray.getInt(R.styleable.SlidingPanel_animationDuration, 300);

		typedArray.recycle();

		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	/**
	 * Only the closing slide gets this listener, so it receives the end of a hide animation;
	 * setOpen leaves the panel VISIBLE while that animation runs.
	 */
	Animation.AnimationListener animationListener = new AnimationEndListener(this);

	public final void setOpen(boolean bVisible, boolean bAnimate) {
		if (bVisible == open) {
			return;
		}

		Rect rect = new Rect();
		// True when any part of the panel is on screen; a closing panel that is off screen is
		// hidden at once instead of animated.
		boolean bVisibleRect = this.getLocalVisibleRect(rect);

		TranslateAnimation anim = null;
		// Passing true makes every child share the set's interpolator and duration.
		AnimationSet as = new AnimationSet(true);

		open = bVisible;

		if (open) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			setLayoutParams(params);
			setVisibility(View.VISIBLE);

			if (bAnimate) {
				// Starts shifted down by the panel's height, e.g. 120 px, and moves to 0; before
				// the first layout getHeight is 0, so no slide is seen.
				anim = new TranslateAnimation(0, 0, this.getHeight(), 0);
			}

		} else {

			if (bAnimate && bVisibleRect) {
				anim = new TranslateAnimation(0, 0, 0, this.getHeight());
				anim.setAnimationListener(animationListener);

				as.addAnimation(fadeAnimation);
			} else {
				setVisibility(View.GONE);
			}

		}

		// anim stays null after an unanimated open and after any close that is not an animated
		// on-screen slide, so nothing starts.
		if (bAnimate && anim != null) {
			as.addAnimation(anim);
			as.setDuration(duration);
			as.setInterpolator(new AccelerateInterpolator(1.0f));
			this.startAnimation(as);
		}
	}

	static class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
		int value;

		private SavedState(Parcel parcel) {
			super(parcel);
			// Must read the int after the base state, in the same order writeToParcel writes it.
			this.value = parcel.readInt();
		}

		SavedState(Parcel parcel, byte marker) {
			this(parcel);
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			super.writeToParcel(parcel, flags);
			parcel.writeInt(this.value);
		}
	}

}
