// Replacement of the framework library's generic domain (the library is not served by any registry).
package com.melnelor.bdf.springboot.domain.springdata;

public interface GenericDmn<T, ID> {

    T loadByGuid(String guid);

    T getByGuid(String guid);

    T save(T entity);

    Iterable<T> save(Iterable<T> entities);
}
