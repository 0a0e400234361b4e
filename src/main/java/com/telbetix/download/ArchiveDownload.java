/*
 * Servlet on /views/zipDownload that streams the archive built by the session's
 * DownloadController.createArchive and then deletes that file. GET and POST share processRequest,
 * so the browser may open the URL either way.
 */
package com.telbetix.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

@WebServlet(name = "ArchiveDownload", urlPatterns = {"/views/zipDownload"})
public class ArchiveDownload extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	@Inject
	private DownloadController dc;
	
	public DownloadController getDc() {
		return dc;
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {

		// With no archive built, nothing is written and the response stays empty.
		if (dc.getZipPath() != null) {
			File zipFile = new File(dc.getZipPath());

			response.setContentType("application/zip");
			// The download name is always archive.zip, whatever the temp file is called.
			response.setHeader("Content-Disposition", "attachment; filename=\"archive.zip\"");
			try (OutputStream output = response.getOutputStream(); InputStream input = new FileInputStream(zipFile)) {
				IOUtils.copy(input, output);
			} catch (IOException e) {
				// Copy and open errors are printed and swallowed; the headers are already set, so
				// the client may receive a truncated or empty file.
				e.printStackTrace();
			} finally {
				// Runs even after a failure, so the temp file never outlives one request; a later
				// request with the same zipPath fails to open it and lands in the catch above.
				zipFile.delete();
			}
		}
	}

}
