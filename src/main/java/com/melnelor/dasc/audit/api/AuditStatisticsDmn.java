package com.melnelor.dasc.audit.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.audit.impl.jpa.AuditStatisticsEntity;

import java.util.Date;
import java.util.List;

public interface AuditStatisticsDmn extends GenericDmn<AuditStatisticsEntity, Integer> {

    AuditStatistics getLatest(int periodType);

    long deleteInExactnessStatistics(int periodType, Date begin, Date end);

    /** realm, user, event guid, event type, count, app, uri and average elapsed time of the statistics of type periodBy in [begin, end) */
    List<Object[]> gatherByStartTimeAfterAndStartTimeBefore(Date begin, Date end, int periodBy);

    List<AuditStatistics> getByAuditPeriod(AuditPeriod period);

    /** the names of the gathered periods of that type, newest first */
    List<String> getPeroidNames(Integer periodType);
}
