/*
 * Adapts a FeralCommonDialog.ComponentCheckboxes to a list, using the parallel arrays mLabels,
 * mIDs and mValues indexed by row position. A row becomes a switch when the entry has an ID and
 * the table is not selectable; checking the switch writes to mValues. Every other row is a plain
 * label. In a selectable table, tapping a label marks that entry true and closes the dialog with
 * result code 1. The checkboxes, dialog and inflater fields must be set before the list asks for
 * views.
 */
package com.belrebex.framework.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.belrebex.framework.R;

public final class CheckboxAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public FeralCommonDialog.ComponentCheckboxes checkboxes;
    public FeralCommonDialog dialog;
    public LayoutInflater inflater;

    @Override
    public final int getCount() {
        // The row count comes from mLabels, so mIDs and mValues must be at least as long.
        return this.checkboxes.mLabels.length;
    }

    @Override
    public final Object getItem(int n) {
        // There is no item object; rows read the checkboxes arrays directly.
        return null;
    }

    @Override
    public final long getItemId(int n) {
        return n;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        boolean useListItem;
        FeralCommonDialog.ComponentCheckboxes c = this.checkboxes;
        String id = c.mIDs[position];
        // Entries without an ID (or any entry in a selectable table) are shown as plain labels
        useListItem = c.mTableItemsAllowSelection || id == null || id.isEmpty();

        // Recycled rows carry their holder as the view tag.
        ItemViewHolder viewHolder = convertView == null ?
                new ItemViewHolder() : (ItemViewHolder) convertView.getTag();
        LayoutInflater inflater = this.inflater;

        if (useListItem) {
            // A recycled row of the other kind has no labelView, so a new label row is inflated in
            // its place.
            if (convertView == null || viewHolder.labelView == null) {
                convertView = inflater.inflate(c.mTableItemsAllowSelection ?
                        R.layout.table_item_selectable : R.layout.table_item, parent, false);
                viewHolder.labelView = convertView.findViewById(R.id.es_label);
            }
            // Clearing the other kind's reference means the binding below touches only one view.
            viewHolder.switchView = null;
            if (c.mTableItemsAllowSelection) {
                viewHolder.labelView.setOnClickListener(this);
            } else {
                viewHolder.labelView.setOnClickListener(null);
            }
        } else {
            if (convertView == null || viewHolder.switchView == null) {
                convertView = inflater.inflate(R.layout.table_switch, parent, false);
                viewHolder.switchView = convertView.findViewById(R.id.cb_switch);
                // The change listener is attached only when the switch is first inflated.
                viewHolder.switchView.setOnCheckedChangeListener(this);
            }
            viewHolder.labelView = null;
        }

        convertView.setTag(viewHolder);
        // The position is updated before setChecked, so the change callback it triggers writes to
        // the entry this row now shows, not the previous one.
        viewHolder.position = position;
        if (viewHolder.switchView != null) {
            viewHolder.switchView.setText(c.mLabels[position]);
            viewHolder.switchView.setChecked(c.mValues[position]);
        }
        if (viewHolder.labelView != null) {
            viewHolder.labelView.setText(c.mLabels[position]);
        }

        return convertView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // The holder comes from the switch's own tag; a switch without one changes nothing.
        ItemViewHolder holder = (ItemViewHolder) checkBox.getTag();
        if (holder != null) {
            this.checkboxes.mValues[holder.position] = checkBox.isChecked();
        }
    }

    @Override
    public final void onClick(View v) {
        ItemViewHolder holder = (ItemViewHolder) v.getTag();
        if (holder != null) {
            // The tapped entry is marked true, then the dialog closes with slot -1 and result code
            // 1.
            this.checkboxes.mValues[holder.position] = true;
            this.dialog.dismissWithResult(-1, 1);
        }
    }

}
