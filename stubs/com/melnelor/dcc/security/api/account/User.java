// Replacement of the security library's user (the library is not served by any registry).
package com.melnelor.dcc.security.api.account;

public interface User {

    String getGuid();

    String getLoginName();

    String getUserName();

    String getRealmGuid();
}
