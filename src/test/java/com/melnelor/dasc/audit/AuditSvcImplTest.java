/*
 * Spring Boot test, run under the "test" profile, of audit service work that no REST handler
 * reaches. Two tests store a log through the service, then alter its row with plain SQL, and
 * expect checkTamper to turn from true to false. One test calls getAuditPeriod on a bare instance
 * from many threads, and one publishes a server-exceeded event and reads back the stored log.
 * MessageSender is a Mockito bean, so sent messages are verified, not delivered.
 */
package com.melnelor.dasc.audit;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.verify;

import com.melnelor.bdf.base.ext.MessageSender;
import com.melnelor.dasc.actuator.ServerExceededEvent;
import com.melnelor.dasc.audit.api.AuditLog;
import com.melnelor.dasc.audit.api.AuditLogDTO;
import com.melnelor.dasc.audit.api.AuditLogDmn;
import com.melnelor.dasc.audit.api.AuditSvc;
import com.melnelor.dasc.audit.impl.AuditSvcImpl;
import com.melnelor.dcc.security.auditLog.AuditLogServerity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * The service's jobs that have no REST handler: the tamper checks and the server-exceeded events.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
@ActiveProfiles("test")
public class AuditSvcImplTest {

    @Autowired
    AuditSvc auditSvc;
    @Autowired
    AuditLogDmn auditLogDmn;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    ApplicationEventPublisher publisher;
    @MockBean
    MessageSender messageSender;

    /**
     * Stores a log with only a result and a start time set; each test passes its own token as the
     * result and uses the returned guid.
     */
    AuditLog addLog(String result) {
        AuditLogDTO log = new AuditLogDTO();
        log.setResult(result);
        log.setStartTime(new Date());
        return auditSvc.addLog(log);
    }

    @Test
    public void checkTamperOfALogFindsAChangedColumn() {
        String guid = addLog("tampertok").getGuid();
        assertThat(auditSvc.checkTamper(guid)).isTrue();
        // The second check must still pass, so a check must not change what it compares.
        assertThat(auditSvc.checkTamper(guid)).isTrue();
        // Changes the result column straight in the table, bypassing the service, as an outside
        // edit would.
        jdbc.update("update audit_log_entity set result = 'changed' where guid = ?", guid);
        assertThat(auditSvc.checkTamper(guid)).isFalse();
    }

    @Test
    public void checkTamperOfADayFindsAChangedLog() {
        String guid = addLog("daytok").getGuid();
        // The day-wide check is asserted only after collect() has run.
        auditSvc.collect();
        assertThat(auditSvc.checkTamper(new Date())).isTrue();
        jdbc.update("update audit_log_entity set digest = 'forged' where guid = ?", guid);
        assertThat(auditSvc.checkTamper(new Date())).isFalse();
    }

    @Test
    public void namesTheDayOfAPeriodRightFromManyThreads() {
        AuditSvcImpl svc = new AuditSvcImpl();
        // Each day is i*86400000 ms from the epoch; for example, i = 1 gives 1970-01-02 00:00 UTC,
        // and both sides format in the default zone. Each expected name uses a new
        // SimpleDateFormat because that class is not thread-safe, so only getAuditPeriod is shared
        // across threads.
        assertThat(IntStream.range(0, 100000).parallel().mapToObj(i -> new Date(i * 86400000L)).allMatch(day ->
            svc.getAuditPeriod(day, 1).getPeriodName().equals(new SimpleDateFormat("yyyy年MM月dd号").format(day)))).isTrue();
    }

    @Test
    public void recordsAServerExceededEventAndTellsTheUsers() {
        ServerExceededEvent event = new ServerExceededEvent();
        event.setEventName(ServerExceededEvent.EventName.SERVER_EXCEEDED);
        event.setBeginTime(System.currentTimeMillis() - 700);
        event.setEndTime(System.currentTimeMillis());
        event.setResult("cpu 97% exceedtok");
        event.setServerity(AuditLogServerity.FATAL);
        // The log is read right after publishing, so the listener must finish before publishEvent
        // returns.
        publisher.publishEvent(event);
        AuditLog log = auditLogDmn.pageSearch(1, 0, "exceedtok", null, null, null).getContent().get(0);
        assertThat(log.getAppName()).isEqualTo("HEALTH_COLLECTOR");
        assertThat(log.getEventType()).isEqualTo(1);
        assertThat(log.getServerityName()).isEqualTo("致命");
        // This compares against the event's own times rather than 700, because the two clock reads
        // may differ by a few milliseconds.
        assertThat(log.getElapsedTime()).isEqualTo(event.getEndTime() - event.getBeginTime());
        verify(messageSender).send("admin", "cpu 97% exceedtok");
    }
}
