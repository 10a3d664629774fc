// Stand-in for AndroidX AppCompat's AppCompatActivity (not served here): only the members this app calls.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity
{
    private FragmentManager fragmentManager;

    // The app's theme has no action bar of its own, so the platform accepts the toolbar.
    public void setSupportActionBar(Toolbar toolbar)
    {
        setActionBar(toolbar);
    }

    public FragmentManager getSupportFragmentManager()
    {
        if (fragmentManager == null)
        {
            fragmentManager = new FragmentManager();
        }
        return fragmentManager;
    }
}
