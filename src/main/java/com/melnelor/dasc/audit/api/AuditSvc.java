/*
 * Service-level audit operations, extending AuditLogger so the same bean also takes log calls from
 * the security layer. It groups archiving, adding records, tamper checks by record guid or by
 * date, paged search, statistics and reports, and downloads written straight to an
 * HttpServletResponse. Methods here take a single realm guid, unlike the domain layer's collection
 * of realms.
 */
package com.melnelor.dasc.audit.api;

import com.melnelor.dasc.exchange.ExchangeConfig;
import com.melnelor.dcc.security.auth.api.AuditLogger;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.data.domain.Page;

/**
 * use for log
 */
public interface AuditSvc extends AuditLogger {

    /**
     * Archiving constants: a least count, a least term in days, and the suffix given to archive
     * files.
     */
    int AUDIT_ARCHIVE_LEAST_PRCESSION_COUNT = 100;
    int AUDIT_ARCHIVE_LEAST_TERM_DAY        = 30;
    String AUDIT_ARCHIVE_FILE_SUBFIX        = ".log";

    void archiveAuditLog() throws IOException;

    AuditLog addLog(AuditLog log);

    boolean checkTamper(String guid);

    boolean checkTamper(Date date);

    /**
     * A pageSize of zero or less makes the domain layer return every match as one page.
     */
    Page pageSearchLog(int pn, int pageSize, String condition, String realmGuid, Date beginTime, Date endTime);

    Page pageLog(int pn, int pageSize, String realmGuid);

    void collect();

    Page<AuditStatisticsDTO> pageStatistics(int pn, int pageSize, String realmGuid, Integer periodType, String user, String event, Integer eventType);
    String prepareAuditStatistics(CurrentAction currentAction);

    List getPeroidType();

    String prepareAuditReport(String userGuid, Integer periodType);

    void getAuditReport(Date startTime, Date endTime, HttpServletResponse response) throws IOException;

    void downloadAuditLogs(String condition, String realmGuid, Date beginTime, Date endTime, HttpServletResponse response) throws IOException;

    Object checkLogsNumByTime(String condition, String realmGuid, Date beginTime, Date endTime);

    List<ExchangeConfig> getAuditDownloadConf() throws IOException;
}
