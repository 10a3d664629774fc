/*
 * Checks GlTexture's call order through a Robolectric shadow of GLES20 that writes each
 * intercepted call into a text log. The first test expects a texture made without an id to be
 * generated, set up on its unit and unbound, and one made with an id to bind without generating
 * anything. The second expects a GL error after generation to be thrown with the call's name and a
 * negative id to be rejected by GlIdChecks.
 */
package app.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.opengl.GLES20;

import app.gl.ids.GlIdChecks;
import app.gl.texture.GlTexture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlTextureTest.Gl.class)
public class GlTextureTest
{
    /**
     * Logs the GL calls (units from GL_TEXTURE0, "target:id" binds, "name=value" parameters); the
     * new texture's id is 7.
     */
    @Implements(GLES20.class)
    public static class Gl
    {
        /**
         * Static because the shadowed methods are static; cleared before each test.
         */
        static String calls;
        /**
         * What glGetError returns, so a test can make every error check fail.
         */
        static int error;

        @Implementation
        protected static void glGenTextures(int n, int[] ids, int offset)
        {
            ids[offset] = 7;
            calls += "gen ";
        }

        @Implementation
        protected static void glActiveTexture(int unit)
        {
            calls += "unit" + (unit - GLES20.GL_TEXTURE0) + " ";
        }

        @Implementation
        protected static void glBindTexture(int target, int id)
        {
            calls += target + ":" + id + " ";
        }

        @Implementation
        protected static void glTexParameterf(int target, int name, float value)
        {
            calls += name + "=" + value + " ";
        }

        @Implementation
        protected static void glTexParameteri(int target, int name, int value)
        {
            calls += name + "=" + value + " ";
        }

        @Implementation
        protected static int glGetError()
        {
            return error;
        }
    }

    @Before
    public void clear()
    {
        Gl.calls = "";
        Gl.error = GLES20.GL_NO_ERROR;
    }

    @Test
    public void makesOrWrapsATextureAndBindsItOnItsUnit()
    {
        GlTexture made = new GlTexture(GLES20.GL_TEXTURE1, 0, null, 2);
        // The numbers are GLES20 constants in decimal; 3553 is GL_TEXTURE_2D, as the given
        // texture's bind shows. Values ending in ".0" went through glTexParameterf, whole numbers
        // through glTexParameteri.
        assertEquals("gen unit1 3553:7 10241=9729.0 10240=9729.0 10242=33071 10243=33071 3553:0 unit0 ", Gl.calls);
        Gl.calls = "";
        made.bind();
        GlTexture given = new GlTexture(GLES20.GL_TEXTURE2, GLES20.GL_TEXTURE_2D, 5, 0);
        given.bind();
        given.unbind();
        // bind is expected to select the texture's own unit before binding; unbind binds 0 and
        // then returns to unit 0.
        assertEquals("unit1 3553:7 unit2 3553:5 3553:0 unit0 ", Gl.calls);
    }

    @Test
    public void glErrorsAndNegativeIdsThrow()
    {
        Gl.error = GLES20.GL_INVALID_OPERATION;
        // The error check is expected right after generation, so its message names glGenTextures
        // and shows the code in hex.
        assertEquals("glGenTextures: glError 0x502",
                assertThrows(RuntimeException.class, () -> new GlTexture(0, 0, null, 3)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> GlIdChecks.check(-1));
    }
}
