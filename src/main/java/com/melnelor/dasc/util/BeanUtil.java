/*
 * Reads one bean property by name or path through a Spring BeanWrapper.
 */
package com.melnelor.dasc.util;

import org.springframework.beans.PropertyAccessorFactory;

public class BeanUtil {

    public static Object getFieldValue(Object bean, String fieldName) {
        return PropertyAccessorFactory.forBeanPropertyAccess(bean).getPropertyValue(fieldName);
    }
}
