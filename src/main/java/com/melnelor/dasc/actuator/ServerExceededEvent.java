package com.melnelor.dasc.actuator;

import com.melnelor.dcc.security.auditLog.AuditLogServerity;

import lombok.Data;

/**
 * Published in the Spring context by the health collector when a server exceeds a limit.
 */
@Data
public class ServerExceededEvent {

    /** Its ordinal is the audit event type: 1 = 系统日志. */
    public enum EventName {
        UNDEFINED("未定义"), SERVER_EXCEEDED("服务器超限");

        private final String name;

        EventName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    String uri;
    EventName eventName;
    long beginTime;
    long endTime;
    String remark;
    String result;
    String serverName;
    String deviceName;
    AuditLogServerity serverity;
}
