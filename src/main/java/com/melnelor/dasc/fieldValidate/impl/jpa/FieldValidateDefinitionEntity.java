/*
 * One validation rule: an entity name and a field name, with an optional required flag and maximum
 * length; null leaves that check off.
 */
package com.melnelor.dasc.fieldValidate.impl.jpa;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class FieldValidateDefinitionEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Integer id;
    String entityName;
    String fieldName;
    Boolean required;
    Integer maxLength;
}
