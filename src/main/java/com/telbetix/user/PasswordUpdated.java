/*
 * CDI qualifier kept at runtime, usable on methods, fields and parameters, that tells apart beans
 * or events of one type which carry it.
 */
package com.telbetix.user;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
public @interface PasswordUpdated {

}
