package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dcc.security.api.account.User;

import java.util.Collection;

import org.springframework.data.domain.Page;

public interface UserDmn extends GenericDmn<UserEntity, Integer> {

    int MATCH_EXACT = 0;
    int MATCH_FUZZY = 1;

    /** null when there is none */
    User getUserByLoginName(String loginName);

    User loadUserByLoginName(String loginName);

    /**
     * The users whose login name or user name matches the text (exactly, or containing it with MATCH_FUZZY),
     * of the given realms when they are not null, less the excluded guids; pageIndex from 0, a pageSize of 0 gives all.
     */
    Page<User> searchUser(int pageIndex, int pageSize, int matchMode, String text, Collection<String> realmGuids, Collection<String> excludedUserGuids);
}
