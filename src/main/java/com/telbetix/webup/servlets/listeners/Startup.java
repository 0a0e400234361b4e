/*
 * A stereotype that makes a type application scoped. StartupHandler looks for beans carrying it
 * and creates their instances when the application starts.
 */
package com.telbetix.webup.servlets.listeners;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Stereotype;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
@Stereotype
@ApplicationScoped
public @interface Startup {
}
