// Replacement of the framework library's message extension point (the library is not served by any registry).
package com.melnelor.bdf.base.ext;

public interface MessageSender {

    void send(String loginName, String message);
}
