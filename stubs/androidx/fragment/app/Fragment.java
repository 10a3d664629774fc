// Stand-in for AndroidX Fragment (not served here): only the members this app calls.
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment
{
    private Bundle arguments;
    View view;

    public Fragment()
    {
    }

    public void setArguments(Bundle args)
    {
        arguments = args;
    }

    public Bundle getArguments()
    {
        return arguments;
    }

    public void onCreate(Bundle savedInstanceState)
    {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }
}
