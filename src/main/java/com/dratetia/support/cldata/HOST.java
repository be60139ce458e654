/*
 * Read at runtime by CLData.create, which rejects a service interface that lacks it. Every URL
 * defaults to empty, so releaseUrl is the one a service needs.
 */
package com.dratetia.support.cldata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The base URLs of a Retrofit service, one per server environment, for {@link CLData#create(Class)}:
 * release in production, pre and test in the other environments. With a dynamicHostKey the host list
 * (ApiHelper) may name another release URL; signMethod other than 0 signs the requests.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HOST {
    String preUrl() default "";

    String releaseUrl() default "";

    String testUrl() default "";

    /**
     * Any non-zero value turns signing on; CLData has only one signing scheme.
     */
    int signMethod() default 0;

    String dynamicHostKey() default "";
}
