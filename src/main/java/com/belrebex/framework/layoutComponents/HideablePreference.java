/*
 * Reads one boolean from the preference's XML attributes in the constructor and keeps it in
 * hidden. The field is public, so code can also change it after inflation.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;

import com.belrebex.framework.R;

/**
 * A preference that the settings screen leaves out when its XML sets hidden to true.
 */
public class HideablePreference extends Preference {
    public boolean hidden;

    public HideablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HideablePreference);
        // A missing attribute gives false, so a preference is shown unless its XML marks it.
        this.hidden = a.getBoolean(R.styleable.HideablePreference_hidden, false);
        a.recycle();
    }
}
