/*
 * Fixed texture settings: the default texture unit and target, the GLES20 names of the min and mag
 * filter and S and T wrap parameters, and the filter modes for both.
 */
package app.gl.constants;

import android.opengl.GLES20;

/**
 * Texture defaults.
 */
public final class GlConstants
{
    public static final int DEFAULT_TEXTURE_UNIT = GLES20.GL_TEXTURE0;
    public static final int DEFAULT_TEXTURE_TARGET = GLES20.GL_TEXTURE_2D;

    public static final int TEXTURE_MIN_FILTER = GLES20.GL_TEXTURE_MIN_FILTER;
    public static final int TEXTURE_MAG_FILTER = GLES20.GL_TEXTURE_MAG_FILTER;
    public static final int TEXTURE_WRAP_S = GLES20.GL_TEXTURE_WRAP_S;
    public static final int TEXTURE_WRAP_T = GLES20.GL_TEXTURE_WRAP_T;

    /**
     * Held as floats, the value type glTexParameterf takes; both filter modes are linear.
     */
    public static final float MIN_FILTER_MODE = (float) GLES20.GL_LINEAR;
    public static final float MAG_FILTER_MODE = (float) GLES20.GL_LINEAR;

    private GlConstants()
    {
    }
}
