/*
 * Drives the audit REST endpoints through MockMvc, decodes replies with fastjson and seeds or
 * clears rows with JdbcTemplate. The helpers build on one another: call returns the raw body, data
 * also asserts the success flag and unwraps the data, and addLog and search build on data. All
 * tests share one context and database, so each test puts its own marker word into login names or
 * guids and picks out only its own rows. The message sender is replaced with a mock.
 */
package com.melnelor.dasc.audit;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.base.ext.MessageSender;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The jobs of the REST API, through the started service's context over in-memory H2.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
public class AuditControllerTest {

    /**
     * 86,400,000 ms; the long factor keeps products such as 400 * DAY (34,560,000,000) from
     * overflowing int.
     */
    static final long DAY = 24 * 3600 * 1000L;

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;
    /**
     * Replaces the message sender bean with a Mockito mock in the context.
     */
    @MockBean
    MessageSender messageSender;

    String call(MockHttpServletRequestBuilder request) throws Exception {
        // An exception the service does not turn into a reply propagates out of perform; the tests
        // rely on this to check error messages.
        return mvc.perform(request).andReturn().getResponse().getContentAsString();
    }

    JSONObject data(MockHttpServletRequestBuilder request) throws Exception {
        JSONObject reply = JSON.parseObject(call(request));
        // Any failed reply fails the test here, before its data is read.
        assertThat(reply.getBoolean("success")).isTrue();
        return reply.getJSONObject("data");
    }

