package com.zenvitia.quickly.notibar;

/**
 * Matches a query against consecutive characters of a text, where a Korean initial consonant
 * (choseong) in the query stands for any Hangul syllable that starts with it.
 */
public class ChosungMatcher {
    private static final char[] CHOSUNG = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ',
            'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };
    private static final char FIRST_SYLLABLE = '\uAC00';
    private static final char LAST_SYLLABLE = '\uD7A3';
    private static final int SYLLABLES_PER_CHOSUNG = 21 * 28;

    private final String text;

    public ChosungMatcher(String text) {
        this.text = text == null ? "" : text;
    }

    public boolean matchesChosung(String query) {
        for (int start = 0; start + query.length() <= text.length(); start++) {
            int i = 0;
            while (i < query.length() && matches(text.charAt(start + i), query.charAt(i))) {
                i++;
            }
            if (i == query.length()) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(char textChar, char queryChar) {
        if (textChar == queryChar) {
            return true;
        }
        if (textChar < FIRST_SYLLABLE || textChar > LAST_SYLLABLE) {
            return false;
        }
        return CHOSUNG[(textChar - FIRST_SYLLABLE) / SYLLABLES_PER_CHOSUNG] == queryChar;
    }
}
