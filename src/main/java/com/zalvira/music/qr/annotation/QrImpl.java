/*
 * Runtime-visible class annotation; QrManager's scan registers the annotated coder under its id.
 */
package com.zalvira.music.qr.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)

public @interface QrImpl {
    String id() default "";
}
