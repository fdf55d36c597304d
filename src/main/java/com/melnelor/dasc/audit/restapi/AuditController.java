/*
 * Exposes audit logs over HTTP: adding, fetching, searching, counting and exporting single
 * entries, plus building, archiving, paging and downloading statistics reports. Each handler
 * passes its request parameters to AuditSvc, or to AuditLogDmn for the single-entry lookup, and
 * wraps the outcome with the inherited success helpers into a String body. Entities are mapped to
 * AuditLogDTO with BeanHelper, and pages are mapped with convertPage. The class-level
 * Transactional annotation marks every public handler as transactional. The only state is the two
 * injected collaborators.
 */
package com.melnelor.dasc.audit.restapi;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.framework.core.controller.BaseController;
import com.melnelor.dasc.audit.api.AuditLogDTO;
import com.melnelor.dasc.audit.api.AuditLogDmn;
import com.melnelor.dasc.audit.api.AuditSvc;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "审计日志接口")
@Transactional
public class AuditController extends BaseController {
  /**
   * Service that nearly every handler delegates to. Only loadLog bypasses it.
   */
  @Autowired AuditSvc auditSvc;
  /**
   * Domain object used only by loadLog, for lookup by guid.
   */
  @Autowired AuditLogDmn auditLogDmn;

  @ApiOperation(value = "添加审计日志", response = AuditLogDTO.class)
  @RequestMapping(value = "/audit/logs", method = RequestMethod.POST)
  public String addLog(@ApiParam("审计日志实体") @RequestBody AuditLogDTO auditLog) {
    // The stored log returned by the service is copied into a new AuditLogDTO, so the response
    // carries DTO fields rather than the service's type.
    return success(BeanHelper.copyProperties(auditSvc.addLog(auditLog), AuditLogDTO.class));
  }

  @ApiOperation(value = "获取审计日志", response = AuditLogDTO.class)
  @RequestMapping(value = "/audit/logs/get/{guid}", method = RequestMethod.GET)
  public String loadLog(@PathVariable String guid) {
    // This reads straight from the domain object instead of going through AuditSvc. What an
    // unknown guid yields is decided by loadByGuid.
    return success(BeanHelper.copyProperties(auditLogDmn.loadByGuid(guid), AuditLogDTO.class));
  }

  @ApiOperation("分页搜索审计日志")
  @RequestMapping(value = "/audit/logs/search", method = RequestMethod.GET)
  public String pageSearchLog(
      @ApiParam("页码，从1开始") @RequestParam int pageIndex,
      @ApiParam("该页的数据条数") @RequestParam int pageSize,
      @ApiParam("搜索条件，每个条件以空格分开。") @RequestParam(required = false) String condition,
      @ApiParam("被查询的域，必须指定否则没法搜索") @RequestParam(required = false) String realmGuid,
      @ApiParam("日志查询起始时间") @RequestParam(required = false) @DateTimeFormat(pattern = "yyyy-MM-dd") Date startTime,
      @ApiParam("日志查询终止时间")
          @RequestParam(required = false)
          @DateTimeFormat(pattern = "yyyy-MM-dd")
          Date endTime) {
    // Start and end dates are parsed with the pattern yyyy-MM-dd and carry no time of day. Both
    // are optional here, as are condition and realmGuid, and all are passed on unchanged, possibly
    // null. The resulting page's items are converted one by one to AuditLogDTO.
    return success(
        BeanHelper.convertPage(
            auditSvc.pageSearchLog(pageIndex, pageSize, condition, realmGuid, startTime, endTime),
            AuditLogDTO.class));
  }

  @ApiOperation("下载审计日志")
  @RequestMapping(value = "/audit/logs/download", method = RequestMethod.GET)
  public String downLoadLog(
      @ApiParam("搜索条件，每个条件以空格分开。") @RequestParam(required = false) String condition,
      @ApiParam("被查询的域，必须指定否则没法搜索") @RequestParam(required = false) String realmGuid,
      @ApiParam("统计开始时间") @RequestParam @DateTimeFormat(pattern = "yyyy-MM-dd") Date startTime,
      @ApiParam("统计结束时间")
          @RequestParam
          @DateTimeFormat(pattern = "yyyy-MM-dd")
          Date endTime,
      HttpServletResponse resp)
      throws IOException {
    // The service writes the export into resp itself. The success string is returned only after
    // that call finishes. Unlike search, both dates are required here.
    auditSvc.downloadAuditLogs(condition, realmGuid, startTime, endTime, resp);
    return success();
  }

  @ApiOperation("查询时间段内日志数量")
  @GetMapping("/audit/logs/prepareDownload")
  public String countLogs(
      @ApiParam("搜索条件，每个条件以空格分开。") @RequestParam(required = false) String condition,
      @ApiParam("被查询的域，必须指定否则没法搜索") @RequestParam(required = false) String realmGuid,
      @ApiParam("统计开始时间") @RequestParam @DateTimeFormat(pattern = "yyyy-MM-dd") Date startTime,
      @ApiParam("统计结束时间")
          @RequestParam
          @DateTimeFormat(pattern = "yyyy-MM-dd")
          Date endTime) {
    // Takes the same filters as downLoadLog and returns the service's count unconverted. A client
    // can check the size of a range before requesting the export.
    return success(auditSvc.checkLogsNumByTime(condition, realmGuid, startTime, endTime));
  }

