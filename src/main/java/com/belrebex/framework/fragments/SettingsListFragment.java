/*
 * Builds an expandable settings list from entries and shows the selected entry's screen beside it.
 * Header entries become groups, and each non-header entry becomes a child of the header before it,
 * with a FeralSettingsScreen built from its screenId. All groups are expanded and group clicks are
 * consumed, so the list stays open. Because of that, a row's flat list position matches its index
 * in entries, as long as entries starts with a header; setItemChecked relies on this. Selecting an
 * entry swaps its screen into the settingscontent container through the child fragment manager.
 */
package com.belrebex.framework.fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.belrebex.framework.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ObfuscatedStrings;

public final class SettingsListFragment extends ActionFragment implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    
    /**
     * Index into entries of the shown row, or -1 when nothing is selected.
     */
    public int selectedIndex;
    public final ArrayList entries;

    public ExpandableListView listView;

    public SettingsListFragment() {
        this.entries = new ArrayList();
        this.selectedIndex = -1;
    }

    @Override
    public final Object handleAction(int actionCode, Object parameter) {
        // Action 200 shows tab 1 and can preselect the entry whose key equals parameter.
        if (actionCode == 200) {
            overlay.showTab(1);

            // Only applies when nothing is selected yet, so an existing selection is kept. When
            // several entries share the key, the first match wins.
            if (this.selectedIndex == -1 && (parameter instanceof String)) {
                final String targetKey = (String)parameter;
                for (int index = 0, s = this.entries.size(); index < s; index++) {
                    String key = ((SettingsEntry) this.entries.get(index)).key;
                    if (key != null && key.equals(targetKey)) {
                        selectEntry(index);
                        break;
                    }
                }
            }
        }
        return null;
    }

	public void selectEntry(int index) {
		// Selecting the current index, or an index out of range, does nothing.
		if (selectedIndex != index && index >= 0 && index < entries.size()) {
			if (selectedIndex >= 0) {
				listView.setItemChecked(selectedIndex, false);
			}
			selectedIndex = index;

			// a header without its own screen selects the entry after it
			SettingsEntry selected = (SettingsEntry)entries.get(index);
			// With entries [H0, A1, B2], selectEntry(0) moves selectedIndex to 1 and shows A1's
			// screen. If the next entry is also a header, no screen is shown, yet selectedIndex
			// still points at it.
			if (selected != null) {
				FeralSettingsScreen screen = selected.screen;
				if (screen == null && selected.header && (index + 1 < entries.size())) {
					selected = (SettingsEntry)entries.get(++selectedIndex);
					if (selected != null) {
						if (!selected.header) {
							screen = selected.screen;
						}
					}
				}

				// With no screen, the old row is unchecked and no row is checked.
				if (screen != null) {
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
					transaction.replace(R.id.settingscontent, screen);
					transaction.commit();

					listView.setItemChecked(selectedIndex, true);
				}
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		long packedPos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
		int flatPos = listView.getFlatListPosition(packedPos);
		Object row = listView.getItemAtPosition(flatPos);
		// The entry index stored in the row map, rather than the child position, decides what is
		// selected.
		if (row instanceof ArrayMap) {
			selectEntry((Integer)((ArrayMap)row).get(ObfuscatedStrings.get(653)));
		}
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		List listGroups = new ArrayList();
		List listChildren = new ArrayList();
		List listGroupData = null;

		for (int i = 0, s = entries.size(); i < s; i++) {
			SettingsEntry entry = (SettingsEntry)entries.get(i);

			// Each row maps one key to the title text and another to the entry's index; the
			// adapter shows the first, and onChildClick reads the second.
			ArrayMap row = new ArrayMap(2);
			row.put(ObfuscatedStrings.get(652), getActivity().getString(entry.titleResId));
			row.put(ObfuscatedStrings.get(653), i);
			if (entry.header) {
				listGroups.add(row);
				listGroupData = new ArrayList();
				listChildren.add(listGroupData);
			}
			else {
				FeralSettingsScreen screen = new FeralSettingsScreen();
				screen.preferenceResId = entry.screenId;
				entry.screen = screen;
				// A non-header entry that comes before any header still gets a screen but has no
				// row in the list.
				if (listGroupData != null) {
					listGroupData.add(row);
				}
			}
		}

		View rootView = inflater.inflate(R.layout.fragment_leftright, container, false);

		listView = rootView.findViewById(R.id.leftlist);
		listView.setGroupIndicator(null);

		SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(
				getActivity(),
				listGroups,
				R.layout.setting_header_row,
				new String[] { ObfuscatedStrings.get(652) },
				new int[] { android.R.id.text1 },
				listChildren,
				R.layout.setting_row,
				new String[] { ObfuscatedStrings.get(652) },
				new int[] { android.R.id.text1 });

		listView.setAdapter(adapter);
		listView.setOnGroupClickListener(this);
		listView.setOnChildClickListener(this);

		// Expanding every group keeps flat positions aligned with entry indices, which
		// setItemChecked needs.
		for (int i = 0, s = adapter.getGroupCount(); i < s; i++) {
			listView.expandGroup(i);
		}

		// When the view is recreated, the old selection is cleared and chosen again so
		// selectEntry's same-index check does not skip it, and its new screen is attached.
		if (selectedIndex != -1 && entries.size() > 0) {
			int index = selectedIndex;
			selectedIndex = -1;
			selectEntry(index);
		}

		return rootView;
	}

    @Override
	public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
		// Returning true consumes the click, so groups cannot be collapsed.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Selects the first entry when nothing is chosen; a header at 0 moves the selection to
		// entry 1.
		if (selectedIndex == -1 && entries.size() > 0) {
			selectEntry(0);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Visibility is passed on only once resumed, and only to the selected entry's screen.
		if (isResumed()) {
			if (selectedIndex >= 0 && selectedIndex < entries.size()) {
				FeralSettingsScreen screen = ((SettingsEntry)entries.get(selectedIndex)).screen;
				if (screen != null) {
					screen.setUserVisibleHint(isVisibleToUser);
				}
			}
		}
	}
}
