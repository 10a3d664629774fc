package app.gl;

/**
 * A GL object that can be bound and unbound.
 */
public interface GlBindable
{
    void bind();

    void unbind();
}