    /**
     * Posts a log as JSON and returns the saved log from the reply.
     */
    JSONObject addLog(String json) throws Exception {
        return data(post("/audit/logs").contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /**
     * pageSize 0 is used to get every match at once, as the full-result counts below show.
     */
    JSONArray search(String condition, String realmGuid) throws Exception {
        return data(get("/audit/logs/search").param("pageIndex", "1").param("pageSize", "0")
            .param("condition", condition).param("realmGuid", realmGuid)).getJSONArray("content");
    }

    /**
     * Builds a log as JSON: a null realm becomes JSON null rather than a quoted string, and
     * finishTime is start plus elapsed, e.g. start 1000 and elapsed 10 give 1010.
     */
    String logJson(String user, String realm, long start, long elapsed) {
        return String.format("{\"userLoginName\":\"%s\",\"realmGuid\":%s,\"startTime\":%d,\"finishTime\":%d,\"elapsedTime\":%d,"
            + "\"uri\":\"/orders\",\"eventType\":2,\"result\":\"ok\"}", user, realm == null ? null : "\"" + realm + "\"", start, start + elapsed, elapsed);
    }

    @Test
    public void addsAndLoadsALogWithItsDigest() throws Exception {
        JSONObject added = addLog(logJson("addtok", "r1", System.currentTimeMillis(), 10));
        // The digest is checked only for its shape: 32 lowercase hex characters.
        assertThat(added.getString("digest")).matches("[0-9a-f]{32}");
        assertThat(data(get("/audit/logs/get/" + added.getString("guid"))).getString("userLoginName")).isEqualTo("addtok");
        // An unknown guid surfaces as an exception whose message names that guid.
        assertThatThrownBy(() -> call(get("/audit/logs/get/nosuchguid")))
            .hasMessageContaining("审计日志[nosuchguid]不存在");
        // The refusal uses the same required-field message form as FieldValidateDefinitionDmnImpl.
        assertThatThrownBy(() -> addLog("{\"userLoginName\":\"nostart\"}"))
            .hasMessageContaining("审计日志的startTime不能为空");
    }

    @Test
    public void searchesEveryWordInTheDaysAndRealm() throws Exception {
        long now = System.currentTimeMillis();
        // Three logs from the last few seconds in two realms, plus one from five days back with no
        // realm.
        addLog(logJson("SrchTok Ann", "sr1", now - 3000, 100));
        addLog(logJson("srchtok Ben", "sr1", now - 2000, 100));
        addLog(logJson("srchtok Cid", "sr2", now - 1000, 100));
        addLog(logJson("srchtok Dan", null, now - 5 * DAY, 100));
        // With no day or realm bounds, all four match, including the five-day-old one.
        assertThat(search("srchtok", null)).hasSize(4);
        // Case is ignored and every word must match: only Ann's login name holds both srchtok and
        // ann.
        assertThat(search("SRCHTOK ann", null)).extracting("userLoginName").containsExactly("SrchTok Ann");
        // For realm sr1, Cid of sr2 drops out but the realmless Dan log stays; results run newest
        // first.
        assertThat(search("srchtok", "sr1")).extracting("userLoginName").containsExactly("srchtok Ben", "SrchTok Ann", "srchtok Dan");
        // Using today for both bounds makes a one-day window that excludes Dan.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
        JSONObject page = data(get("/audit/logs/search").param("pageIndex", "1").param("pageSize", "2")
            .param("condition", "srchtok").param("startTime", today).param("endTime", today));
        // totalElements counts all three of today's matches while the page holds only two.
        assertThat(page.getLong("totalElements")).isEqualTo(3);
        // Page 1 of size 2 holds the two newest, Cid then Ben, so pageIndex 1 is the first page.
        assertThat(page.getJSONArray("content")).extracting("userLoginName").containsExactly("srchtok Cid", "srchtok Ben");
    }

    @Test
    public void pagesARealmAndCountsADownload() throws Exception {
        long now = System.currentTimeMillis();
        addLog(logJson("pagetok1", "pagerealm", now - 2000, 1));
        addLog(logJson("pagetok2", "pagerealm", now - 1000, 1));
        // One log per page, newest first, so page 1 holds pagetok2 of the two.
        JSONObject page = data(get("/audit/logs").param("pageIndex", "1").param("pageSize", "1").param("realmGuid", "pagerealm"));
        assertThat(page.getLong("totalElements")).isEqualTo(2);
        assertThat(page.getJSONArray("content")).extracting("userLoginName").containsExactly("pagetok2");
        // Tomorrow as the end date keeps today's logs inside the window.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now + DAY));
        JSONObject count = data(get("/audit/logs/prepareDownload").param("condition", "pagetok")
            .param("startTime", "2000-01-01").param("endTime", tomorrow));
        // Only the two pagetok logs match; logs from other tests carry other marker words.
        assertThat(count.getLong("actualCount")).isEqualTo(2);
        // The reply also carries the maximum download count, 10000 in this setup.
        assertThat(count.getInteger("maxDownloadCount")).isEqualTo(10000);
    }

    @Test
    public void recordsAnActionWithItsUserRealmAndApp() throws Exception {
        // Seeds app guid recapp so the record endpoint can show its name for appIdentity.
        jdbc.update("insert into app_entity (guid, name) values ('recapp', '记录应用')");
        // The uri carries a ;jsessionid suffix that the recorded log must drop, as the uri check
        // below shows.
        String action = "{\"currentUserLoginName\":\"%s\",\"appIdentity\":\"recapp\",\"url\":\"http://h/rectok\",\"uri\":\"/rectok;jsessionid=X1\",\"startTime\":%d}";
        // The admin login is recorded at severity 3, then an unknown login at severity 1, for the
        // same app and uri.
        call(post("/audit/record").param("serverity", "3").contentType(MediaType.APPLICATION_JSON)
            .content(String.format(action, "admin", System.currentTimeMillis())));
        call(post("/audit/record").param("serverity", "1").contentType(MediaType.APPLICATION_JSON)
            .content(String.format(action, "stranger", System.currentTimeMillis())));
        // Searching on the uri word and the severity name 警告 picks out the admin record.
        JSONObject log = search("rectok 警告", null).getJSONObject(0);
        // The known admin login gets a user guid, a user name and a realm name, and the uri loses
        // its jsessionid part.
        assertThat(log).containsEntry("userGuid", "-2").containsEntry("userName", "系统管理员").containsEntry("realmName", "默认域")
            .containsEntry("appName", "记录应用").containsEntry("uri", "/rectok").containsEntry("serverityName", "警告");
        // An unknown login keeps its login name but has no user guid; fastjson leaves null fields
        // out, so the key is absent.
        assertThat(search("rectok stranger", null).getJSONObject(0)).containsEntry("userLoginName", "stranger").doesNotContainKey("userGuid");
    }

    @Test
    public void collectsStatisticsOnceAndPagesThem() throws Exception {
        // Seeds the function and user that the statistics rows refer to by guid, so their names
        // can be shown.
        jdbc.update("insert into function_entity (guid, name) values ('statfn', '统计功能')");
        jdbc.update("insert into user_entity (guid, login_name, user_name, realm_guid) values ('statuser', 'statlogin', '统计员', 'statrealm')");
        long now = System.currentTimeMillis();
        // Two logs a second apart with the same realm, user, event and type, elapsed 100 and 300.
        String log = "{\"userGuid\":\"statuser\",\"realmGuid\":\"statrealm\",\"eventGuid\":\"statfn\",\"eventType\":2,\"startTime\":%d,\"elapsedTime\":%d}";
        addLog(String.format(log, now - 1000, 100));
        addLog(String.format(log, now, 300));
        call(get("/audit/collect"));
        // Collecting a second time must not double the counts, as the count of 2 below confirms.
        call(get("/audit/collect"));
        // Each of the five period types yields exactly one row for the two logs.
        for (int period = 1; period <= 5; period++) {
            // user and event are name fragments: 统计 of 统计员 and 统计功 of 统计功能.
            JSONArray rows = data(get("/audit/statistics").param("pageIndex", "1").param("pageSize", "10").param("period", "" + period)
                .param("realmGuid", "statrealm").param("user", "统计").param("event", "统计功").param("eventType", "2")).getJSONArray("content");
            assertThat(rows).hasSize(1);
            // Count 2 and average (100 + 300) / 2 = 200; the names come from the seeded user and
            // function.
            assertThat(rows.getJSONObject(0)).containsEntry("count", 2).containsEntry("averageElapsedTime", 200)
                .containsEntry("userName", "统计员").containsEntry("eventName", "统计功能");
        }
        // A user fragment that matches no name gives an empty result.
        assertThat(data(get("/audit/statistics").param("pageIndex", "1").param("pageSize", "10").param("realmGuid", "statrealm")
            .param("user", "nobody")).getJSONArray("content")).isEmpty();
        // Daily period names take the form yyyy年MM月dd号, and today's name is the newest, so it
        // comes first.
        String today = new SimpleDateFormat("yyyy年MM月dd号").format(new Date(now));
        assertThat(data(get("/audit/report/prepare").param("periodType", "1")).getJSONArray("periodNames").getJSONObject(0))
            .containsEntry("auditPeriodName", today);
        // For admin, the prepare reply lists one realm guid, five period types and two event
        // types.
        JSONObject prepare = data(get("/audit/statistics/prepare").param("currentUserLoginName", "admin"));
        assertThat(prepare.getJSONArray("realms")).extracting("guid").containsExactly("default");
        assertThat(prepare.getJSONArray("peroids")).hasSize(5);
        assertThat(prepare.getJSONArray("eventTypes")).extracting("name").containsExactly("系统日志", "应用日志");
        // The period list, in order: day, week, month, season, year.
        assertThat(JSON.parseObject(call(get("/audit/report/period"))).getJSONArray("data")).extracting("name")
            .containsExactly("天", "周", "月", "季度", "年");
    }

    @Test
    public void archivesLogsOlderThanTheTerm() throws Exception {
        // 400 days back; 400 * DAY exceeds the int range, which is why DAY is long.
        String guid = addLog(logJson("archtok", null, System.currentTimeMillis() - 400 * DAY, 1)).getString("guid");
        // With the archive term set to 1000, the 400-day-old log is kept.
        jdbc.update("insert into config_entity (full_mark, value) values ('dcc.audit.archiveTime', '1000')");
        call(get("/audit/archive"));
        // Still found: it is younger than the configured term.
        assertThat(search("archtok", null)).hasSize(1);
        // Without the config row, the same log is archived and drops out of the search.
        jdbc.update("delete from config_entity");
        call(get("/audit/archive"));
        assertThat(search("archtok", null)).isEmpty();
        call(get("/audit/archive"));
        // Reads every file under target/archive as UTF-8 and joins them, so the guid may sit in
        // any one of them.
        String archived = Files.list(new File("target/archive").toPath()).map(file -> {
            try {
                return new String(Files.readAllBytes(file), "UTF-8");
            } catch (Exception e) {
                // readAllBytes throws a checked IOException, which a lambda in map cannot throw,
                // so it is wrapped.
                throw new IllegalStateException(e);
            }
        }).collect(Collectors.joining());
        assertThat(archived).contains(guid);
    }

    @Test
    public void downloadsTheLogsAndTheReport() throws Exception {
        // Two days back, so these logs sit on a past day, apart from today's logs.
        long start = System.currentTimeMillis() - 2 * DAY;
        // Inserts an eventName key before eventType, since logJson writes none; elapsed times are
        // 250 and then 150.
        addLog(logJson("downtok", null, start, 250).replace("\"eventType\"", "\"eventName\":\"下载事件\",\"eventType\""));
        addLog(logJson("downtok", null, start + 1, 150).replace("\"eventType\"", "\"eventName\":\"下载事件\",\"eventType\""));
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(start));
        Sheet logs = sheet(get("/audit/logs/download").param("condition", "downtok").param("startTime", day).param("endTime", day), "审计日志");
        // Row 0 is the header and rows 1 and 2 are the two logs, so the last row index is 2.
        assertThat(logs.getLastRowNum()).isEqualTo(2);
        // Column 6 holds the start time as text with milliseconds, matched using the JVM's default
        // time zone.
        assertThat(logs.getRow(1).getCell(6).getStringCellValue())
            .isEqualTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(start)));
        Sheet report = sheet(get("/audit/download").param("startTime", day).param("endTime", day), "审计报表");
        // Report row 1 gives the event name, count 2 and average (250 + 150) / 2 = 200.
        assertThat(report.getRow(1).getCell(0).getStringCellValue()).isEqualTo("下载事件");
        assertThat(report.getRow(1).getCell(1).getNumericCellValue()).isEqualTo(2);
        assertThat(report.getRow(1).getCell(2).getNumericCellValue()).isEqualTo(200);
    }

    /**
     * Parses the response body as an xlsx workbook and returns the named sheet, or null if there
     * is none.
     */
    Sheet sheet(MockHttpServletRequestBuilder request, String name) throws Exception {
        byte[] bytes = mvc.perform(request).andReturn().getResponse().getContentAsByteArray();
        return new XSSFWorkbook(new ByteArrayInputStream(bytes)).getSheet(name);
    }
}
