/*
 * Serves GET requests at /localDownload. It resolves the request to a linked file through
 * LinkFileUtil, checks that the named path is a regular file on this machine, and streams it
 * through LinkFileUtil.send.
 */
package com.telbetix.download;

import com.telbetix.util.LinkFileUtil;
import com.telbetix.util.LinkFileUtil.LinkedFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends a file of this machine that a link of LinkFileUtil hands out; 404 when there is none.
 */
@WebServlet(name = "localDownload", urlPatterns = "/localDownload")
public class LocalFileDownload extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		LinkedFile file = LinkFileUtil.fileOf(request, "localDownload");
		Path path = file == null ? null : Paths.get(file.getFileName());
		// A missing link, a missing path and a directory all give the same 404.
		if (path == null || !Files.isRegularFile(path)) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		LinkFileUtil.send(request, response, file.getFileName(), Files.newInputStream(path));
	}
}
