/*
 * Holds an HQL string being built, with its positional arguments in parameter order.
 */
package com.melnelor.dasc.audit;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class QueryObject {

    StringBuilder sb;
    List<Object> args = new ArrayList<>();

}
