/*
 * Function domain service bean: it gives the generic base class its repository and entity name 功能,
 * and adds a search that matches function names.
 */
package com.melnelor.dasc.authorization.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dasc.authorization.impl.jpa.FunctionEntity;
import com.melnelor.dasc.authorization.impl.jpa.FunctionRepo;
import com.melnelor.dcc.security.api.authorization.Function;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FunctionDmnImpl extends GenericDmnImpl<FunctionEntity, Integer> implements FunctionDmn {

    @Autowired
    FunctionRepo functionRepo;

    @Override
    public String getEntityName() {
        return "功能";
    }

    @Override
    public GuidCrudRepository<FunctionEntity, Integer> getRepository() {
        return functionRepo;
    }

    @Override
    public List<Function> search(String text) {
        // Case-insensitive substring match on name, e.g. 统计 finds 统计功能; the entity list is copied
        // into a list typed by Function.
        return new ArrayList<>(functionRepo.findByNameContainingIgnoreCase(text));
    }
}
