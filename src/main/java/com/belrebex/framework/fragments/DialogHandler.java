/*
 * Empty marker type; ActionDialogFragment casts any handler to FeralGameActivity.
 */
package com.belrebex.framework.fragments;

public interface DialogHandler {
}
