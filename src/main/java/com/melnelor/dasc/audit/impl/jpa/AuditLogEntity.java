/*
 * Persists the inherited audit log columns as a JPA entity.
 */
package com.melnelor.dasc.audit.impl.jpa;

import com.melnelor.dasc.audit.api.AuditLog;

import javax.persistence.Entity;

@Entity
public class AuditLogEntity extends AuditLog {
}
