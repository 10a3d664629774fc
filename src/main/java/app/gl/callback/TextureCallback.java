/*
 * Single-method interface: onTextureReady takes no arguments and returns nothing.
 */
package app.gl.callback;

public interface TextureCallback
{
    void onTextureReady();
}
