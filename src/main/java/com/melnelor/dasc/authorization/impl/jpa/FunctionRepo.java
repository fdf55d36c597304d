/*
 * Function repository with one derived query.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

public interface FunctionRepo extends GuidCrudRepository<FunctionEntity, Integer> {

    /**
     * Name contains the text, ignoring case.
     */
    List<FunctionEntity> findByNameContainingIgnoreCase(String text);
}
