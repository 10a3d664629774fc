/*
 * Wraps one OpenGL ES 2.0 texture: its unit, target and name. The constructor either adopts an
 * existing texture name or generates a new one with glGenTextures. Only a generated texture gets
 * min/mag filters and clamp-to-edge wrapping, set between a bind and an unbind. GL calls need the
 * thread that holds the GL context, and failures are checked with GlErrorCheck.glThrowIfError.
 */
package app.gl.texture;

import android.opengl.GLES20;

import app.gl.GlBindable;
import app.gl.GlErrorCheck;
import app.gl.constants.GlConstants;
import app.gl.ids.GlIdArrays;
import app.gl.ids.GlIdChecks;

/**
 * Информация о текстуре.
 */
public final class GlTexture implements GlBindable
{
    public final int target;
    public final int id;

    /**
     * Passed straight to glActiveTexture, so it holds a GL_TEXTUREn constant, not a unit index.
     */
    public final int unit;

    public GlTexture(int unit, int target, Integer id, int defaults)
    {
        // биты defaults: 1 - юнит по умолчанию, 2 - target по умолчанию, 4 - создать новую текстуру
        if ((defaults & 1) != 0)   unit = GlConstants.DEFAULT_TEXTURE_UNIT;
        if ((defaults & 2) != 0) target = GlConstants.DEFAULT_TEXTURE_TARGET;

        this.unit = unit;
        this.target = target;

        // With bit 4 set, a passed id is discarded; the null id then also selects the parameter
        // setup below.
        if ((defaults & 4) != 0) id = null;
        if (id != null) {
            this.id = id;
        } else {
            int[] ids = GlIdArrays.newArray(1);
            int[] glIds = new int[ids.length];
            for (int j = 0; j < ids.length; j++) {
                int value = ids[j];
                GlIdChecks.check(value);
                glIds[j] = value;
            }
            GLES20.glGenTextures(1, glIds, 0);
            for (int j = 0; j < 1; j++) {
                int value = glIds[j];
                GlIdChecks.check(value);
                ids[j] = value;
            }
            GlErrorCheck.glThrowIfError("glGenTextures");
            this.id = ids[0];
        }

        if (id == null) { // Настройка текстуры только в момент создания
            bind();
            GLES20.glTexParameterf(this.target, GlConstants.TEXTURE_MIN_FILTER, GlConstants.MIN_FILTER_MODE);
            GLES20.glTexParameterf(this.target, GlConstants.TEXTURE_MAG_FILTER, GlConstants.MAG_FILTER_MODE);
            GLES20.glTexParameteri(this.target, GlConstants.TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(this.target, GlConstants.TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GlErrorCheck.glThrowIfError("glTexParameter");
            unbind();
        }
    }

    /**
     * Связывает текстуру с указанным target и указанным unit.
     */
    @Override
    public void bind()
    {
        GlIdChecks.check(unit);
        // The unit stays active after bind; unbind switches back to the default unit.
        GLES20.glActiveTexture(unit);
        GLES20.glBindTexture(target, id);
        GlErrorCheck.glThrowIfError("bind");
    }

    /**
     * Отвязывает текстуру с указанным target'ом.
     */
    @Override
    public void unbind()
    {
        GlIdChecks.check(target);
        // Binding 0 clears the target only on the unit active at this moment, so call unbind
        // before another unit is made active.
        GLES20.glBindTexture(target, 0);
        // возвращаем активный юнит по умолчанию
        GLES20.glActiveTexture(GlConstants.DEFAULT_TEXTURE_UNIT);
        GlErrorCheck.glThrowIfError("unbind");
    }
}
