/*
 * Records audit-log entries from user actions and server-exceeded events, archives aged entries to
 * a daily text file before deleting them, exports logs and summary reports as Excel downloads, and
 * rolls logs up into period statistics. The statistics path starts at collect(), which runs period
 * types 1 to 5 in order. Day rows are computed from raw logs together with an MD5 of their
 * digests. Week and month rows come from day rows, quarter rows from month rows, and year rows
 * from quarter rows. Tamper checks recompute MD5 values and compare them with the digest stored on
 * a single log or on a day statistics row.
 */
package com.melnelor.dasc.audit.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.helper.EncryptHelper;
import com.melnelor.bdf.base.ext.MessageSender;
import com.melnelor.bdf.framework.core.helper.SpringBeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.util.base.FileUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.api.RealmManagerDmn;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.actuator.ServerExceededEvent;
import com.melnelor.dasc.audit.QueryObject;
import com.melnelor.dasc.audit.api.AuditEventDmn;
import com.melnelor.dasc.audit.api.AuditLog;
import com.melnelor.dasc.audit.api.AuditLogDmn;
import com.melnelor.dasc.audit.api.AuditPeriod;
import com.melnelor.dasc.audit.api.AuditStatistics;
import com.melnelor.dasc.audit.api.AuditStatisticsDTO;
import com.melnelor.dasc.audit.api.AuditStatisticsDmn;
import com.melnelor.dasc.audit.api.AuditSvc;
import com.melnelor.dasc.audit.impl.jpa.AuditLogEntity;
import com.melnelor.dasc.audit.impl.jpa.AuditStatisticsEntity;
import com.melnelor.dasc.authorization.api.App;
import com.melnelor.dasc.authorization.api.AppDmn;
import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dasc.config.api.ConfigSvc;
import com.melnelor.dasc.exchange.ExchangeConfig;
import com.melnelor.dasc.exchange.PropertyMapMeta;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.auditLog.AuditLogServerity;
import com.melnelor.dcc.security.auth.api.AuditLogger;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.Transactional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.EventListener;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * Spring bean named auditSvc that serves both as the audit service and as the AuditLogger that
 * records actions; every public method runs in a transaction.
 */
@Service("auditSvc")
@Transactional
public class AuditSvcImpl implements AuditSvc, AuditLogger {

	private static final Logger log = LoggerFactory.getLogger(AuditSvcImpl.class);

	/**
	 * Row cap for an Excel log download; checkLogsNumByTime also returns it so a caller can
	 * compare it with the actual count first.
	 */
	@Value("${dist.dasc.audit.log.download.maxSize:10000}")
	private int auditDownloadMaxSize = 10000;
	
	/**
	 * Days of logs kept in the database before archiving; getArchiveTerm raises it to
	 * AUDIT_ARCHIVE_LEAST_TERM_DAY and lets a config value override it.
	 */
	@Value("${dist.dasc.audit.log.database.storagePeriod:180}")
	private int archiveTerm = 180;
	
	/**
	 * Folder for archive files; createFile creates it when it is missing.
	 */
	@Value("${dist.dasc.audit.log.archive.filePath:/}")
	private String archiveFilePath = File.separator;
	
	/**
	 * Comma-separated login names that every MessageSender bean notifies when a server-exceeded
	 * event is recorded; blank disables notification.
	 */
	@Value("${dasc.message.user.loginnames:}")
	private String notifyUserLoginNames;
	
	/**
	 * Archive page size; the first archiveAuditLog call raises it to
	 * AUDIT_ARCHIVE_LEAST_PRCESSION_COUNT if it is below that value, and the raised value stays
	 * for later calls.
	 */
	private int countEveryProcessing = 100;

	@Autowired
	GenericDao genericDao;

	@Autowired
	ConfigSvc configSvc;

	@Autowired
	AuditLogDmn auditLogDmn;
	
	@Autowired
	AuditStatisticsDmn auditStatisticsDmn;

	@Autowired
	RealmDmn realmDmn;
	
	@Autowired
	RealmManagerDmn realmManagerDmn;

	@Autowired
	UserDmn userDmn;
	
	@Autowired
	AuditEventDmn auditEventDmn;
	
	@Autowired
	AppDmn appDmn;
	
	@Autowired
	FunctionDmn functionDmn;
	
	/**
	 * Same pattern for archive file names and day-period names, so both name a given day with the
	 * same text.
	 */
	FastDateFormat dayNameFormat = FastDateFormat.getInstance("yyyy年MM月dd号");
	
	/**
	 * App name stamped on every log written by recordServerExceed.
	 */
	final String SERVER_EXCEED_APP_NAME = "HEALTH_COLLECTOR";
	
	/**
	 * App guid stamped on every log written by recordServerExceed, together with the name above.
	 */
	final String SERVER_EXCEED_APP_GUID = "74A5DC7F-F639-1FA1-E050-E05011AC0200";
	
