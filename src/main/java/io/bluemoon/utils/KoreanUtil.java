package io.bluemoon.utils;

/**
 * Hangul search: a key may give a syllable's initial consonant alone (e.g. "ㄱㅅ" finds "갓세븐").
 */
public class KoreanUtil {
    private static final char HANGUL_BEGIN = 0xAC00;
    private static final char HANGUL_END = 0xD7A3;
    /** Initial consonants in syllable order, as compatibility jamo. */
    private static final char[] CHOSUNG = {'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'};

    /**
     * True when key occurs in text, case-insensitively, with each lone initial consonant of key
     * matching any syllable that starts with it.
     */
    public static boolean matchString(String text, String key) {
        if (text == null || key == null) {
            return false;
        }
        // Both sides are lowercased so that Latin letters match in any case.
        String t = text.toLowerCase();
        String k = key.toLowerCase();
        // An empty key matches any text, even an empty one, because i == 0 == k.length() at start
        // 0.
        for (int start = 0; start + k.length() <= t.length(); start++) {
            int i = 0;
            while (i < k.length() && matchChar(t.charAt(start + i), k.charAt(i))) {
                i++;
            }
            if (i == k.length()) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchChar(char textChar, char keyChar) {
        if (textChar == keyChar) {
            return true;
        }
        // Only the key side may hold a lone consonant; a lone consonant in text only matches
        // itself.
        if (isChosung(keyChar) && textChar >= HANGUL_BEGIN && textChar <= HANGUL_END) {
            // Each initial covers 21 × 28 = 588 syllables, e.g. '갓' (0xAC13) gives 19 / 588 = 0,
            // which is 'ㄱ'.
            return CHOSUNG[(textChar - HANGUL_BEGIN) / (21 * 28)] == keyChar;
        }
        return false;
    }

    private static boolean isChosung(char c) {
        for (char ch : CHOSUNG) {
            if (ch == c) {
                return true;
            }
        }
        return false;
    }
}
