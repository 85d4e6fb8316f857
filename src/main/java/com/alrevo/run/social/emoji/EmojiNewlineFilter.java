/*
 * Input filter that drops an insertion when it is exactly one code point from a fixed table, or
 * exactly one "\n" or "\r", and otherwise keeps it. The table is a static set of one-code-point
 * strings that the static initializer fills once through addRange and addCode. After that, filter
 * only reads it. Matching is on the whole inserted text, so an insertion of several characters is
 * kept unless it is itself a single listed code point or line break.
 */
package com.alrevo.run.social.emoji;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.HashSet;
import java.util.Set;

/**
 * Rejects emoji characters and line breaks.
 */
public class EmojiNewlineFilter implements InputFilter {

    /**
     * Shared by every instance. Where the ranges below overlap, the same strings are added again
     * and the set keeps one copy.
     */
    private static Set<String> emojis = new HashSet<>();

    static {
        addRange(emojis, 0x1F601, 0x1F64F);
        addRange(emojis, 0x2702, 0x27B0);
        addRange(emojis, 0x1F680, 0x1F6C0);
        addCode(emojis, 0x24C2);
        addRange(emojis, 0x1F170, 0x1F251);
        addRange(emojis, 0x1F600, 0x1F636);
        addRange(emojis, 0x1F681, 0x1F6C5);
        addRange(emojis, 0x1F30D, 0x1F567);
        addCode(emojis, 0x1F004);
        addCode(emojis, 0x1F0CF);
        addRange(emojis, 0x1F300, 0x1F30D);

        addRange(emojis, 0x1F5FB, 0x1F5FF);
        addCode(emojis, 0xA9);
        addCode(emojis, 0xAE);
        addCode(emojis, 0x23);
        addCode(emojis, 0x203C);
        addCode(emojis, 0x2049);
        addCode(emojis, 0x20E3);
        addCode(emojis, 0x2122);
        addCode(emojis, 0x2139);
        addRange(emojis, 0x2194, 0x2199);
        addRange(emojis, 0x21A9, 0x21AA);
        addRange(emojis, 0x231A, 0x231B);
        addRange(emojis, 0x23E9, 0x23EC);
        addCode(emojis, 0x23F0);
        addCode(emojis, 0x23F3);
        addRange(emojis, 0x25AA, 0x25AB);
        addRange(emojis, 0x25FB, 0x25FE);
        addRange(emojis, 0x2600, 0x26FE);
        addRange(emojis, 0x2934, 0x2935);
        addRange(emojis, 0x2B05, 0x2B07);
        addRange(emojis, 0x2B1B, 0x2B1C);
        addCode(emojis, 0x2B50);
        addCode(emojis, 0x2B55);
        addCode(emojis, 0x3030);
        addCode(emojis, 0x3297);
        addCode(emojis, 0x3299);
        addCode(emojis, 0x303D);


    }

    /**
     * Adds one string per value from start to end inclusive to the static set; for example, 0x2194
     * to 0x2199 adds six strings. A null set, or a start above end, adds nothing.
     */
    private static void addRange(Set<String> set,int start, int end){
        if (set == null){
            return;
        }

        if (start > end){
            return;
        }

        for (int i = start; i <= end; ++i){
            // Builds a string from one code point, so values above 0xFFFF become a two-char
            // surrogate pair, the same form source.toString() produces for them.
            emojis.add(new String(new int[] { i }, 0, 1));
        }
    }

    private static void addCode(Set<String> set, int code){
        if (set == null){
            return;
        }

        emojis.add(new String(new int[] { code }, 0, 1));
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning an empty string throws away the inserted text; returning null, below, keeps
        // the source exactly as typed.
        if (EmojiNewlineFilter.emojis.contains(source.toString())){
            return "";
        }

        if(source.toString().contentEquals("\n") || source.toString().contentEquals("\r")){
            return "";
        }else{
            return null;
        }

    }
}
