// Stand-in for the Flubber animation library (com.appolica.flubber.Flubber), which is not
// served here. Only what the app uses: the Y flip preset (a full turn of the view around its Y
// axis, an ObjectAnimator on rotationY) with the ease-in-quad curve, built through with().
package com.appolica.flubber;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.PathInterpolator;

public class Flubber {

    public static Builder with() {
        return new Builder();
    }

    public enum AnimationPreset {
        FLIP_Y;

        Animator createFor(View view) {
            return ObjectAnimator.ofFloat(view, View.ROTATION_Y, 0f, 360f);
        }
    }

    public enum Curve {
        BZR_EASE_IN_QUAD(0.55f, 0.085f, 0.68f, 0.53f);

        private final float x1, y1, x2, y2;

        Curve(float x1, float y1, float x2, float y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        TimeInterpolator createInterpolator() {
            return new PathInterpolator(x1, y1, x2, y2);
        }
    }

    public static class Builder {

        private AnimationPreset animation = AnimationPreset.FLIP_Y;
        private Curve interpolator;
        private long duration = 300L;
        private boolean autoStart;
        private Animator.AnimatorListener listener;

        public Builder animation(AnimationPreset animation) {
            this.animation = animation;
            return this;
        }

        public Builder interpolator(Curve interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder autoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        public Builder listener(Animator.AnimatorListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds the animation on the view, starting it at once when autoStart is set.
         */
        public Animator createFor(View view) {
            Animator animator = animation.createFor(view);
            animator.setDuration(duration);
            if (interpolator != null) {
                animator.setInterpolator(interpolator.createInterpolator());
            }
            if (listener != null) {
                animator.addListener(listener);
            }
            if (autoStart) {
                animator.start();
            }
            return animator;
        }
    }
}
