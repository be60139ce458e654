package com.dratetia.support.cldata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The server of a Retrofit interface: the host list's service (dynamicHostKey) when the list names it, else the URL
 * of the environment (release, pre, test).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HOST {
    int signMethod() default 0;

    String releaseUrl() default "";

    String preUrl() default "";

    String testUrl() default "";

    String dynamicHostKey() default "";
}
