/*
 * Generic domain service for app entities keyed by integer ids.
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.authorization.impl.jpa.AppEntity;

public interface AppDmn extends GenericDmn<AppEntity, Integer> {
}
