/*
 * Gives a ShapeDrawable a vertical gradient, rebuilt at every resize so it spans the full height.
 */
package com.ellara.skalaview;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {
    GradientShaderFactory() {
    }

    @Override
    public Shader resize(int w, int h) {
        // Stops sit at 0, 0.6 and 1.0, and the last two colours are equal, so the lower 40% is
        // flat; x stays 0, so only height varies.
        return new LinearGradient(0.0f, 0.0f, 0.0f, h, new int[] { -1966849, -657931, -657931 }, new float[] { 0.0f, 0.6f, 1.0f }, Shader.TileMode.REPEAT);
    }
}
