/*
 * Implements the audit log domain with a JPA repository for fixed lookups and a generic DAO for
 * dynamic HQL. add validates a record, turns it into an entity, gives it a guid and an MD5 digest
 * of its JSON form, then saves it. pageSearch and checkLogsNumByTime both get their HQL and
 * arguments from generateQueryObject, so paging and counting filter alike. Paging methods take
 * 1-based page numbers and treat a page size of zero or less as a request for all rows.
 */
package com.melnelor.dasc.audit.impl;

import com.alibaba.fastjson.JSON;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.helper.EncryptHelper;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.audit.QueryObject;
import com.melnelor.dasc.audit.api.AuditLog;
import com.melnelor.dasc.audit.api.AuditLogDmn;
import com.melnelor.dasc.audit.impl.jpa.AuditLogEntity;
import com.melnelor.dasc.audit.impl.jpa.AuditLogRepo;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class AuditLogDmnImpl extends GenericDmnImpl<AuditLogEntity, Integer> implements AuditLogDmn {

    @Autowired
    AuditLogRepo                   auditLogRepo;
    @Autowired
    FieldValidateDefinitionDmn     fieldValidateDefinitionDmn;
    @Autowired
    GenericDao                     genericDao;

    /**
     * Newest startTime first; used by the realm lookups, while generated search queries sort by
     * finishTime instead.
     */
    Sort                           defaultSort    = new Sort(Sort.Direction.DESC, "startTime");

    @Override
    public String getEntityName() {
        return "审计日志";
    }

    @Override
    public GuidCrudRepository<AuditLogEntity, Integer> getRepository() {
        return auditLogRepo;
    }

    @Override
    public AuditLog add(AuditLog auditLog) {
        // Validation runs against the input as given, before any copy into an entity.
        this.fieldValidateDefinitionDmn.validate(auditLog, this.getEntityName());
        if (!(auditLog instanceof AuditLogEntity)) {
            auditLog = BeanHelper.copyProperties(auditLog, AuditLogEntity.class);
        }
        // Id and digest are cleared before hashing so the digest never covers a prior digest or a
        // caller-supplied id; save then assigns the id.
        auditLog.setId(null);
        auditLog.setDigest(null);
        if (auditLog.getGuid() == null) {
            auditLog.setGuid(UUID.randomUUID().toString());
        }
        // The guid is set before this line, so it is part of the hashed text.
        String plainText = JSON.toJSONString(auditLog);
        auditLog.setDigest(EncryptHelper.md5(plainText));
        this.save((AuditLogEntity) auditLog);
        return auditLog;
    }

    @Override
    public Page<AuditLog> pageSearch(int pn, int pageSize, String condition, Collection<String> realmGuids, Date beginTime, Date endTime) {
        // Converts the 1-based page number to Spring's 0-based index: 3 becomes 2, and 0 or a
        // negative value becomes 0.
        pn = pn <= 0 ? 0 : pn - 1;
        pageSize = pageSize <= 0 ? 0 : pageSize;
        QueryObject queryObj = this.generateQueryObject(condition, realmGuids, beginTime, endTime);
        Page<AuditLog> page = null;
        // With no page size, the whole result list is wrapped in a single unpaged PageImpl.
        if (pageSize > 0) {
            page = genericDao.query(pn, pageSize, AuditLogEntity.class, queryObj.getSb().toString(), queryObj.getArgs().toArray());
        }
        else {
            page = new PageImpl<>(genericDao.query(AuditLogEntity.class, queryObj.getSb().toString(), queryObj.getArgs().toArray()));
        }
        return page;
    }

    @Override
    public Page pageLog(int pn, int pageSize, String realmGuid) {
        pn = pn <= 0 ? 0 : pn - 1;
        pageSize = pageSize <= 0 ? 0 : pageSize;
        Page page = null;
        if (pageSize > 0) {
            page = auditLogRepo.findByRealmGuid(realmGuid, new PageRequest(pn, pageSize, defaultSort));
        }
        else {
            page = new PageImpl(auditLogRepo.findByRealmGuid(realmGuid, defaultSort));
        }
        return page;
    }

    @Override
    public List getLog(String realmGuid) {
        return auditLogRepo.findByRealmGuid(realmGuid, defaultSort);
    }

    @Override
    public Date findMinDate() {
        return auditLogRepo.findMinDate();
    }

    @Override
    public List<Object[]> gatherByStartTimeAfterAndStartTimeBefore(Date begin, Date end) {
        return auditLogRepo.gatherByStartTimeAfterAndStartTimeBefore(begin, end);
    }

    @Override
    public List<Object[]> gatherEventForDownload(Date begin, Date end) {
        return auditLogRepo.gatherEventForDownload(begin, end);
    }

    @Override
    public List findDigestByStartTimeAfterAndStartTimeBefore(Date begin, Date end) {
        return auditLogRepo.findDigestByStartTimeAfterAndStartTimeBefore(begin, end);
    }

    /**
     * Runs outside any transaction, suspending one the caller may hold.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    @Override
    public List findByStartTimeBefore(Date before, Pageable pageable) {
        return auditLogRepo.findByStartTimeBefore(before, pageable);
    }

    @Override
    public long deleteByStartTimeBefore(Date startTime) {
        return auditLogRepo.deleteByStartTimeBefore(startTime);
    }

    @Override
    public QueryObject generateQueryObject(String condition, Collection<String> realmGuids, Date beginTime, Date endTime) {
        QueryObject queryObj = new QueryObject();
        // Words split on spaces become separate filters that every row must match.
        String[] conditionWords = StringUtil.split(condition, " ");
        queryObj.setSb(new StringBuilder("from AuditLogEntity where 1=1"));
        if (!ArrayUtil.isEmpty(conditionWords)) {
            queryObj.getSb().append(" and (");
            int index = 1;
            // Word i is bound to parameter ?i, lowercased and wrapped in %, and may match any of
            // thirteen columns; for "admin login" the args are %admin% and %login% and the clause
            // reads ((… like ?1 …) and (… like ?2 …)).
            for (; index < (conditionWords.length + 1); index ++) {
                queryObj.getArgs().add("%" + conditionWords[index - 1].toLowerCase() + "%");
                queryObj.getSb().append("(lower(userLoginName) like ?" + index + " or lower(userName) like ?" + index + " or lower(url) like ?" + index
                    + " or lower(serverityName) like ?" + index + " or lower(result) like ?" + index + " or lower(remotePort) like ?" + index
                    + " or lower(params) like ?" + index + " or lower(remoteIp) like ?" + index + " or lower(remoteHost) like ?" + index + " or lower(eventName) like ?"
                    + index + " or lower(appName) like ?" + index + " or lower(agentName) like ?" + index + " or lower(remark) like ?" + index + ") and ");
            }
            // Cuts from the last "and" to the end, dropping the trailing connector the loop
            // appends after the final word group, then closes the outer parenthesis.
            queryObj.getSb().delete(queryObj.getSb().lastIndexOf("and"), queryObj.getSb().length()).append(")");
        }
        //找出这一天的所有日志
        if (Objects.nonNull(beginTime) && Objects.nonNull(endTime) && beginTime.equals(endTime)) {
            // When begin and end are the same instant, end moves forward one day, so a midnight
            // value covers that whole day.
            Calendar cal = Calendar.getInstance();
            cal.setTime(endTime);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            endTime = cal.getTime();
        }
        if (Objects.nonNull(beginTime)) {
            queryObj.getArgs().add(beginTime);
            // Parameter numbers come from the argument count, so they follow the keyword
            // parameters: with two words, beginTime is ?3, endTime ?4 and the realm list ?5.
            queryObj.getSb().append(" and startTime >= ?" + queryObj.getArgs().size());
        }
        if (Objects.nonNull(endTime)) {
            queryObj.getArgs().add(endTime);
            // The upper bound applies to finishTime, while the lower bound applies to startTime.
            queryObj.getSb().append(" and finishTime <= ?" + queryObj.getArgs().size());
        }
        if (!CollectionUtils.isEmpty(realmGuids)) {
            queryObj.getArgs().add(realmGuids);
            // Besides the listed realms, rows with a null realmGuid or a realmGuid of a single
            // space also match.
            queryObj.getSb().append(" and (realmGuid in ?" + queryObj.getArgs().size() + " or realmGuid is NULL or realmGuid = '").append(" ").append("' )");
        }
        queryObj.getSb().append(" order by finishTime DESC");
        return queryObj;
    }

    @Override
    public long checkLogsNumByTime(String condition, Collection<String> realmGuids, Date beginTime, Date endTime) {
        QueryObject queryObject = this.generateQueryObject(condition, realmGuids, beginTime, endTime);
        // Counts with the same HQL and arguments that pageSearch uses, so the total matches what a
        // search returns.
        return genericDao.count(queryObject.getSb().toString(), queryObject.getArgs().toArray());
    }

}
