/*
 * EditText subclass that masks its text with the password transformation and offers an input
 * filter that limits which characters can be entered.
 */
package com.valsafen.apphelp.simpleui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

/**
 * An EditText whose text is masked.
 */
public class PasswordEditText extends EditText {

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Keeps only printable ASCII without spaces ('!' to '~') of the typed or pasted text.
     */
    public static class PasswordInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            // Only source[start, end) is new input; dest is left as it is.
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c >= '!' && c <= '~') {
                    kept.append(c);
                }
            }
            // Returning null accepts the input unchanged; otherwise the kept characters replace
            // it, so "a b" becomes "ab" and a lone space becomes empty.
            return kept.length() == end - start ? null : kept;
        }
    }
}
