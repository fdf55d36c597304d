/*
 * Empty component that provides AuditEventDmn as an injectable bean.
 */
package com.melnelor.dasc.audit.impl;

import com.melnelor.dasc.audit.api.AuditEventDmn;

import org.springframework.stereotype.Component;

@Component
public class AuditEventDmnImpl implements AuditEventDmn {
}