	/**
	 * Builds a log from the event and stores it. The event-name enum supplies eventType through
	 * its ordinal and eventGuid through toString(). The port is fixed at 0, success is always
	 * true, and the elapsed time is end minus begin in event time units. The result is then sent
	 * to each configured login name through each sender, so two names and three senders give six
	 * sends.
	 */
	@EventListener(classes=ServerExceededEvent.class)
	void recordServerExceed(ServerExceededEvent exceedEvent){
		AuditLog auditLog = new AuditLogEntity();
		auditLog.setUri(exceedEvent.getUri());
		auditLog.setUrl(exceedEvent.getUri());
		auditLog.setAppGuid(SERVER_EXCEED_APP_GUID);
		auditLog.setAppName(SERVER_EXCEED_APP_NAME);
		auditLog.setEventName(exceedEvent.getEventName().getName());
		auditLog.setEventType(exceedEvent.getEventName().ordinal());
		auditLog.setEventGuid(exceedEvent.getEventName().toString());
		auditLog.setFinishTime(new Date(exceedEvent.getEndTime()));
		auditLog.setStartTime(new Date(exceedEvent.getBeginTime()));
		auditLog.setRemark(exceedEvent.getRemark());
		auditLog.setElapsedTime(exceedEvent.getEndTime() - exceedEvent.getBeginTime());
		auditLog.setResult(exceedEvent.getResult());
		auditLog.setServerName(exceedEvent.getServerName());
		auditLog.setServerPort(0);
		auditLog.setParams(exceedEvent.getDeviceName());
		auditLog.setServerity(exceedEvent.getServerity().getType());
		auditLog.setServerityName(exceedEvent.getServerity().getName());
		auditLog.setSuccess(true);
		auditLogDmn.add(auditLog);
		
		// Senders are looked up from the context on each event rather than injected, so having no
		// MessageSender bean is allowed and simply skips notification.
		Map<String, MessageSender> senderMap = SpringBeanHelper.getApplicationContext().getBeansOfType(MessageSender.class);
		if(Objects.nonNull(senderMap) && CollectionUtils.isNotEmpty(senderMap.values())){
			if(StringUtils.isNotBlank(notifyUserLoginNames)){
				String[] loginNames = StringUtil.split(notifyUserLoginNames,",");
				Stream.of(loginNames).forEach((loginName)->{
					senderMap.values().stream().forEach((sender)->{
						sender.send(loginName, auditLog.getResult());
					});
				});
				
			}
		}
		
	}

