// Replacement of the security library's audit log levels (the library is not served by any registry).
package com.melnelor.dcc.security.auditLog;

import java.util.Objects;

public enum AuditLogServerity {

    NORMAL(1, "正常"), REMIND(2, "提醒"), WARNING(3, "警告"), FATAL(4, "致命");

    private final int type;
    private final String name;

    AuditLogServerity(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public static String getName(Integer type) {
        for (AuditLogServerity serverity : values()) {
            if (Objects.equals(serverity.type, type)) {
                return serverity.name;
            }
        }
        return null;
    }
}
