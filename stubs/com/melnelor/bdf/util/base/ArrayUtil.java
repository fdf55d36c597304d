// Replacement of the framework library's array utilities (the library is not served by any registry).
package com.melnelor.bdf.util.base;

import org.apache.commons.lang3.ArrayUtils;

public class ArrayUtil {

    public static boolean isEmpty(Object[] array) {
        return ArrayUtils.isEmpty(array);
    }
}
