// Stand-in for Material TextInputLayout (not served here): the plain platform LinearLayout, inflatable from layouts.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout
{
    public TextInputLayout(Context context)
    {
        super(context);
    }

    public TextInputLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
