// Replacement of the framework library's string utilities (the library is not served by any registry).
package com.melnelor.bdf.util.base;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

    /** The words of the text; null or blank text gives none, and no word is empty. */
    public static String[] split(String text, String separator) {
        return StringUtils.split(text, separator);
    }

    public static boolean isNoneEmpty(CharSequence... texts) {
        return StringUtils.isNoneEmpty(texts);
    }
}
