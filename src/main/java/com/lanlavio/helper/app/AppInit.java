/*
 * Annotation kept at runtime and allowed only on types, so the name, crash, log and scale values
 * on the application class can be read by reflection while the app runs.
 */
package com.lanlavio.helper.app;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Start-up settings declared on the application class.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AppInit {

    String name();

    boolean crash();

    boolean log();

    float scale();
}
