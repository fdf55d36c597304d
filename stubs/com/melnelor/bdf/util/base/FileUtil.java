// Replacement of the framework library's file utilities (the library is not served by any registry).
package com.melnelor.bdf.util.base;

import java.io.IOException;
import java.io.Reader;

import org.springframework.util.FileCopyUtils;

public class FileUtil {

    public static String toString(Reader reader) throws IOException {
        return FileCopyUtils.copyToString(reader);
    }
}
