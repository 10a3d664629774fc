package app.gl.ids;

/**
 * Checks on GL ids.
 */
public final class GlIdChecks
{
    private GlIdChecks()
    {
    }

    /**
     * Rejects a negative id with IllegalArgumentException.
     */
    public static void check(int id)
    {
        if (id < 0)
        {
            throw new IllegalArgumentException("Negative GL id: " + id);
        }
    }
}
