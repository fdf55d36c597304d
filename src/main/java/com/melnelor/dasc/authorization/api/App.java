/*
 * Read-only view of an app: its guid and its name.
 */
package com.melnelor.dasc.authorization.api;

public interface App {

    String getGuid();

    String getName();
}
