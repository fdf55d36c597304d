/*
 * Domain contract for audit log records stored as AuditLogEntity with Integer ids. It covers
 * adding records, paged and full lookups by realm, time-window queries that return raw Object[]
 * rows or digests, and deletion of records older than a given time. Free-text search and counting
 * share one query built by generateQueryObject, so both apply the same filter.
 */
package com.melnelor.dasc.audit.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.audit.QueryObject;
import com.melnelor.dasc.audit.impl.jpa.AuditLogEntity;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface AuditLogDmn extends GenericDmn<AuditLogEntity, Integer> {

    AuditLog add(AuditLog auditLog);

    Page<AuditLog> pageSearch(int pn, int pageSize, String condition, Collection<String> realmGuids, Date beginTime, Date endTime);

    Page pageLog(int pn, int pageSize, String realmGuid);

    List getLog(String realmGuid);

    Date findMinDate();

    List<Object[]> gatherByStartTimeAfterAndStartTimeBefore(Date begin, Date end);

    List<Object[]> gatherEventForDownload(Date begin, Date end);

    List findDigestByStartTimeAfterAndStartTimeBefore(Date begin, Date end);

    List findByStartTimeBefore(Date before, Pageable pageable);

    long deleteByStartTimeBefore(Date startTime);

    /**
     * Returns the HQL text and its ordered arguments, which callers run through a DAO for either
     * paging or counting.
     */
    QueryObject generateQueryObject(String condition, Collection<String> realmGuids, Date beginTime, Date endTime);

    long checkLogsNumByTime(String condition, Collection<String> realmGuids, Date beginTime, Date endTime);

}
