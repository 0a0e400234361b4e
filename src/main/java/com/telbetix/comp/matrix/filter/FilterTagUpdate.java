package com.telbetix.comp.matrix.filter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * To be qualified on javax.enterprise.event.Event objects to notify that
 * a new tag has been added to a filter or a tag has been removed from it
 *
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface FilterTagUpdate {
	
}
