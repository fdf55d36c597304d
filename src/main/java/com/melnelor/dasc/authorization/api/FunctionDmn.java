/*
 * Generic domain service for function entities, adding a name search whose results are typed by
 * the Function interface.
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.authorization.impl.jpa.FunctionEntity;
import com.melnelor.dcc.security.api.authorization.Function;

import java.util.List;

public interface FunctionDmn extends GenericDmn<FunctionEntity, Integer> {

    /** the functions whose name contains the text */
    List<Function> search(String text);
}
