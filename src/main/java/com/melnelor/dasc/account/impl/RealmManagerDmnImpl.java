/*
 * Lists the realms a user manages by running the repository's join of realm rows with
 * realm-manager rows, then copies the result into a list typed by the Realm interface.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.account.api.RealmManagerDmn;
import com.melnelor.dasc.account.impl.jpa.RealmRepo;
import com.melnelor.dcc.security.api.authorization.Realm;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RealmManagerDmnImpl implements RealmManagerDmn {

    @Autowired
    RealmRepo realmRepo;

    @Override
    public List<Realm> getRealmsOfUser(String userGuid) {
        // The copy widens List<RealmEntity> to List<Realm>; a guid that manages nothing gives an
        // empty list.
        return new ArrayList<>(realmRepo.findManagedBy(userGuid));
    }
}
