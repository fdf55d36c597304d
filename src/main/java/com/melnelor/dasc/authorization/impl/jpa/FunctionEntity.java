package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.dcc.security.api.authorization.Function;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

/**
 * A resource of an app; an audit log's event guid holds its guid.
 */
@Data
@Entity
public class FunctionEntity implements Function {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Integer id;
    String guid;
    String name;
}
