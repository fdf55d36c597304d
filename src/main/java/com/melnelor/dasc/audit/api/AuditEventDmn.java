package com.melnelor.dasc.audit.api;

/**
 * The audit events; the audit service calls nothing on it yet.
 */
public interface AuditEventDmn {
}
