/*
 * Named, request-scoped controller adding nothing to the inherited ComponentController.
 */
package com.telbetix.comp.dyn;

import com.telbetix.comp.api.ComponentController;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

@Named
@RequestScoped
public class DynController extends ComponentController {
}
