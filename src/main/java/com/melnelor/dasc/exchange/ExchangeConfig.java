package com.melnelor.dasc.exchange;

import java.util.List;

import lombok.Data;

/**
 * How a source, a sheet of a workbook, maps onto a bean's properties.
 */
@Data
public class ExchangeConfig {

    Source source;
    List<PropertyMapMeta> propertyMaps;

    @Data
    public static class Source {
        String name;
    }
}
