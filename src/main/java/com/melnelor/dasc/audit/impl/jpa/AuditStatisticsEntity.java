package com.melnelor.dasc.audit.impl.jpa;

import com.melnelor.dasc.audit.api.AuditStatistics;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class AuditStatisticsEntity extends AuditStatistics {

    /** the digest of the day's log digests, for a daily statistics */
    String digest;
}
