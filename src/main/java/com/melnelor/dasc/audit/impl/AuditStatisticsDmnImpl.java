/*
 * Statistics domain service: it wires the statistics repository into the generic domain base
 * class. Each statistics query is passed straight to the repository, and only the result types are
 * adapted where the interface needs it.
 */
package com.melnelor.dasc.audit.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.audit.api.AuditPeriod;
import com.melnelor.dasc.audit.api.AuditStatistics;
import com.melnelor.dasc.audit.api.AuditStatisticsDmn;
import com.melnelor.dasc.audit.impl.jpa.AuditStatisticsEntity;
import com.melnelor.dasc.audit.impl.jpa.AuditStatisticsRepo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuditStatisticsDmnImpl extends GenericDmnImpl<AuditStatisticsEntity, Integer> implements AuditStatisticsDmn {

    @Autowired
    AuditStatisticsRepo auditStatisticsRepo;

    @Override
    public String getEntityName() {
        return "审计统计";
    }

    @Override
    public GuidCrudRepository<AuditStatisticsEntity, Integer> getRepository() {
        return auditStatisticsRepo;
    }

    @Override
    public AuditStatistics getLatest(int periodType) {
        // Returns the newest row of that type by begin date, or null when there is none; the int
        // is boxed to the repository's Integer.
        return auditStatisticsRepo.findFirstByPeriodOrderByBeginDateDesc(periodType);
    }

    @Override
    public long deleteInExactnessStatistics(int periodType, Date begin, Date end) {
        // Deletes rows of that type lying wholly within [begin, end], both ends inclusive, e.g. a
        // row from day 3 to day 4 for begin day 1 and end day 4; returns how many were removed.
        return auditStatisticsRepo.deleteByPeriodAndBeginDateGreaterThanEqualAndEndDateLessThanEqual(periodType, begin, end);
    }

    @Override
    public List<Object[]> gatherByStartTimeAfterAndStartTimeBefore(Date begin, Date end, int periodBy) {
        // Rolls up rows of type periodBy whose beginDate is in [begin, end). Counts are summed and
        // stored averages are averaged without weights, e.g. rows with count 1 at 100 and count 3
        // at 300 give count 4 and average 200.
        return auditStatisticsRepo.gatherByStartTimeAfterAndStartTimeBefore(begin, end, periodBy);
    }

    @Override
    public List<AuditStatistics> getByAuditPeriod(AuditPeriod period) {
        // Matches the exact begin date of the period; its end date is not used.
        return new ArrayList<>(auditStatisticsRepo.findByPeriodAndBeginDate(period.getPeriod(), period.getBegin()));
    }

    @Override
    public List<String> getPeroidNames(Integer periodType) {
        // Returns each period name of the type once, ordered by its latest begin date, newest
        // first.
        return auditStatisticsRepo.findPeriodNames(periodType);
    }
}
