/*
 * Eases a progress value clamped to 0..1 along a power curve: EASE_IN returns t^power, EASE_OUT
 * mirrors it, so t = 0.5 with power 2 gives 0.25 and 0.75.
 */
package com.example.mcsrranked.sim.gui.animate;

/** Power easing of a 0..1 progress. */
public enum EasingType {
    EASE_IN {
        @Override
        public float ease(float t, float power) {
            return (float) Math.pow(clamp(t), power);
        }
    },
    EASE_OUT {
        @Override
        public float ease(float t, float power) {
            return 1f - (float) Math.pow(1f - clamp(t), power);
        }
    };

    public abstract float ease(float t, float power);

    private static float clamp(float t) {
        return Math.max(0f, Math.min(1f, t));
    }
}
