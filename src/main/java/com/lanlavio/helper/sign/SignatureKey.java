/*
 * Declares an annotation for classes that carries a key string, readable through reflection at
 * runtime and inherited by subclasses.
 */
package com.lanlavio.helper.sign;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SignatureKey {

    /**
     * Applies whenever an annotated class gives no explicit value.
     */
    String value() default "YOUR_SIGN_KEY";

}
