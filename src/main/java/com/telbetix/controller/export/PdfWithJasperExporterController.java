/*
 * Tells views whether PDF export should be offered, based only on the injected printing service
 * endpoint URL.
 */
package com.telbetix.controller.export;

import com.telbetix.annotation.RdsPrintingServiceEndpoint;

import java.io.Serializable;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.inject.Named;

@RequestScoped
@Named
public class PdfWithJasperExporterController implements Serializable {

	@Inject
	@RdsPrintingServiceEndpoint
	private Instance<String> serviceEndpointUrl;
	
	private static final long serialVersionUID = 1L;

	public boolean isShowExportToPdf() {
		// True only when the endpoint instance exists and its value is non-null and not blank
		// after trimming.
		return serviceEndpointUrl != null  && serviceEndpointUrl.get() != null && !serviceEndpointUrl.get().trim().equals("");
	}
	
}
