// Replacement of the security library's request action (the library is not served by any registry).
package com.melnelor.dcc.security.auth.api;

import java.util.Date;

import lombok.Data;

@Data
public class CurrentAction {

    Boolean hasLogged = false;
    String currentUserLoginName;
    String originalUserLoginName;
    String realmIdentity;
    String appIdentity;
    String resourceIdentity;
    String resourceName;
    String remoteHost;
    String remoteIp;
    String remotePort;
    String serverName;
    Integer serverPort;
    String url;
    String uri;
    String params;
    Boolean success;
    String result;
    Date startTime;
    Date finishTime;
}
