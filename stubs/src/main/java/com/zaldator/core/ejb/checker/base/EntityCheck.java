// Stand-in for the ERP platform: marks a checker method run on a save or delete.
package com.zaldator.core.ejb.checker.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EntityCheck {

    CheckType type();

    CheckRange range();

    int checkOrder() default 0;
}
