package com.zalvira.music.sdk.util.statemachine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The moves a handler method is allowed; NotChange allows it in every state, keeping the state. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Transitions {
    Transition[] value() default {};

    boolean NotChange() default false;
}
