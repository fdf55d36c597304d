/*
 * User domain service that looks users up by login name and builds a paged JPQL search over users.
 * searchUser appends one condition per filter that is present and adds that filter's bind value at
 * the same time. Each positional parameter number therefore equals the value's index in args plus
 * one. The generic DAO then runs the query with the requested paging.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.account.impl.jpa.UserRepo;
import com.melnelor.dcc.security.api.account.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

@Component
public class UserDmnImpl extends GenericDmnImpl<UserEntity, Integer> implements UserDmn {

    @Autowired
    UserRepo userRepo;
    @Autowired
    GenericDao genericDao;

    @Override
    public String getEntityName() {
        return "用户";
    }

    @Override
    public GuidCrudRepository<UserEntity, Integer> getRepository() {
        return userRepo;
    }

    @Override
    public User getUserByLoginName(String loginName) {
        // The derived query returns null when no user has that login name.
        return userRepo.findByLoginName(loginName);
    }

    @Override
    public User loadUserByLoginName(String loginName) {
        User user = getUserByLoginName(loginName);
        // A missing user becomes a BusinessException that names the login name, so this method
        // never returns null.
        if (user == null) {
            throw new BusinessException("登录名为{0}的用户不存在", loginName);
        }
        return user;
    }

    @Override
    public Page<User> searchUser(int pageIndex, int pageSize, int matchMode, String text, Collection<String> realmGuids, Collection<String> excludedUserGuids) {
        // The 1=1 lets every later condition start with "and", whichever filters are present.
        StringBuilder jpql = new StringBuilder("from UserEntity where 1=1");
        List<Object> args = new ArrayList<>();
        if (StringUtils.isNotBlank(text)) {
            // Both sides are lowercased, so matching ignores case; e.g. text "Ann" binds "%ann%"
            // in fuzzy mode and "ann" otherwise, and exact mode still goes through like.
            args.add(matchMode == MATCH_FUZZY ? "%" + text.toLowerCase() + "%" : text.toLowerCase());
            // When text is given it is always the first value, so ?1 is fixed here and used twice.
            jpql.append(" and (lower(loginName) like ?1 or lower(userName) like ?1)");
        }
        if (realmGuids != null) {
            args.add(realmGuids);
            // The number is the list size after adding, e.g. ?2 when text was given and ?1 when it
            // was not.
            jpql.append(" and realmGuid in ?").append(args.size());
        }
        if (excludedUserGuids != null) {
            args.add(excludedUserGuids);
            // Same numbering: with text and realms this becomes ?3, with neither it is ?1.
            jpql.append(" and guid not in ?").append(args.size());
        }
        // Results are sorted by login name; pageIndex and pageSize go to the DAO unchanged.
        return genericDao.query(pageIndex, pageSize, UserEntity.class, jpql.append(" order by loginName").toString(), args.toArray());
    }
}
