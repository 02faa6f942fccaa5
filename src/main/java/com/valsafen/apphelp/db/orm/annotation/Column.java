/*
 * Runtime annotation that DbConnection reads by reflection to pick which fields are stored and how
 * Dates are turned into text.
 */
package com.valsafen.apphelp.db.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a stored field; its column is the field name in upper case. A Date is stored as text in
 * dateFormat. primaryKey adds no constraint: every save names its own key fields, and rows such as
 * unsent messages (id -1) share an id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean primaryKey() default false;

    boolean unique() default false;

    boolean nullable() default true;

    boolean index() default false;

    boolean indexed() default false;

    /**
     * Used both to format on write and to parse on read, so rows written under one pattern will
     * not parse after the pattern changes.
     */
    String dateFormat() default "yyyy-MM-dd HH:mm:ss";
}
