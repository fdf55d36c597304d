package com.melnelor.dasc.audit.api;

import java.util.Date;

import lombok.Data;

/**
 * A day, week, month, season or year: from begin, up to but not including end.
 */
@Data
public class AuditPeriod {

    int period;
    String periodName;
    Date begin;
    Date end;

    public boolean contains(Date date) {
        return !date.before(begin) && date.before(end);
    }
}
