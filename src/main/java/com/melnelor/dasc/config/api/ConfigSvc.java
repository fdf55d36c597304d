package com.melnelor.dasc.config.api;

public interface ConfigSvc {

    /** the integer value of the configuration with that full mark, or null when there is none */
    Integer getIntegerValueByFullMark(String fullMark);
}
