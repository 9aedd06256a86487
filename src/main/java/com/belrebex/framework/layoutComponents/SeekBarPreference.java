/*
 * Keeps a float clamped to the XML range and mirrors it on a 0 to 100 SeekBar placed under the
 * standard preference view. onBindView turns the value into a step, and onProgressChanged turns a
 * user's step back into a value. setValue clamps and asks for a rebind, while slider moves go
 * through callChangeListener first. The value lives only in this object; nothing here persists it.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.belrebex.framework.R;

/**
 * A float preference set with a slider under the title. The range comes from the XML attributes
 * minValue and maxValue (0 and 1 when absent) and is split into 100 steps.
 * A moved slider offers the new value as a Float to the change listener; the value is kept only
 * if the listener accepts it.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    public static final int STEPS = 100;

    public final float minValue;
    public final float maxValue;
    public float value;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
        this.minValue = a.getFloat(R.styleable.SeekBarPreference_minValue, 0.0f);
        this.maxValue = a.getFloat(R.styleable.SeekBarPreference_maxValue, 1.0f);
        a.recycle();
        // Starts at the bottom of the range until setValue is called.
        this.value = this.minValue;
    }

    public void setValue(float value) {
        // For example, with range 0..1, setValue(1.7) stores 1.0.
        this.value = Math.min(Math.max(value, this.minValue), this.maxValue);
        notifyChanged();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The standard view is added first, so onBindView finds the SeekBar at child index 1.
        layout.addView(super.onCreateView(parent));
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(STEPS);
        layout.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) ((LinearLayout) view).getChildAt(1);
        // The listener is set after the position, so binding does not offer a change.
        seekBar.setOnSeekBarChangeListener(null);
        // With range 0.5..2.5 and value 1.0: 0.5 / 2.0 * 100 = 25 steps. If minValue equals
        // maxValue, the ratio is 0/0 (NaN) and Math.round gives 0.
        seekBar.setProgress(Math.round((this.value - this.minValue) / (this.maxValue - this.minValue) * STEPS));
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only touches count; setProgress from onBindView reports fromUser as false.
        if (fromUser) {
            // The reverse mapping: progress 25 in 0.5..2.5 gives 0.5 + 2.0 * 25 / 100 = 1.0. The
            // int progress is widened to float before the division.
            float newValue = this.minValue + (this.maxValue - this.minValue) * progress / STEPS;
            if (callChangeListener(newValue)) {
                this.value = newValue;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
