/*
 * Realm repository, adding one query.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface RealmRepo extends GuidCrudRepository<RealmEntity, Integer> {

    /**
     * Joins on guid strings rather than ids and sorts by realm name; duplicate manager rows for
     * one pair yield the realm twice.
     */
    @Query("select r from RealmEntity r, RealmManagerEntity m where m.realmGuid = r.guid and m.userGuid = ?1 order by r.name")
    List<RealmEntity> findManagedBy(String userGuid);
}
