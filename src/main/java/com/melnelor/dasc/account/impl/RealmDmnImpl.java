/*
 * Realm domain service bean: it hands the realm repository to the generic domain base class and
 * names the entity 域. The base class supplies the create, read, update and delete behaviour; this
 * class adds only those two pieces.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.impl.jpa.RealmEntity;
import com.melnelor.dasc.account.impl.jpa.RealmRepo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RealmDmnImpl extends GenericDmnImpl<RealmEntity, Integer> implements RealmDmn {

    @Autowired
    RealmRepo realmRepo;

    @Override
    public String getEntityName() {
        return "域";
    }

    @Override
    public GuidCrudRepository<RealmEntity, Integer> getRepository() {
        // The base class reaches realm rows only through the repository returned here.
        return realmRepo;
    }
}
