/*
 * Holds one button slot's label, label resource, result code and enabled state.
 */
package com.belrebex.framework.fragments;

public final class DialogButton {
    public String label;
    public int labelResId;
    public int resultCode;
    public boolean enabled;

    public DialogButton() {
    }

}
