// Replacement of the security library's audit logger (the library is not served by any registry).
package com.melnelor.dcc.security.auth.api;

public interface AuditLogger {

    void record(CurrentAction currentAction, Integer serverity);
}
