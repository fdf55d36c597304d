/*
 * Validation rule repository; an entity name with no rules yields an empty list, so no checks run.
 */
package com.melnelor.dasc.fieldValidate.impl.jpa;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FieldValidateDefinitionRepo extends JpaRepository<FieldValidateDefinitionEntity, Integer> {

    List<FieldValidateDefinitionEntity> findByEntityName(String entityName);
}
