package app.gl;

import android.opengl.GLES20;

/**
 * Turns a pending GL error into an exception.
 */
public final class GlErrorCheck
{
    private GlErrorCheck()
    {
    }

    /**
     * Throws a RuntimeException naming op and the error code when GL reports an error, e.g.
     * "glGenTextures: glError 0x502".
     */
    public static void glThrowIfError(String op)
    {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR)
        {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
