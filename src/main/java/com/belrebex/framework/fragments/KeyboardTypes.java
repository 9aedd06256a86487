/*
 * Builds an Android InputType bit set in two stages. Number modes 4 and 5 return at once and
 * ignore every flag. Every other mode starts from TYPE_CLASS_TEXT, adds a variation for mode 2 or
 * 3, then ORs in each flag bit that is set.
 */
package com.belrebex.framework.fragments;

import android.text.InputType;

/**
 * Maps the game's keyboard mode and flags to an Android input type. Modes: 2 e-mail, 3 web
 * address, 4 number, 5 PIN (digits, hidden); any other mode is plain text. Flags: 0x01 no
 * suggestions, 0x02 all capitals, 0x04 several lines; they apply to text modes only.
 */
public final class KeyboardTypes {

    public static int toInputType(int mode, int flags) {
        switch (mode) {
            case 4:
                return InputType.TYPE_CLASS_NUMBER;
            case 5:
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            default:
                break;
        }

        // For example, mode 2 with flags 0x03 gives TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_EMAIL_ADDRESS | NO_SUGGESTIONS | CAP_CHARACTERS. Bits above 0x04 are
        // ignored.
        int type = InputType.TYPE_CLASS_TEXT;
        if (mode == 2) {
            type |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (mode == 3) {
            type |= InputType.TYPE_TEXT_VARIATION_URI;
        }
        if ((flags & 0x01) != 0) {
            type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }
        if ((flags & 0x02) != 0) {
            type |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        }
        if ((flags & 0x04) != 0) {
            type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        return type;
    }
}
