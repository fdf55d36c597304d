// Replacement of the framework library's generic domain (the library is not served by any registry).
package com.melnelor.bdf.springboot.domain.springdata;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.UUID;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

public abstract class GenericDmnImpl<T, ID> implements GenericDmn<T, ID> {

    public abstract String getEntityName();

    public abstract GuidCrudRepository<T, ID> getRepository();

    @Override
    public T loadByGuid(String guid) {
        T entity = getByGuid(guid);
        if (entity == null) {
            throw new BusinessException("{0}[{1}]不存在", getEntityName(), guid);
        }
        return entity;
    }

    @Override
    public T getByGuid(String guid) {
        return getRepository().findByGuid(guid);
    }

    /** Gives the entity a guid when it has none. */
    @Override
    public T save(T entity) {
        BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(entity);
        if (bean.getPropertyValue("guid") == null) {
            bean.setPropertyValue("guid", UUID.randomUUID().toString());
        }
        return getRepository().save(entity);
    }

    @Override
    public Iterable<T> save(Iterable<T> entities) {
        entities.forEach(this::save);
        return entities;
    }
}
