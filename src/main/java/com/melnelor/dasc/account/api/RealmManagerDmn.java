package com.melnelor.dasc.account.api;

import com.melnelor.dcc.security.api.authorization.Realm;

import java.util.List;

public interface RealmManagerDmn {

    /** the realms that the user manages */
    List<Realm> getRealmsOfUser(String userGuid);
}