  @ApiOperation("分页查询审计日志")
  @RequestMapping(value = "/audit/logs", method = RequestMethod.GET)
  public String pageLog(
      @ApiParam("页码，从1开始") @RequestParam int pageIndex,
      @ApiParam("该页的数据条数") @RequestParam int pageSize,
      @ApiParam("被查询的域，必须指定否则没法搜索") @RequestParam String realmGuid) {
    // Unlike pageSearchLog, realmGuid is required here and there are no text or date filters.
    return success(
        BeanHelper.convertPage(auditSvc.pageLog(pageIndex, pageSize, realmGuid), AuditLogDTO.class));
  }

  @ApiOperation("对日志进行统计报表的生成")
  @RequestMapping(value = "/audit/collect", method = RequestMethod.GET)
  public String collectLog() {
    // This has no parameters, so each GET runs the whole report generation in the service.
    auditSvc.collect();
    return success();
  }

  @ApiOperation("对日志进行归档")
  @RequestMapping(value = "/audit/archive", method = RequestMethod.GET)
  public String archiveLog() throws IOException {
    // Each GET starts an archive run. An IOException from the service propagates out of the
    // handler.
    auditSvc.archiveAuditLog();
    return success();
  }

  @ApiOperation("分页查询统计报表")
  @RequestMapping(value = "/audit/statistics", method = RequestMethod.GET)
  public String pageStatistics(
      @ApiParam("分页页码，从1开始，必须") @RequestParam int pageIndex,
      @ApiParam("页面记录数大小，必须") @RequestParam int pageSize,
      @ApiParam("报表所属域") @RequestParam(required = false) String realmGuid,
      @ApiParam("报表周期，按1=天、2=周、3=月、4=季度、5=年进行查询")
          @RequestParam(required = false)
          Integer period,
      @ApiParam("用户，模糊搜索，可为空") @RequestParam(required = false) String user,
      @ApiParam("事件，模糊搜索，可为空") @RequestParam(required = false) String event,
      @ApiParam("事件类型Type，可为空") @RequestParam(required = false) Integer eventType) {
    // The period code (1 to 5 per the parameter docs) and eventType are passed through without
    // checks. The service's page is returned as-is, with no DTO mapping.
    return success(
        auditSvc.pageStatistics(pageIndex, pageSize, realmGuid, period, user, event, eventType));
  }

  @RequestMapping(value = "/audit/statistics/prepare", method = RequestMethod.GET)
  @ApiOperation("获取统计信息的请求准备")
  public String prepareAuditStatistics(CurrentAction currentAction) {
    // CurrentAction is taken as a handler argument without RequestBody, so it is not read from the
    // request body.
    return success(auditSvc.prepareAuditStatistics(currentAction), true);
  }

  @RequestMapping(value = "/audit/report/period", method = RequestMethod.GET)
  public String getPeriod() {
    // Returns whatever getPeroidType supplies, with no input from the request.
    return success(auditSvc.getPeroidType());
  }

  @RequestMapping(value = "audit/report/prepare", method = RequestMethod.GET)
  @ApiOperation("按周期类型获取可以下载的报表周期，以及域")
  public String prepareAuditReport(@ApiParam("周期类型") @RequestParam Integer periodType) {
    String userGuid = "-2";
    // The service gets the fixed user guid "-2", not one taken from the request.
    return success(auditSvc.prepareAuditReport(userGuid, periodType), true);
  }

  @RequestMapping(value = "/audit/download", method = RequestMethod.GET)
  @ApiOperation("下载统计报表")
  public String downloadAuditReport(
      @ApiParam("统计开始时间") @RequestParam @DateTimeFormat(pattern = "yyyy-MM-dd") Date startTime,
      @ApiParam("统计结束时间")
          @RequestParam
          @DateTimeFormat(pattern = "yyyy-MM-dd")
          Date endTime,
      HttpServletResponse resp)
      throws IOException {
    // The report for the given date range is written into resp by the service. Both dates are
    // required.
    auditSvc.getAuditReport(startTime, endTime, resp);
    return success();
  }

  @RequestMapping(value = "/audit/record", method = RequestMethod.POST)
  @ApiOperation("通过Rest接口调用记录审计日志")
  public String record(
      @ApiParam("日志记录级别 1=正常，2=提醒，3=警告，4=致命") @RequestParam Integer serverity,
      @ApiParam("审计记录信息内容") @RequestBody CurrentAction currentAction) {
    // The severity code (1 to 4 per the parameter docs) comes from a query parameter, and the
    // action record comes from the JSON body. Both are handed to the service unchecked.
    auditSvc.record(currentAction, serverity);
    return success();
  }
}
