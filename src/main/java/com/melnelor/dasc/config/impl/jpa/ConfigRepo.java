/*
 * Config repository; findByFullMark returns null when no entry exists.
 */
package com.melnelor.dasc.config.impl.jpa;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ConfigRepo extends JpaRepository<ConfigEntity, Integer> {

    ConfigEntity findByFullMark(String fullMark);
}
