/*
 * Code editor controller that only inherits ComponentController behaviour, with no members of its
 * own.
 */
package com.telbetix.comp.codeeditor;

import com.telbetix.comp.api.ComponentController;

import javax.enterprise.inject.Model;

@Model
public class CodeEditorController extends ComponentController {

	public CodeEditorController() {
		super();
	}

}
