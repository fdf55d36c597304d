/*
 * Audit log repository: paging and sorting by realm, lookups by age, and JPQL aggregates over
 * half-open startTime windows [begin, end).
 */
package com.melnelor.dasc.audit.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;

public interface AuditLogRepo extends GuidCrudRepository<AuditLogEntity, Integer> {

    Page<AuditLogEntity> findByRealmGuid(String realmGuid, Pageable pageable);

    List<AuditLogEntity> findByRealmGuid(String realmGuid, Sort sort);

    /**
     * Earliest startTime of any log, or null when the table is empty.
     */
    @Query("select min(startTime) from AuditLogEntity")
    Date findMinDate();

    /**
     * Groups by the same six keys as a statistics row; each Object[] holds realm, user, event
     * guid, event type, count, app, uri and average elapsed time, in that order.
     */
    @Query("select realmGuid, userGuid, eventGuid, eventType, count(id), appGuid, uri, avg(elapsedTime) from AuditLogEntity"
        + " where startTime >= ?1 and startTime < ?2 group by realmGuid, userGuid, eventGuid, eventType, appGuid, uri")
    List<Object[]> gatherByStartTimeAfterAndStartTimeBefore(Date begin, Date end);

    /**
     * Per event name and uri: count and average elapsed time, the figures of the downloadable
     * report.
     */
    @Query("select eventName, uri, count(id), avg(elapsedTime) from AuditLogEntity"
        + " where startTime >= ?1 and startTime < ?2 group by eventName, uri")
    List<Object[]> gatherEventForDownload(Date begin, Date end);

    /**
     * Ordered by id, so the same logs always come back in the same order.
     */
    @Query("select digest from AuditLogEntity where startTime >= ?1 and startTime < ?2 order by id")
    List<String> findDigestByStartTimeAfterAndStartTimeBefore(Date begin, Date end);

    /**
     * The Pageable limits how many old logs one call loads.
     */
    List<AuditLogEntity> findByStartTimeBefore(Date before, Pageable pageable);

    /**
     * Returns the number of rows removed.
     */
    long deleteByStartTimeBefore(Date startTime);
}
