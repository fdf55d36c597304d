/*
 * The audit log properties as a plain object that is not persisted.
 */
package com.melnelor.dasc.audit.api;

public class AuditLogDTO extends AuditLog {
}
