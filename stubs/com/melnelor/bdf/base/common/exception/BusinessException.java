// Replacement of the framework library's business exception (the library is not served by any registry).
package com.melnelor.bdf.base.common.exception;

import java.text.MessageFormat;

public class BusinessException extends RuntimeException {

    public BusinessException(String message, Object... args) {
        super(args.length == 0 ? message : MessageFormat.format(message, args));
    }
}
