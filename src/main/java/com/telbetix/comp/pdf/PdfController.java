/*
 * Request-scoped, serializable JSF model bean for the PDF view that adds nothing of its own to
 * ComponentController.
 */
package com.telbetix.comp.pdf;

import com.telbetix.comp.api.ComponentController;

import java.io.Serializable;

import javax.enterprise.inject.Model;

/**
 * Controller per la visualizzazione del PDF
 */
@Model
public class PdfController extends ComponentController implements Serializable {
	private static final long serialVersionUID = 1L;
}
