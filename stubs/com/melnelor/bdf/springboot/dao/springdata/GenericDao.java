// Replacement of the framework library's generic JPQL DAO (the library is not served by any registry).
package com.melnelor.bdf.springboot.dao.springdata;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

@Component
public class GenericDao {

    @PersistenceContext
    EntityManager entityManager;

    /** A page of the query's rows, pageIndex from 0; a pageSize of 0 gives all rows. */
    public <T> Page<T> query(int pageIndex, int pageSize, Class<?> entityClass, String jpql, Object... args) {
        if (pageSize <= 0) {
            return new PageImpl<>(query(entityClass, jpql, args));
        }
        Query query = bind(entityManager.createQuery(jpql, entityClass), args);
        query.setFirstResult(pageIndex * pageSize).setMaxResults(pageSize);
        return new PageImpl<>(query.getResultList(), PageRequest.of(pageIndex, pageSize), count(jpql, args));
    }

    public <T> List<T> query(Class<?> entityClass, String jpql, Object... args) {
        return bind(entityManager.createQuery(jpql, entityClass), args).getResultList();
    }

    /** How many rows the query "from ... [order by ...]" has. */
    public long count(String jpql, Object... args) {
        int orderBy = jpql.toLowerCase().lastIndexOf(" order by ");
        String from = orderBy < 0 ? jpql : jpql.substring(0, orderBy);
        return (Long) bind(entityManager.createQuery("select count(*) " + from), args).getSingleResult();
    }

    private Query bind(Query query, Object... args) {
        for (int i = 0; i < args.length; i++) {
            query.setParameter(i + 1, args[i]);
        }
        return query;
    }
}
