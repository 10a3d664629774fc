// Stand-in for AndroidX AppCompat's MenuBuilder (not served here): only the members this app calls.
package androidx.appcompat.view.menu;

import android.view.Menu;

public abstract class MenuBuilder implements Menu
{
    private boolean optionalIconsVisible;

    public void setOptionalIconsVisible(boolean visible)
    {
        optionalIconsVisible = visible;
    }
}
