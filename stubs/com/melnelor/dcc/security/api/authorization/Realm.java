// Replacement of the security library's realm (the library is not served by any registry).
package com.melnelor.dcc.security.api.authorization;

public interface Realm {

    String getGuid();

    String getName();
}
