/*
 * Marks a GET service method whose replies CLData keeps in memory, keyed by full URL. value 0, the
 * default, turns this off, and methods other than GET are never kept.
 */
package com.dratetia.support.cldata.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * How long a service method's successful reply is kept and answered again without asking the server:
 * a value other than 0 keeps it for validityTime timeUnits (CLData).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CacheStrategy {
    int value() default 0;

    long validityTime() default 0;

    TimeUnit timeUnit() default TimeUnit.SECONDS;
}
