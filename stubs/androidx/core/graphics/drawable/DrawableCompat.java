// Stand-in for AndroidX Core's DrawableCompat (not served here): only the members this app calls.
package androidx.core.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableCompat
{
    // Platform drawables take tints themselves, so no wrapper is needed.
    public static Drawable wrap(Drawable drawable)
    {
        return drawable;
    }
}
