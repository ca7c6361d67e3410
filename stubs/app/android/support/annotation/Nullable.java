/*
 * Stand-in for the support annotations' Nullable, which support-v4 r7 does not have.
 */
package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Without a Target it may also mark a class, which the support library's Nullable does not allow.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
