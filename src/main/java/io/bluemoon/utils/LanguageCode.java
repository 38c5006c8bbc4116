package io.bluemoon.utils;

import com.daltator.fandomMainLibrary.R;

import java.util.Locale;

/**
 * The languages the app and its boards come in. value is the code the server takes as
 * countryCode.
 */
public enum LanguageCode {
    ko(1, Locale.KOREAN, R.string.korean, R.drawable.flag_ko),
    en(2, Locale.ENGLISH, R.string.english, R.drawable.flag_en),
    ja(3, Locale.JAPANESE, R.string.japanese, R.drawable.flag_ja),
    zh(4, Locale.CHINESE, R.string.chinese, R.drawable.flag_zh),
    /**
     * Locale has no constant for Thai, so it is built from the code "th".
     */
    th(5, new Locale("th"), R.string.thai, R.drawable.flag_th);

    /**
     * This number, not the name or ordinal, is what the server receives.
     */
    public final int value;
    private final Locale locale;
    private final int strId;
    private final int flagImgId;

    LanguageCode(int value, Locale locale, int strId, int flagImgId) {
        this.value = value;
        this.locale = locale;
        this.strId = strId;
        this.flagImgId = flagImgId;
    }

    /**
     * A language code such as "ko" or "KO"; any language without its own entry gives en.
     */
    public static LanguageCode strToEnum(String str) {
        for (LanguageCode code : values()) {
            if (code.name().equalsIgnoreCase(str)) {
                return code;
            }
        }
        // Unlisted languages and a null str fall back to en.
        return en;
    }

    /**
     * The entry whose name has this string id; any other id (the "default language" entry)
     * gives the system's language.
     */
    public static LanguageCode strIdToEnum(int strRes) {
        for (LanguageCode code : values()) {
            if (code.strId == strRes) {
                return code;
            }
        }
        // Goes through strToEnum, so an unlisted system language also gives en.
        return strToEnum(Locale.getDefault().getLanguage());
    }

    public Locale getLocale() {
        return locale;
    }

    public int getStrId() {
        return strId;
    }

    /**
     * The language's name in itself, e.g. "日本語".
     */
    public String getDisplyLanguage() {
        return locale.getDisplayLanguage(locale);
    }

    public int getFlagImgId() {
        return flagImgId;
    }
}
