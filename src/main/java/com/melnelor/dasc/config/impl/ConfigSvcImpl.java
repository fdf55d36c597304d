/*
 * Reads one configuration value stored as text and parses it as an integer.
 */
package com.melnelor.dasc.config.impl;

import com.melnelor.dasc.config.api.ConfigSvc;
import com.melnelor.dasc.config.impl.jpa.ConfigEntity;
import com.melnelor.dasc.config.impl.jpa.ConfigRepo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigSvcImpl implements ConfigSvc {

    @Autowired
    ConfigRepo configRepo;

    @Override
    public Integer getIntegerValueByFullMark(String fullMark) {
        ConfigEntity config = configRepo.findByFullMark(fullMark);
        // Whitespace is trimmed before parsing; a non-numeric value throws NumberFormatException
        // and a null value throws NullPointerException.
        return config == null ? null : Integer.valueOf(config.getValue().trim());
    }
}
