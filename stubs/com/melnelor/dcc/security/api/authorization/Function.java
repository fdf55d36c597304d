// Replacement of the security library's function, a protected resource (the library is not served by any registry).
package com.melnelor.dcc.security.api.authorization;

public interface Function {

    String getGuid();

    String getName();
}
