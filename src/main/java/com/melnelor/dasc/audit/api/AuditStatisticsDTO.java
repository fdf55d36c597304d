/*
 * Statistics row plus user, event and realm names; equality includes inherited fields.
 */
package com.melnelor.dasc.audit.api;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AuditStatisticsDTO extends AuditStatistics {

    String userName;
    String eventName;
    String realmName;
}
