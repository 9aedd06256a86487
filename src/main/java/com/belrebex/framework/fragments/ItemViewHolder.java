/*
 * Remembers a list row's switch or label view and its bound position.
 */
package com.belrebex.framework.fragments;

import android.widget.Switch;
import android.widget.TextView;

public final class ItemViewHolder {
    public Switch switchView;
    public TextView labelView;
    public int position;

}
