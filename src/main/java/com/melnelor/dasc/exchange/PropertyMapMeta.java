package com.melnelor.dasc.exchange;

import lombok.Data;

/**
 * A column header of the source and the property written under it.
 */
@Data
public class PropertyMapMeta {

    String sourceName;
    String targetName;
}
