/*
 * Serves GET requests at /download. It resolves the request to a linked file, asks the provider
 * for that file name under the link's session, and streams the provider's answer body to the
 * browser through LinkFileUtil.send.
 */
package com.telbetix.download;

import com.telbetix.connection.loocupserver.ProviderResponse;
import com.telbetix.connection.loocupserver.ProviderResponse.ProviderResponseType;
import com.telbetix.connection.loocupserver.TelbetixProviderCall;
import com.telbetix.util.LinkFileUtil;
import com.telbetix.util.LinkFileUtil.LinkedFile;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends a file of the provider that a link of LinkFileUtil hands out; 404 when there is none.
 */
@WebServlet(name = "download", urlPatterns = "/download")
public class ProviderFileDownload extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		LinkedFile file = LinkFileUtil.fileOf(request, "download");
		ProviderResponse answer = null;
		try {
			// The provider is not called when there is no link or the link has no session; answer
			// stays null and leads to the 404 below.
			answer = file == null || file.getSession() == null ? null : TelbetixProviderCall.file(file.getSession(), file.getFileName());
		} catch (NoSuchAlgorithmException e) {
			// doGet declares only IOException, so the checked exception is wrapped in one.
			throw new IOException(e);
		}
		// Any answer that is not OK becomes a 404; the provider's own HTTP status is not passed
		// on.
		if (answer == null || answer.getType() != ProviderResponseType.OK) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		LinkFileUtil.send(request, response, file.getFileName(), answer.getInputStream());
	}
}
