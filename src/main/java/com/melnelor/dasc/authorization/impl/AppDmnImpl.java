/*
 * App domain service bean: it hands the app repository to the generic domain base class and names
 * the entity 应用. All the create, read, update and delete behaviour comes from the base class.
 */
package com.melnelor.dasc.authorization.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.authorization.api.AppDmn;
import com.melnelor.dasc.authorization.impl.jpa.AppEntity;
import com.melnelor.dasc.authorization.impl.jpa.AppRepo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AppDmnImpl extends GenericDmnImpl<AppEntity, Integer> implements AppDmn {

    @Autowired
    AppRepo appRepo;

    @Override
    public String getEntityName() {
        return "应用";
    }

    @Override
    public GuidCrudRepository<AppEntity, Integer> getRepository() {
        // The base class reaches app rows only through this repository.
        return appRepo;
    }
}
