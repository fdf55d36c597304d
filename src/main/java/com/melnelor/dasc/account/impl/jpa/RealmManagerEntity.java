/*
 * JPA entity that pairs a user guid with the guid of a realm that user manages; RealmRepo joins
 * these rows to realms by guid.
 */
package com.melnelor.dasc.account.impl.jpa;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

/**
 * A user who manages a realm.
 */
@Data
@Entity
public class RealmManagerEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Integer id;
    String userGuid;
    String realmGuid;
}