	@Override
	public void archiveAuditLog() throws IOException {
		// Pages through logs older than the cutoff in ascending startTime order and appends each
		// page to the archive file as JSON lines. Rows are removed only after a page comes back
		// empty. Index-based paging stays consistent because nothing is deleted while the loop
		// runs.
		countEveryProcessing = countEveryProcessing<AUDIT_ARCHIVE_LEAST_PRCESSION_COUNT?AUDIT_ARCHIVE_LEAST_PRCESSION_COUNT:countEveryProcessing;
		Date before = getArchiveDeadlineDate();
		File file = createFile(archiveFilePath,before);
		int pageIndex = 0;
		// Opens the file in append mode, so a second run that computes the same cutoff adds to the
		// same file.
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, true))){
			while (true) {
				Pageable pageable = new PageRequest(pageIndex, countEveryProcessing,
						new Sort(new Sort.Order(Sort.Direction.ASC, "startTime")));
				List<AuditLog> logs = auditLogDmn.findByStartTimeBefore(before, pageable);
				if(CollectionUtils.isEmpty(logs)){
					// Deletion uses the same cutoff as the reads and runs only after paging ends.
					// An IOException while writing leaves the method before this point, so no row
					// is deleted.
					auditLogDmn.deleteByStartTimeBefore(before);
					return;
				}
				bw.append(archiveLogs(logs));
				bw.flush();
				pageIndex++;
			}
		} 
	}

	/**
	 * Config key whose integer value, when present, replaces the property-based term entirely,
	 * even when it is below the floor.
	 */
	final String AUDIT_ARCHIVE_STORAGEPERIOD = "dcc.audit.archiveTime";
	
	public int getArchiveTerm() {
		// The floor is written back into the field, so later calls see the clamped value; it
		// applies only when the config key is absent.
		archiveTerm = archiveTerm<AUDIT_ARCHIVE_LEAST_TERM_DAY? AUDIT_ARCHIVE_LEAST_TERM_DAY : archiveTerm;
		Integer value = configSvc.getIntegerValueByFullMark(AUDIT_ARCHIVE_STORAGEPERIOD);
		if(value != null)
			return value;
		return archiveTerm;
	}

	/**
	 * Returns the archive file for the cutoff day, named with dayNameFormat plus
	 * AUDIT_ARCHIVE_FILE_SUBFIX. An existing file is reused rather than replaced.
	 */
	File createFile(String baseArchiveFolder,Date archiveDate) throws IOException{
		File archiveFolder = new File(baseArchiveFolder);
		if(!archiveFolder.exists() || !archiveFolder.isDirectory()){
			archiveFolder.mkdirs();
		}
		String fileName = dayNameFormat.format(archiveDate);
		File archiveFile = new File(archiveFolder.getPath()+File.separator+fileName+AUDIT_ARCHIVE_FILE_SUBFIX);
		if(!archiveFile.exists() || !archiveFile.isFile()){
			archiveFile.createNewFile();
		}
		return archiveFile;
	}

	/**
	 * One fastjson object per log, each ending in CRLF; an empty or null list yields an empty
	 * string.
	 */
	private String archiveLogs(List<AuditLog> logs) {
		StringBuffer sb = new StringBuffer();
		if(CollectionUtils.isNotEmpty(logs)){
			for(AuditLog log: logs){
				sb.append(JSON.toJSONString(log)).append("\r\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Midnight at the start of today minus the archive term. For example, a term of 180 gives
	 * midnight 180 days ago whatever the time of the run, so repeated runs on one day use the same
	 * cutoff and the same file name.
	 */
	Date getArchiveDeadlineDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY,0);
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MILLISECOND,0);
		calendar.add(Calendar.DATE,-getArchiveTerm());
		return calendar.getTime();
	}

	/**
	 * Marker cut from recorded URIs; for example "/a/list;jsessionid=X" is stored as "/a/list".
	 */
	final String URI_SESSION_PREFIX = ";jsessionid=";

	/**
	 * Writes at most one log per CurrentAction: hasLogged is checked and then set before any
	 * lookup, so later overloads called with the same action do nothing. Non-null paramsString,
	 * success and resultString override the action's own values, and null falls back to them.
	 */
	public void record(CurrentAction currentAction, Integer serverityType, Boolean success,String paramsString,String resultString,String remark) {

		if (currentAction == null)
			throw new BusinessException("currentAction == null");

		if (!currentAction.getHasLogged()) {
			currentAction.setHasLogged(true);
			AuditLogEntity log = new AuditLogEntity();
			log.setServerity(serverityType);
			log.setServerityName(AuditLogServerity.getName(serverityType));
			if (StringUtils.isNotBlank(currentAction.getCurrentUserLoginName())) {
				// A login name with no matching user still gets recorded, but only as the raw
				// login name with no guid, name or realm.
				User user = userDmn.getUserByLoginName(currentAction.getCurrentUserLoginName());
				if (user != null) {
					log.setUserGuid(user.getGuid());
					log.setUserLoginName(user.getLoginName());
					log.setUserName(user.getUserName());

					// When the action carries an original login name, that user is stored in the
					// agent fields and the current user in the user fields.
					if (currentAction.getOriginalUserLoginName() != null) {
						User agent = userDmn.loadUserByLoginName(currentAction.getOriginalUserLoginName());
						log.setAgentGuid(agent.getGuid());
						log.setAgentLoginName(agent.getLoginName());
						log.setAgentName(agent.getUserName());
					}

					// The action's realm identity takes precedence over the user's home realm; a
					// blank result leaves the realm fields empty.
					String realmGuid = currentAction.getRealmIdentity() == null ? user.getRealmGuid()
							: currentAction.getRealmIdentity();
					if (StringUtils.isNotBlank(realmGuid)) {
						Realm realm = realmDmn.loadByGuid(realmGuid);
						log.setRealmGuid(realm.getGuid());
						log.setRealmName(realm.getName());
					}

				} else {
					log.setUserLoginName(currentAction.getCurrentUserLoginName());
				}
			}

			if (StringUtil.isNoneEmpty(currentAction.getAppIdentity())) {
				App app = appDmn.loadByGuid(currentAction.getAppIdentity());
				log.setAppGuid(app.getGuid());
				log.setAppName(app.getName());
			}

			log.setRemoteHost(currentAction.getRemoteHost());
			log.setRemoteIp(currentAction.getRemoteIp());
			log.setRemotePort(currentAction.getRemotePort());

			log.setServerName(currentAction.getServerName());
			log.setServerPort(currentAction.getServerPort());

			log.setUrl(currentAction.getUrl());
			log.setUri(currentAction.getUri());
			//去掉jsessionid
			if (StringUtils.isNotEmpty(log.getUri())) {
				int jsessionIndex = log.getUri().indexOf(URI_SESSION_PREFIX);
				if (jsessionIndex > 0) {
					log.setUri(log.getUri().substring(0, jsessionIndex));
				}
			}

			
			// Recorded actions always get event type 2, which parseEventType labels as application
			// log; server-exceeded logs use the enum ordinal instead.
			log.setEventType(2);

			if (StringUtils.isNotBlank(currentAction.getResourceIdentity())) {
				log.setEventGuid(currentAction.getResourceIdentity());
				log.setEventName(currentAction.getResourceName());
			}

			log.setParams(paramsString ==null? currentAction.getParams():paramsString);
			log.setSuccess(success ==null? currentAction.getSuccess():success);
			log.setResult(resultString ==null? currentAction.getResult():resultString);

			log.setStartTime(currentAction.getStartTime());
			// An action without a finish time is stamped with the time of recording.
			log.setFinishTime(currentAction.getFinishTime() == null? new Date():currentAction.getFinishTime());

			log.setRemark(remark);
			
			auditLogDmn.add(log);

		}

	}

	/**
	 * The overloads pass null for success, params, result and remark, so the action's own values
	 * are used; this one also defaults severity to NORMAL.
	 */
	public void record(CurrentAction currentAction) {
		record(currentAction, AuditLogServerity.NORMAL.getType(), null,null,null, null);
	}

	@Override
	public void record(CurrentAction currentAction, Integer serverityType) {
		record(currentAction, serverityType, null,null,null,null);
	}

	public void record(CurrentAction currentAction, Integer serverityType, Boolean success) {
		record(currentAction, serverityType, success,null,null,null);
	}
	
	@Override
	public AuditLog addLog(AuditLog auditLog) {

		return auditLogDmn.add(auditLog);
	}

	/**
	 * Copies the stored log into an entity, clears its digest and hashes the remaining JSON with
	 * MD5. It returns true only when that hash equals the stored digest, so any changed serialized
	 * field breaks the match.
	 */
	@Override
	public boolean checkTamper(String guid) {
		AuditLogEntity log = BeanHelper.copyProperties(auditLogDmn.loadByGuid(guid), AuditLogEntity.class);
		String digest = log.getDigest();
		log.setDigest(null);
		String cipher = EncryptHelper.md5(JSON.toJSONString(log));
		return StringUtils.equals(digest, cipher);
	}

	/**
	 * Hashes the JSON list of digests of the logs in the day period containing the date and
	 * compares it with the digest on the first day statistics row for that period. With no
	 * statistics row, the computed hash is compared with itself and the check returns true.
	 */
	@Override
	public boolean checkTamper(Date date) {
		AuditPeriod period = getAuditPeriod(date, 1);
		List digests = auditLogDmn.findDigestByStartTimeAfterAndStartTimeBefore(period.getBegin(), period.getEnd());
		String  cipher = EncryptHelper.md5(JSON.toJSONString(digests));
		List<AuditStatistics> statistics = auditStatisticsDmn.getByAuditPeriod(period);
		String digest = cipher;
		if(CollectionUtils.isNotEmpty(statistics)){
			digest = ((AuditStatisticsEntity)statistics.get(0)).getDigest();				
		}
		
		return StringUtils.equals(cipher, digest);
	}

	/**
	 * A single realm guid is wrapped in a one-element list, and a blank guid passes null;
	 * downloadAuditLogs and checkLogsNumByTime follow the same rule.
	 */
	@Override
	public Page pageSearchLog(int pageIndex, int pageSize, String condition,String realmGuid,Date beginTime, Date endTime) {
		List realmList = null;
		if(StringUtils.isNotBlank(realmGuid)){
			realmList = Arrays.asList(realmGuid);
		}
		return auditLogDmn.pageSearch(pageIndex, pageSize, condition, realmList,beginTime,endTime);
	}

	@Override
	public void downloadAuditLogs(String condition, String realmGuid,Date beginTime, Date endTime,HttpServletResponse response) throws IOException{
		
		List realmList = null;
		if(StringUtils.isNotBlank(realmGuid)){
			realmList = Arrays.asList(realmGuid);
		}

		searchLogByTime(condition, realmList,beginTime, endTime, response);
	}
	
	/**
	 * Runs the generated query for page 0 with at most auditDownloadMaxSize rows, sets the
	 * attachment headers and then streams the workbook. The headers must be set before
	 * generateLogExcel writes to and closes the output stream.
	 */
	public void  searchLogByTime(String condition, Collection<String> realmGuids, Date beginTime, Date endTime,HttpServletResponse response) throws IOException{
		QueryObject queryObject = auditLogDmn.generateQueryObject(condition, realmGuids,beginTime, endTime);
		genericDao.query(AuditLogEntity.class, queryObject.getSb().toString(), queryObject.getArgs().toArray());
		Page<AuditLogEntity> page = genericDao.query(0, auditDownloadMaxSize, AuditLogEntity.class, queryObject.getSb().toString(), queryObject.getArgs().toArray());
		List<AuditLogEntity> logs = page.getContent();
		Calendar cal = Calendar.getInstance();
		cal.setTime(endTime);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		ServletOutputStream out = response.getOutputStream();
		// The file name's Chinese prefix is URL-encoded as UTF-8, and both dates use yyyyMMdd.
		String fileName = String.format("审计日志%s-%s",fileNameDateFormat.format(beginTime),fileNameDateFormat.format(endTime));
		response.setHeader("Content-Disposition", "attachment;filename="+URLEncoder.encode(fileName,"UTF-8")+".xlsx");
		response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		generateLogExcel(logs,out);
	}
	
	/**
	 * Millisecond timestamp format for the startTime and finishTime cells only.
	 */
	FastDateFormat downloadTimeFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * Index of the ExchangeConfig in the download config that names the sheet and maps column
	 * headers to fields.
	 */
	static final int FIRST_ROW_CONFIG = 0;
	/**
	 * Fills the classpath template's sheet, keeping its header in row 0 and writing log i into row
	 * i+1. It then writes the workbook and closes the servlet stream, so the caller must not write
	 * to the response afterwards.
	 */
	void generateLogExcel(List<AuditLogEntity> logs,ServletOutputStream out) throws IOException{
		Resource res = new ClassPathResource("AuditDownloadExcel.xlsx");
		try(InputStream input = res.getInputStream(); Workbook wb = new XSSFWorkbook(input)){
			ExchangeConfig conf = getAuditDownloadConf().get(FIRST_ROW_CONFIG);
			Sheet sheet = wb.getSheet(conf.getSource().getName());
			Row firstRow = sheet.getRow(0);
			for(int i = 0;i<logs.size();i++){
				Row currentRow = sheet.createRow(i + 1);
				setRowValue(firstRow,currentRow,logs.get(i),conf);
			}
			wb.write(out);
		}
		out.flush();
		out.close();
	}
	 
	/**
	 * Treats each header cell's text as a source name, maps it to a log field and copies that
	 * field's value into the same column. Unmapped headers are logged and left blank, and missing
	 * header cells are skipped.
	 */
	void setRowValue(Row firstRow,Row currentRow,AuditLog auditLog,ExchangeConfig conf){
		for(int i = 0 ;i<firstRow.getLastCellNum();i++){
			Cell cell = firstRow.getCell(i);
			if(Objects.isNull(cell)) continue;
			String value = cell.getStringCellValue();
			String fieldName = getFieldNameBySrcName(value,conf);
			if(StringUtils.isBlank(fieldName)){
				log.error("没有找到[{}]对应的fieldName",value);
				continue;
			} 
			Object excelValue = BeanUtil.getFieldValue(auditLog, fieldName);
			if(fieldName.equals("startTime") || fieldName.equals("finishTime")){
				setCellValue(currentRow,i,downloadTimeFormat.format(excelValue));
			}else{
				setCellValue(currentRow,i, excelValue);
			}
		}
	}

	/**
	 * The first property map whose source name equals the header text wins; no match returns null.
	 */
	String getFieldNameBySrcName(String srcName,ExchangeConfig config){
		for(PropertyMapMeta o : config.getPropertyMaps()){
			if(StringUtils.equals(o.getSourceName(),srcName)) return o.getTargetName();
		}
		return null;
	}
	
	/**
	 * Returns the matching log count together with the download cap so a client can warn before
	 * requesting a truncated download.
	 */
	@Override
	public Object checkLogsNumByTime(String condition, String realmGuid, Date beginTime, Date endTime) {
		List realmList = null;
		if(StringUtils.isNotBlank(realmGuid)){
			realmList = Arrays.asList(realmGuid);
		}
		long count = auditLogDmn.checkLogsNumByTime(condition, realmList,beginTime,endTime);
		JSONObject json = new JSONObject();
		json.put("actualCount", count);
		json.put("maxDownloadCount", auditDownloadMaxSize);
		return json;
	}

	/**
	 * Parses the classpath file AuditDownload.json, read as UTF-8, into ExchangeConfig objects in
	 * array order. The file is read again on every call.
	 */
	@Override
	public List<ExchangeConfig>  getAuditDownloadConf() throws IOException{
		Resource res = new ClassPathResource("AuditDownload.json");
		String str;
		try (InputStreamReader reader = new InputStreamReader(res.getInputStream(), Charset.forName("UTF-8"))) {
			str = FileUtil.toString(reader);
		}
		JSONArray jsonArray = JSONArray.parseArray(str);
		List<ExchangeConfig>  exchangeMaps = new ArrayList<>();
		for(Object json:jsonArray){
			ExchangeConfig exchangeMeta = JSON.toJavaObject((JSON)json, ExchangeConfig.class);
			exchangeMaps.add(exchangeMeta);
		}
		return exchangeMaps;
	}

	@Override
	public  Page pageLog(int pageIndex, int pageSize, String realmGuid) {
		return auditLogDmn.pageLog(pageIndex, pageSize, realmGuid);
	}

	/**
	 * The order 1 to 5 matters: week and month statistics read stored day rows, quarter reads
	 * month rows and year reads quarter rows, so each finer period must be saved first.
	 */
	@Override
	public void collect() {
		int[] gatherPeriods = {1,2,3,4,5};
		for(int peroid:gatherPeriods){
			gatherByAuditPeriod(peroid);
		}
	}
	
	/**
	 * Refreshes all statistics through collect() and then builds an HQL query whose positional
	 * parameters are numbered by the argument count. For example, with only period and eventType
	 * given the query becomes "a.period = ?1 and a.eventType = ?2". Page results are converted to
	 * DTOs and enriched with names.
	 */
	@Override
	public  Page<AuditStatisticsDTO> pageStatistics(int pageIndex, int pageSize, String realmGuid,Integer period,String user,String event,Integer eventType) {
		collect();
		StringBuffer stringBuffer  = new StringBuffer("from AuditStatisticsEntity a WHERE 1=1");
		List<Object> args = new ArrayList<>();
		String and = " and ";
		
		if(period!=null){
			args.add(period);
			stringBuffer.append(and).append("a.period").append(" = ?").append(args.size());
		}
		
		if(StringUtils.isNotBlank(realmGuid)){
			args.add(realmGuid);
			stringBuffer.append(and).append("a.realmGuid").append(" = ?").append(args.size());
		}
		
		if(StringUtils.isNotBlank(user)){
			// Searches users matching the text, limited to the realm when one is given. When
			// nobody matches, null is bound to the in clause instead of a guid list.
			Page<User> pageUser = userDmn.searchUser(0, 0, 1, user, StringUtils.isEmpty(realmGuid)?null:Arrays.asList(realmGuid), null);
			if(!pageUser.hasContent()){
				args.add(null);
				stringBuffer.append(and).append("a.userGuid").append(" in ?").append(args.size());
			}else{
				args.add(BeanHelper.copyPropertyToList(pageUser.getContent(), String.class, "guid"));
				stringBuffer.append(and).append("a.userGuid").append(" in ?").append(args.size());
			}
		}
		
		if(StringUtils.isNotBlank(event)){
			List<Function> events = functionDmn.search(event);
			// An event text matching no function adds no event filter at all, unlike the user
			// filter above.
			if(CollectionUtils.isNotEmpty(events)){
				args.add(BeanHelper.copyPropertyToList(events, String.class, "guid"));
				stringBuffer.append(and).append("a.eventGuid").append(" in ?").append(args.size());
			}
		}
		
		if(eventType!=null){
			args.add(eventType);
			stringBuffer.append(and).append("a.eventType").append(" = ?").append(args.size());
		}
		stringBuffer.append(" order by a.beginDate DESC");
		// Turns a 1-based page number into a 0-based index: 3 becomes 2, and 0 or a negative
		// number becomes 0.
		pageIndex = pageIndex<=0 ? 0 : pageIndex-1;
		pageSize = pageSize<=0 ? 0 : pageSize;
		Page page = genericDao.query(pageIndex, pageSize, AuditStatisticsEntity.class, stringBuffer.toString(), args.toArray());
		page = BeanHelper.convertPage(page, AuditStatisticsDTO.class);
		// Looks up display names by guid for each row. When no function name is found, the event
		// name falls back to the row's URI.
		for(Object dto : page.getContent()){
			AuditStatisticsDTO auditStatisticsDTO = (AuditStatisticsDTO)dto;
			if(StringUtils.isNotBlank(auditStatisticsDTO.getUserGuid())){
				User userO = userDmn.getByGuid(auditStatisticsDTO.getUserGuid());
				if(userO!=null){
					auditStatisticsDTO.setUserName(userO.getUserName());
				}
			}
			if(StringUtils.isNotBlank(auditStatisticsDTO.getEventGuid())){
				Function function = functionDmn.getByGuid(auditStatisticsDTO.getEventGuid());
				if(function!=null){
					auditStatisticsDTO.setEventName(function.getName());
				}
			}
			if(StringUtils.isBlank(auditStatisticsDTO.getEventName())){
				auditStatisticsDTO.setEventName(auditStatisticsDTO.getUri());
			}
			if(StringUtils.isNotBlank(auditStatisticsDTO.getRealmGuid())){
				Realm realm = realmDmn.getByGuid(auditStatisticsDTO.getRealmGuid());
				if(realm!=null){
					auditStatisticsDTO.setRealmName(realm.getName());
				}
			}
		}
		return  page;
	}

	
	/**
	 * Returns JSON with the realms the user manages, event types 1 and 2 with their labels, and
	 * period types 1 to 5. An unknown login name fails inside loadUserByLoginName or on its
	 * result.
	 */
	@Override
	public String prepareAuditStatistics(CurrentAction currentAction) {
		User user = userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
		Map<String,Object> prepareMap=  new HashMap<>();
		JSONArray peroids = getPeroidType();
		JSONArray eventTypes = new JSONArray();
		for(int i = 1; i<=2;i++){
			JSONObject event = new JSONObject();
			event.put("type", i);
			event.put("name", parseEventType(i));
			eventTypes.add(event);
		}
		
		List<Realm> realms = realmManagerDmn.getRealmsOfUser(user.getGuid());
		
		prepareMap.put("realms", realms);
		prepareMap.put("eventTypes", eventTypes);
		prepareMap.put("peroids", peroids);
		
		return JSON.toJSONString( prepareMap );
	}
	
	@Override
	public JSONArray getPeroidType(){
		JSONArray peroids = new JSONArray();
		for(int i = 1; i<=5;i++){
			JSONObject peroid = new JSONObject();
			peroid.put("type", i);
			peroid.put("name", parsePeriod(i));
			peroids.add(peroid);
		}
		return peroids;
	}

	@Override
	public String prepareAuditReport(String userGuid, Integer periodType) {
		Map<String,Object> prepareMap=  new HashMap<>();
		List<Realm> realms = realmManagerDmn.getRealmsOfUser(userGuid);
		prepareMap.put("realms", realms);
		
		JSONArray peroidNameMaps = new JSONArray();
		List<String> peroidNames = auditStatisticsDmn.getPeroidNames(periodType);
		for(String peroidName : peroidNames){
			JSONObject json = new JSONObject();
			json.put("auditPeriodName", peroidName);
			peroidNameMaps.add(json);
		}
		prepareMap.put("periodNames", peroidNameMaps);
		return JSON.toJSONString(prepareMap);
	}

	FastDateFormat fileNameDateFormat = FastDateFormat.getInstance("yyyyMMdd");
	@Override
	public void getAuditReport(Date startTime, Date endTime,HttpServletResponse response) throws IOException {
		Calendar cal = Calendar.getInstance();
		cal.setTime(endTime);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		List<Object[]> statistics = auditLogDmn.gatherEventForDownload(startTime, cal.getTime());
		ServletOutputStream out = response.getOutputStream();
		String fileName = String.format("AuditReport%s-%s",fileNameDateFormat.format(startTime),fileNameDateFormat.format(endTime));
		response.setHeader("Content-Disposition", "attachment;filename="+fileName+".xlsx");
		response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		geneAuditReport(statistics,out);
	}
	
	/**
	 * Writes one row per result starting at row 1 under the template header: the event in column
	 * 0, the count in column 1 and the average in column 2. Element 0 of each result is shown
	 * unless it is blank, in which case element 1 is used; elements 2 and 3 supply the count and
	 * average. The stream is closed afterwards.
	 */
	void geneAuditReport(List<Object[]> auditStatistics,OutputStream out) throws IOException {
		Resource res = new ClassPathResource("报表模板.xlsx");
		try(InputStream input = res.getInputStream(); Workbook wb = new XSSFWorkbook(input)){
			Sheet sheet = wb.getSheet("审计报表");
			for(int i = 1;i<=auditStatistics.size();i++){
				Row row = sheet.createRow(i);
				Cell event = row.createCell(0);
				Object value = auditStatistics.get(i-1)[0];
				if(value == null || StringUtils.isBlank(value.toString())){
					value = auditStatistics.get(i-1)[1];
				}
				setCellValue(event, value);
				
				Cell count = row.createCell(1);
				value = auditStatistics.get(i-1)[2];
				setCellValue(count, value);
				Cell average = row.createCell(2);
				value = auditStatistics.get(i-1)[3];
				setCellValue(average, value);
			}
			wb.write(out);
		} 
		out.flush();
		out.close();
	}
	
	/**
	 * Reuses a cell already present in the template row, keeping its style, and creates one only
	 * when it is absent.
	 */
	void setCellValue(Row row, int colIndex, Object value) {
		Cell cell = row.getCell(colIndex);
		if (Objects.isNull(cell)) {
			cell = row.createCell(colIndex);
		}
		setCellValue(cell, value);
	}
	
	/**
	 * Null values leave the cell untouched. Types without their own branch go through toString,
	 * and digit-only text is stored as an Integer, so a Long 42 becomes the number 42 rather than
	 * the text "42".
	 */
	void setCellValue(Cell cell,Object value){
		if(Objects.isNull(cell) || 
				Objects.isNull(value)) return ;
		if(value instanceof String){
			cell.setCellValue((String)value);
		}else if(value instanceof Integer){
			cell.setCellValue((Integer)value);
		}else if(value instanceof Boolean){
			cell.setCellValue((Boolean)value);
		}else if(value instanceof Double){
			cell.setCellValue((Double)value);
		}else if(value instanceof Date){
			cell.setCellValue((Date)value);
		}else{
			String stringValue = value.toString();
			if(StringUtils.isNumericSpace(stringValue)){
				cell.setCellValue(Integer.valueOf(stringValue));
			}else{
				cell.setCellValue(stringValue);
			}
		}
	}

	/**
	 * Only codes 1 and 2 have labels; any other code throws.
	 */
	private String parseEventType(int event){
		switch(event){
			case 1: return "系统日志";
			case 2: return "应用日志";
			default: throw new BusinessException("无法解析事件类型代码{0}",event);
		}
	}
	
	/**
	 * Period codes 1 to 5 map to the day, week, month, quarter and year labels; any other code
	 * throws. The method is static and public, so it can be called without an instance.
	 */
	public static String parsePeriod(int period){
		switch(period){
			case 1: return "天";
			case 2: return "周";
			case 3: return "月";
			case 4: return "季度";
			case 5: return "年";
			default: throw new BusinessException("无法解析事件周期代码{0}",period);
		}
	}
	
	/**
	 * The first period in the list starts at the latest stored statistics row, or at the earliest
	 * log, and may be incomplete. Its rows are deleted first, then every period from it up to the
	 * one containing now is recomputed and saved, so re-running collect() does not duplicate rows.
	 */
	void gatherByAuditPeriod(int periodType){
		List<AuditPeriod> periods = getAuditPeriodNeedGathering(periodType);
		
		if(CollectionUtils.isNotEmpty(periods)){
			AuditPeriod inexactnessPeriod = periods.get(0);
			auditStatisticsDmn.deleteInExactnessStatistics(inexactnessPeriod.getPeriod(), inexactnessPeriod.getBegin(), inexactnessPeriod.getEnd());
			for(AuditPeriod auditPeriod: periods){
				List<AuditStatisticsEntity> statisticses = null;
				switch(auditPeriod.getPeriod()){
				case 1: 
					statisticses = gatherLogFromAuditLog(auditPeriod);
					break;
				default:
					statisticses = gatherLogFromStatistics(auditPeriod);
					break;
				}
				if(CollectionUtils.isNotEmpty(statisticses)){
					auditStatisticsDmn.save(statisticses);
				}
			}
		}
	}
	
	/**
	 * Picks the finer period whose stored rows feed the coarser one: week and month use day rows,
	 * quarter uses month rows and year uses quarter rows.
	 */
	private List<AuditStatisticsEntity> gatherLogFromStatistics(AuditPeriod auditPeriod) {
		int periodBy = 0;
		
		// week and month are built from day statistics, season from month, year from season
		switch(auditPeriod.getPeriod()){
		case 1: throw new BusinessException("按天统计不可以查询统计报表快捷统计。");
		case 2: 
		case 3: periodBy = 1;break;
		case 4: periodBy = 3;break;
		case 5: periodBy = 4; break;
		}
		
		// Codes outside 1 to 5 fall through the switch with periodBy still 0 and end here.
		if(periodBy == 0){
			throw new BusinessException("统计周期{0}不被识别，无法进行统计",auditPeriod.getPeriod());
		}

		List<Object[]> results = auditStatisticsDmn.gatherByStartTimeAfterAndStartTimeBefore(auditPeriod.getBegin(),auditPeriod.getEnd(),periodBy);
		return translateStatisticsResult(results,auditPeriod,null);
	}

	
	/**
	 * Day rows are the only ones built from raw logs, and each carries the MD5 of the period's log
	 * digests that checkTamper(Date) recomputes.
	 */
	private List<AuditStatisticsEntity> gatherLogFromAuditLog(AuditPeriod auditPeriod) {
		
		List<Object[]> results = auditLogDmn.gatherByStartTimeAfterAndStartTimeBefore(auditPeriod.getBegin(),auditPeriod.getEnd());
		List<String> digests = auditLogDmn.findDigestByStartTimeAfterAndStartTimeBefore(auditPeriod.getBegin(),auditPeriod.getEnd());
		String digestsCipher = EncryptHelper.md5(JSON.toJSONString(digests));
		return translateStatisticsResult(results,auditPeriod,digestsCipher);
	}

	/**
	 * Expects each result to hold, in order, realm guid, user guid, event guid, event type (an
	 * Integer), count, app guid, URI and average elapsed time (a Double). Rows with a count below
	 * 1 are skipped. digestsCipher is null for every period except day.
	 */
	List<AuditStatisticsEntity> translateStatisticsResult(List<Object[]> results,AuditPeriod auditPeriod,String digestsCipher){
		List<AuditStatisticsEntity> statisticses = new ArrayList<AuditStatisticsEntity>();
		if(CollectionUtils.isNotEmpty(results)){
			for(Object[] result:results){
				AuditStatisticsEntity statistics = new AuditStatisticsEntity();
				statistics.setBeginDate(auditPeriod.getBegin());
				statistics.setEndDate(auditPeriod.getEnd());
				statistics.setPeriod(auditPeriod.getPeriod());
				statistics.setAuditPeriodName(auditPeriod.getPeriodName());
				
				if(result[0]!=null){//realmGuid
					statistics.setRealmGuid(result[0].toString());
				}
				
				if(result[1]!=null){//userGuid
					statistics.setUserGuid(result[1].toString());
				}
				
				// A blank or null event guid is stored as a single space rather than null.
				String eventGuid = " ";
				if(result[2]!=null && StringUtils.isNotBlank(result[2].toString())){
					eventGuid = result[2].toString();
				}
				statistics.setEventGuid(eventGuid);//eventGuid
				
				statistics.setEventType((Integer) result[3]);//eventType
				statistics.setCount(Integer.valueOf(result[4].toString()));//count
				if(statistics.getCount() < 1){
					continue;
				}
				
				if(result[5]!=null){//appGuid
					statistics.setAppGuid(result[5].toString());
				}
				if(result[6]!=null){//uri
					statistics.setUri(result[6].toString());
				}
				
				if(result[7]!=null){//elapsedTime
					statistics.setAverageElapsedTime(getLong((Double)result[7]));
				}
				statistics.setDigest(digestsCipher);
				statisticses.add(statistics);
			}
		}
		return statisticses;
	}
	
	/**
	 * Truncates toward zero, so 12.9 becomes 12; a null value throws.
	 */
	Long getLong(Double value){
		return value.longValue();
	}
	
	/**
	 * Starts from the begin date of the latest statistics row of this type, or the earliest log
	 * date when none exists, and returns an empty list when neither exists. It then steps forward
	 * one period at a time until it reaches a period containing now. For example, latest day rows
	 * three days back give four day periods, ending with today.
	 */
	public List<AuditPeriod> getAuditPeriodNeedGathering(int periodType){
		List<AuditPeriod> peroids = new ArrayList<AuditPeriod>();
		
		AuditStatistics as = auditStatisticsDmn.getLatest(periodType);
		Date beginDate;
		if(as == null){
			beginDate = auditLogDmn.findMinDate();
		}else {
			beginDate = as.getBeginDate();
		}
		
		if(beginDate == null){
			return peroids;
		}
		
		AuditPeriod currentPeroid = getAuditPeriod(beginDate,  periodType);
		peroids.add(currentPeroid);
		Date now = new Date();
		while(!currentPeroid.contains(now) && now.compareTo(currentPeroid.getEnd())>=0){
			currentPeroid = getNextPeriod(currentPeroid);
			peroids.add(currentPeroid);
		}
		
		return peroids;
	}
	
	/**
	 * Moves the period's begin forward by one unit of its type and normalises the result through
	 * getAuditPeriod, so week and quarter boundaries stay aligned.
	 */
	public AuditPeriod getNextPeriod(AuditPeriod peroid){
		Date beginDate = peroid.getBegin();
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(beginDate);
		
		switch(peroid.getPeriod()){
		case 1:
			calendar.add(Calendar.DAY_OF_YEAR, 1);break;
		case 2:
			calendar.add(Calendar.WEEK_OF_YEAR, 1); break;
		case 3:  
			calendar.add(Calendar.MONTH, 1);break;
		case 4: 
			calendar.add(Calendar.MONTH, 3);break;
		case 5: 
			calendar.add(Calendar.YEAR, 1);break;
		}
		return getAuditPeriod(calendar.getTime(),peroid.getPeriod());
	}
	
	/**
	 * Returns the half-open interval [begin, end) of the given type that contains the date, with
	 * begin truncated to midnight, and a display name. For example, a date in May with type 4
	 * gives begin month 4, the name for quarter (4+2)/3 = 2 and an end three months after begin.
	 * An unknown type leaves begin, end and name unset.
	 */
	public AuditPeriod getAuditPeriod(Date date , int periodType){
		AuditPeriod peroid = new AuditPeriod();
		peroid.setPeriod(periodType);
		
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		// Both years are read before truncation. Week names use the week-based year, so a
		// late-December week can carry the next year's number while month, quarter and year names
		// use the calendar year.
		int weekYear = calendar.getWeekYear();
		int year = calendar.get(Calendar.YEAR);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND,0);
		switch(periodType){
		case 1: 
			peroid.setPeriodName(dayNameFormat.format(date));
			peroid.setBegin(calendar.getTime());
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			peroid.setEnd(calendar.getTime());
			break ;
		case 2: 
			// 1 is Calendar.SUNDAY, so the week begins on that day within the week the default
			// calendar settings place the date in.
			calendar.set(Calendar.DAY_OF_WEEK,1);
			peroid.setPeriodName(weekYear+"年第"+calendar.get(Calendar.WEEK_OF_YEAR)+"周");
			peroid.setBegin(calendar.getTime());
			calendar.add(Calendar.DAY_OF_WEEK, 7);
			peroid.setEnd(calendar.getTime());
			break;
		case 3: 
			peroid.setPeriodName(year+"年"+(calendar.get(Calendar.MONTH)+1)+"月");
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			peroid.setBegin(calendar.getTime());
			calendar.add(Calendar.MONTH, 1);
			peroid.setEnd(calendar.getTime());
			break;
		case 4: 
			int monthBegin = getBeginMonthOfSeason(calendar.get(Calendar.MONTH)+1);
			peroid.setPeriodName(year+"年第"+((monthBegin+2)/3)+"季度");
			calendar.set(Calendar.MONTH, monthBegin-1);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			peroid.setBegin(calendar.getTime());
			calendar.add(Calendar.MONTH, 3);
			peroid.setEnd(calendar.getTime());
			break;
		case 5: 
			peroid.setPeriodName(year+"年");
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			peroid.setBegin(calendar.getTime());
			calendar.add(Calendar.MONTH, 12);
			peroid.setEnd(calendar.getTime());
			break;
		}
		
		return peroid;
	}
	
	/**
	 * Maps a month from 1 to 12 to the first month of its quarter by finding the first start above
	 * it. For example, 9 is first below 10 at index 3, so 7 is returned. 13 is only an upper
	 * bound, and months of 13 or more, like months below 1, throw.
	 */
	private int getBeginMonthOfSeason(int month){
		if(month <1 ){
			throw new BusinessException("月份{0}数小于1，请检查传入参数",month);
		}
		int[] monthBegins = {1,4,7,10,13};
		for(int i=1;i<monthBegins.length;i++){
			if(month < monthBegins[i]){
				return monthBegins[i-1];
			}
		}
		throw new BusinessException("月份{0}数大于13，请检查传入参数",month);
	}

}
