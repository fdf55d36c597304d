/*
 * Holds the audit log columns as a JPA mapped superclass: the fields map onto the table of a
 * subclass entity, and the class has no table of its own.
 */
package com.melnelor.dasc.audit.api;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import lombok.Data;

/**
 * The audit log's properties, shared by its entity and its DTO.
 */
@Data
@MappedSuperclass
public class AuditLog {

    /** left out of the digest: it is set on save */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @JSONField(serialize = false)
    Integer id;
    String guid;
    /**
     * The text that the add-log test checks as 32 lowercase hex characters.
     */
    String digest;
    String userGuid;
    String userLoginName;
    String userName;
    String agentGuid;
    String agentLoginName;
    String agentName;
    String realmGuid;
    String realmName;
    String appGuid;
    String appName;
    String eventGuid;
    String eventName;
    Integer eventType;
    /**
     * Free-text and request fields are widened to 4000 characters; other strings take the
     * provider's default length.
     */
    @Column(length = 4000)
    String url;
    @Column(length = 4000)
    String uri;
    String remoteHost;
    String remoteIp;
    String remotePort;
    String serverName;
    Integer serverPort;
    @Column(length = 4000)
    String params;
    @Column(length = 4000)
    String result;
    Boolean success;
    /**
     * Severity is stored both as a number and as its display name.
     */
    Integer serverity;
    String serverityName;
    Date startTime;
    Date finishTime;
    /**
     * Elapsed time is stored on its own rather than derived from start and finish; the aggregate
     * queries average it.
     */
    Long elapsedTime;
    @Column(length = 4000)
    String remark;
}
