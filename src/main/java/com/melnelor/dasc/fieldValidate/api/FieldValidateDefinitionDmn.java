package com.melnelor.dasc.fieldValidate.api;

public interface FieldValidateDefinitionDmn {

    /** Checks the bean against the field definitions stored for the entity name; a BusinessException names the field that breaks one. */
    void validate(Object bean, String entityName);
}
