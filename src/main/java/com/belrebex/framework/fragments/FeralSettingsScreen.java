/*
 * Shows settings from the preference resource preferenceResId and syncs them with native storage
 * keyed by preference key. collectPreferences gathers the leaf preferences, drops hidden ones and
 * listens for changes. Values are loaded from native code on start and when the fragment becomes
 * visible. Each change is turned into a VariantData and held in pendingValues until stop or
 * invisibility, when all pending changes are sent in one native call. With preferenceResId 0,
 * nothing is inflated, loaded or saved.
 */
package com.belrebex.framework.fragments;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.util.ArrayMap;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.R;
import com.belrebex.framework.Utilities;
import com.belrebex.framework.layoutComponents.HideablePreference;
import com.belrebex.framework.layoutComponents.SeekBarPreference;

import java.util.ArrayList;

import unnamed.ObfuscatedStrings;

public class FeralSettingsScreen extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * A later change to the same key replaces the earlier one.
     */
    public final ArrayMap<String, Utilities.VariantData> pendingValues = new ArrayMap<>();
    public int preferenceResId;
    /**
     * Its order matches the keys array sent to nativeGetPreferenceValues, so results map back by
     * index.
     */
    public ArrayList preferences;
    public String localeKey;

    /**
     * A null argument starts from the root screen and resets the list; recursive calls pass groups
     * and append to it.
     */
    public final void collectPreferences(PreferenceGroup preferenceGroup) {
        if (preferenceGroup == null) {
            this.preferences = new ArrayList();
            preferenceGroup = getPreferenceScreen();
        }
        int i = 0;
        int preferenceCount = preferenceGroup.getPreferenceCount();
        while (i < preferenceCount) {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                // Nested PreferenceScreens are skipped, so their children are never collected or
                // listened to.
                if (!(preference instanceof PreferenceScreen)) {
                    collectPreferences((PreferenceGroup) preference);
                }
            } else {
                // Removing a child shifts the later children down one slot, so the count steps back
                // and the same index visits this slot again.
                if ((preference instanceof HideablePreference) && ((HideablePreference) preference).hidden) {
                    preferenceGroup.removePreference(preference);
                    preferenceCount--;
                    continue;
                }
                CharSequence summary = preference.getSummary();
                if (summary != null) {
                    // Each newline is doubled before the text goes through replaceStrings. The
                    // cast requires the summary to be a plain String.
                    summary = ((String) summary).replace("\n", "\n\n");
                    preference.setSummary(FeralGameActivity.replaceStrings((String) summary));
                }
                preference.setOnPreferenceChangeListener(this);
                this.preferences.add(preference);
            }
            i++;
        }
    }

    public final void loadPreferenceValues() {
        // Reloading discards any changes that have not been saved yet.
        this.pendingValues.clear();
        int size = this.preferences.size();
        if (size > 0) {
            String[] keys = new String[size];
            int[] types = new int[size];
            for (int i = 0; i < size; i++) {
                keys[i] = ((Preference) this.preferences.get(i)).getKey();
                types[i] = -1;
            }
            // A null result skips every preference, and a null entry skips just that one.
            Utilities.VariantData[] values = FeralSettingsScreen.nativeGetPreferenceValues(keys, types);
            if (values != null) {
                for (int i = 0; i < size; i++) {
                    Utilities.VariantData variantData = values[i];
                    if (variantData != null) {
                        Preference preference = (Preference) this.preferences.get(i);
                        if (preference instanceof TwoStatePreference) {
                            ((TwoStatePreference) preference).setChecked(variantData.isValid() && variantData.getBoolean());
                        } else if (preference instanceof SeekBarPreference) {
                            ((SeekBarPreference) preference).setValue((float) variantData.getFloat());
                        } else if (preference instanceof EditTextPreference) {
                            ((EditTextPreference) preference).setText(variantData.getString());
                        } else {
                            if (preference instanceof ListPreference) {
                                ListPreference listPreference = (ListPreference) preference;
                                // A string value sets the string and an integer value sets the
                                // integer as decimal text. Any other type falls back to the first
                                // entry value.
                                listPreference.setValue(variantData.mType != Utilities.VariantData.TYPE_STRING ? variantData.mType != Utilities.VariantData.TYPE_INTEGER ? (String) listPreference.getEntryValues()[0] : Integer.toString(variantData.getInteger()) : variantData.getString());
                            }
                        }
                    }
                }
            }
        }
    }

    private static native Utilities.VariantData[] nativeGetPreferenceValues(String[] strArr, int[] iArr);

    private static native void nativeSetPreferenceValues(String[] strArr, Utilities.VariantData[] variantDataArr);

    /**
     * keySet() and values() of one ArrayMap follow the same index order, so the two arrays pair up
     * entry by entry. The map is cleared even when it was already empty.
     */
    public final void savePendingValues() {
        ArrayMap<String, Utilities.VariantData> arrayMap = this.pendingValues;
        if (arrayMap.size() > 0) {
            nativeSetPreferenceValues(arrayMap.keySet().toArray(new String[0]), arrayMap.values().toArray(new Utilities.VariantData[0]));
        }
        arrayMap.clear();
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // 0 means no resource: no preferences are added and the list stays null.
        if (this.preferenceResId != 0) {
            addPreferencesFromResource(this.preferenceResId);
            collectPreferences(null);
        }
        this.localeKey = this.getActivity().getResources().getString(R.string.settings_language);
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof ListPreference && (newValue instanceof String)) {
            String text = (String) newValue;
            // A list value such as "12" that matches INTEGER_PATTERN is stored as the integer 12,
            // while "abc" stays a string.
            if (!text.isEmpty() && Utilities.INTEGER_PATTERN.matcher(text).matches()) {
                newValue = Integer.parseInt(text, 10);
            }
        }
        Utilities.VariantData variantData;
        // Types match loadPreferenceValues. A boolean is stored as integer 1 or 0.
        if (newValue instanceof Boolean) {
            variantData = new Utilities.VariantData(Utilities.VariantData.TYPE_INTEGER);
            variantData.mInt = ((Boolean) newValue).booleanValue() ? 1 : 0;
        } else if (newValue instanceof Integer) {
            variantData = new Utilities.VariantData(Utilities.VariantData.TYPE_INTEGER);
            variantData.mInt = (Integer) newValue;
        } else if (newValue instanceof Float) {
            variantData = new Utilities.VariantData(Utilities.VariantData.TYPE_FLOAT);
            variantData.mFloat = ((Float) newValue).floatValue();
        } else if (newValue instanceof String) {
            variantData = new Utilities.VariantData(Utilities.VariantData.TYPE_STRING);
            variantData.mString = (String) newValue;
            // Besides being queued, a language change is applied to the activity at once.
            if (preference.getKey().equals(this.localeKey)) {
                FeralGameActivity activity = (FeralGameActivity) getActivity();
                if (activity != null) {
                    activity.setCurrentLocale(variantData.getString());
                }
            } else if (preference.getKey().equals(ObfuscatedStrings.get(648)) && newValue.equals(ObfuscatedStrings.get(649))) {
                PreferenceManager.getDefaultSharedPreferences((FeralGameActivity) getActivity()).edit().putBoolean(ObfuscatedStrings.get(649), true).apply();
            }
        } else {
            newValue.getClass();
            // Other value types are not queued, although the change is still accepted.
            variantData = null;
        }
        if (variantData != null) {
            this.pendingValues.put(preference.getKey(), variantData);
        }
        // Returning true lets the preference keep the new value.
        return true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.preferenceResId != 0) {
            loadPreferenceValues();
        }
    }

    @Override
    public final void onStop() {
        if (this.preferenceResId != 0) {
            // Pending changes are sent before the fragment stops.
            savePendingValues();
        }
        super.onStop();
    }

    @Override
    public final void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        // Visibility changes act only while the fragment is resumed: becoming visible reloads
        // values and becoming hidden saves them.
        if (isResumed() && this.preferenceResId != 0) {
            if (isUserVisible) {
                loadPreferenceValues();
            } else {
                savePendingValues();
            }
        }
    }

}
