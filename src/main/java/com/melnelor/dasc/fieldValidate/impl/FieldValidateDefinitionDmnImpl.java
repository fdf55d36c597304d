/*
 * Validates any bean against the field rules stored for an entity name. Each rule's property is
 * read through a Spring BeanWrapper, turned into text and checked first for presence and then for
 * length. The first rule that fails throws a BusinessException, so later rules are not checked.
 */
package com.melnelor.dasc.fieldValidate.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dasc.fieldValidate.impl.jpa.FieldValidateDefinitionEntity;
import com.melnelor.dasc.fieldValidate.impl.jpa.FieldValidateDefinitionRepo;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FieldValidateDefinitionDmnImpl implements FieldValidateDefinitionDmn {

    @Autowired
    FieldValidateDefinitionRepo fieldValidateDefinitionRepo;

    @Override
    public void validate(Object bean, String entityName) {
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
        for (FieldValidateDefinitionEntity definition : fieldValidateDefinitionRepo.findByEntityName(entityName)) {
            // Property paths such as a.b are supported; a name with no readable property makes the
            // wrapper throw.
            Object value = wrapper.getPropertyValue(definition.getFieldName());
            // Null reads as empty text, so a null field passes any length limit and fails a
            // required check.
            String text = value == null ? "" : value.toString();
            // Whitespace-only text counts as empty here, while the length check below counts the
            // untrimmed text, e.g. " ab " has length 4.
            if (Boolean.TRUE.equals(definition.getRequired()) && text.trim().isEmpty()) {
                throw new BusinessException("{0}的{1}不能为空", entityName, definition.getFieldName());
            }
            // A null maxLength turns the length check off; rules are applied in the order the
            // repository returns them.
            if (definition.getMaxLength() != null && text.length() > definition.getMaxLength()) {
                throw new BusinessException("{0}的{1}长度不能超过{2}", entityName, definition.getFieldName(), definition.getMaxLength());
            }
        }
    }
}
