/*
 * Statistics repository with derived lookups by period type and begin date, a delete bounded by a
 * period window, and a JPQL roll-up from one period type into larger groups.
 */
package com.melnelor.dasc.audit.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface AuditStatisticsRepo extends GuidCrudRepository<AuditStatisticsEntity, Integer> {

    /**
     * Null when no row of that type exists.
     */
    AuditStatisticsEntity findFirstByPeriodOrderByBeginDateDesc(Integer period);

    long deleteByPeriodAndBeginDateGreaterThanEqualAndEndDateLessThanEqual(Integer period, Date begin, Date end);

    @Query("select a.realmGuid, a.userGuid, a.eventGuid, a.eventType, sum(a.count), a.appGuid, a.uri, avg(a.averageElapsedTime)"
        + " from AuditStatisticsEntity a where a.beginDate >= ?1 and a.beginDate < ?2 and a.period = ?3"
        + " group by a.realmGuid, a.userGuid, a.eventGuid, a.eventType, a.appGuid, a.uri")
    List<Object[]> gatherByStartTimeAfterAndStartTimeBefore(Date begin, Date end, Integer periodBy);

    List<AuditStatisticsEntity> findByPeriodAndBeginDate(Integer period, Date begin);

    /**
     * Grouping by name and ordering by max(beginDate) lists each name once, newest first.
     */
    @Query("select a.auditPeriodName from AuditStatisticsEntity a where a.period = ?1 group by a.auditPeriodName order by max(a.beginDate) desc")
    List<String> findPeriodNames(Integer period);
}
