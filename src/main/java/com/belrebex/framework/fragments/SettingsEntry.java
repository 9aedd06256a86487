/*
 * Holds one settings list row; SettingsListFragment creates a screen for each non-header row.
 */
package com.belrebex.framework.fragments;

public final class SettingsEntry {
	public String key;
	public int titleResId;
	public int screenId;
	public boolean header;
	public FeralSettingsScreen screen;
}
