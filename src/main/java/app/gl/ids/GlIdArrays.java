package app.gl.ids;

/**
 * Arrays that receive GL object ids.
 */
public final class GlIdArrays
{
    private GlIdArrays()
    {
    }

    /**
     * A zeroed array of size ids.
     */
    public static int[] newArray(int size)
    {
        return new int[size];
    }
}
