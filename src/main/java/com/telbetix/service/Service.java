package com.telbetix.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class of this application that answers FUNs itself: the value is the service, the
 * second part of the FUNs it answers (e.g. JB_00_07); TelbetixServiceGateway sends them to it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {

	/**
	 * RUNTIME retention keeps the value readable by reflection while the application runs.
	 */
	String value();
}
