package com.zalvira.music.sdk.util.statemachine;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** One allowed move of a method: from a state to another. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Transition {
    String from();

    String to();
}
