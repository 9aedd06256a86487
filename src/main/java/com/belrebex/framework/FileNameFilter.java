/*
 * Filters text typed into a field. Each surrogate or other-symbol char is replaced with an
 * underscore, and the rest are upper-cased when the input type asks for capitals. Spans from the
 * source are copied onto the replaced text.
 */
package com.belrebex.framework;

import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Replaces surrogate and other-symbol characters with underscores and optionally upper-cases the input.
 */
public final class FileNameFilter implements InputFilter {

    public final boolean allUpper;

    /**
     * Only the cap-characters flag of the input type is read; other flags have no effect on
     * filtering.
     */
    public FileNameFilter(int inputType) {
        allUpper = (inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder replacement = new StringBuilder(end - start);
        boolean modified = false;

        char c;
        int type;
        for (int i = start; i < end; ++i) {
            c = source.charAt(i);
            type = Character.getType(c);
            // Each surrogate or other-symbol char becomes '_', so an emoji's surrogate pair
            // becomes "__".
            if (type != Character.SURROGATE && type != Character.OTHER_SYMBOL) {
                if (allUpper) {
                    c = Character.toUpperCase(c);
                    // Modified is set even when the char was already upper case, so with allUpper
                    // on, any non-empty input returns a new sequence.
                    modified = true;
                }

                replacement.append(c);
            } else {
                replacement.append('_');
                modified = true;
            }
        }

        // Support strings that require spans.
        CharSequence result = modified ? replacement : null;
        // A null result tells the framework to keep the source as typed. Spans from start to end
        // can be copied at offset 0 because each input char yields exactly one output char, so
        // offsets line up.
        if (modified && (source instanceof Spanned)) {
            SpannableString spannableString = new SpannableString(replacement);
            result = spannableString;
            TextUtils.copySpansFrom((Spanned)source, start, end, null, spannableString, 0);
        }

        return result;
    }
}
