/*
 * A runtime annotation read by CommandFramework, which registers every method that carries it.
 */
package com.lorsanor.core.utilities.command;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking CommandArgs as a command for CommandFramework. An empty permission means
 * anyone may run it; inGameOnly refuses the console.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Command {

    String name();

    String permission() default "";

    String[] aliases() default {};

    /**
     * The default is true, so a command meant to run from the console must set this to false.
     */
    boolean inGameOnly() default true;
}
