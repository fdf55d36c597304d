/*
 * JPA entity for an app, read through the App interface, with accessors generated by Lombok.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.dasc.authorization.api.App;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class AppEntity implements App {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Integer id;
    String guid;
    String name;
}
