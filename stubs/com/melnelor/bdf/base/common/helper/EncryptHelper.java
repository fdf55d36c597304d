// Replacement of the framework library's encryption helper (the library is not served by any registry).
package com.melnelor.bdf.base.common.helper;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class EncryptHelper {

    public static String md5(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
