/*
 * User repository; the login-name lookup is derived from the method name.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

public interface UserRepo extends GuidCrudRepository<UserEntity, Integer> {

    UserEntity findByLoginName(String loginName);
}
