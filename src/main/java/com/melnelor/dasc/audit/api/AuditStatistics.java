/*
 * Fields of one statistics row: a log count and an average elapsed time for one group of realm,
 * user, event, event type, app and uri within a period.
 */
package com.melnelor.dasc.audit.api;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import lombok.Data;

/**
 * The statistics of one period, shared by its entity and its DTO.
 */
@Data
@MappedSuperclass
public class AuditStatistics {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Integer id;
    String guid;
    Date beginDate;
    Date endDate;
    /**
     * Period type code that the repository queries filter on.
     */
    Integer period;
    String auditPeriodName;
    String realmGuid;
    String userGuid;
    String eventGuid;
    Integer eventType;
    /**
     * count is summed when rows are rolled up; the average is a whole number of the same unit as
     * elapsedTime.
     */
    Integer count;
    String appGuid;
    String uri;
    Long averageElapsedTime;
}
