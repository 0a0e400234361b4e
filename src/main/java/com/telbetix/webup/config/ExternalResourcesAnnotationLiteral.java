/*
 * Runtime instance of the ExternalResources annotation, for CDI calls that need the qualifier as
 * an object, such as Instance.select.
 */
package com.telbetix.webup.config;

import com.telbetix.annotation.ExternalResources;

import javax.enterprise.util.AnnotationLiteral;

public class ExternalResourcesAnnotationLiteral extends AnnotationLiteral<ExternalResources> {

  private static final long serialVersionUID = 1L;
}
