/*
 * JPA entity mapping a full mark to a text value; the tests write it as table config_entity.
 */
package com.melnelor.dasc.config.impl.jpa;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class ConfigEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Integer id;
    String fullMark;
    String value;
}
