/*
 * JPA entity for a user, read through the User interface with Lombok accessors; UserDmnImpl's
 * search filters on loginName, userName, realmGuid and guid.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dcc.security.api.account.User;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class UserEntity implements User {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Integer id;
    String guid;
    String loginName;
    String userName;
    String realmGuid;
}
