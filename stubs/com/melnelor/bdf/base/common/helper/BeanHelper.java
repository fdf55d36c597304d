// Replacement of the framework library's bean helper (the library is not served by any registry).
package com.melnelor.bdf.base.common.helper;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.data.domain.Page;

public class BeanHelper {

    public static <T> T copyProperties(Object source, Class<T> target) {
        T copy = BeanUtils.instantiateClass(target);
        BeanUtils.copyProperties(source, copy);
        return copy;
    }

    public static <T> Page<T> convertPage(Page<?> page, Class<T> target) {
        return page.map(source -> copyProperties(source, target));
    }

    public static <T> List<T> copyPropertyToList(Collection<?> beans, Class<T> type, String property) {
        return beans.stream()
            .map(bean -> type.cast(PropertyAccessorFactory.forBeanPropertyAccess(bean).getPropertyValue(property)))
            .collect(Collectors.toList());
    }
}
