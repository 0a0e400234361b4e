package com.telbetix.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method of a {@link Service} class that answers the FUNs of one method (the third part of the
 * FUN; empty: the FUNs without method, or whose method no other function answers). It takes the
 * FUN and returns the answer.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Function {

	/**
	 * Left at its default, empty, the method is the catch-all function of its service.
	 */
	String value() default "";
}
