/*
 * Streams a base64 image sent as a data URL back to the client as a file download, for both GET
 * and POST on /views/imageExport. Request parameters choose the download name, content type and
 * extension. Base64ImageHelper decodes the part after the comma, and the bytes are copied to the
 * response.
 */
package com.telbetix.comp.graph;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

@WebServlet(name = "ImageExporter",
urlPatterns = { "/views/imageExport" })
public class Base64ImageExporter extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String type = request.getParameter("type");
		String dataImage = request.getParameter("dataImage");
		String imageFormat = request.getParameter("imageFormat");
		String fileExtension = request.getParameter("fileExtension");

		// Missing format or extension parameters fall back to PNG, so a request with only type and
		// dataImage downloads as a .png file.
		if (null == imageFormat) {
			imageFormat = "image/png";
		}
		if (null == fileExtension) {
			fileExtension = "png";
		}

		// If type or dataImage is absent, nothing is written and the servlet returns an empty
		// response.
		if (type != null && dataImage != null) {
			String fileName;
			// Only the type code sets the base name. For example, type "CHA" with no extension
			// gives "chart.png", and any unlisted code gives "unknown.png".
			switch (type) {
			case "CHA":
				fileName = "chart";
				break;
			case "IMG":
				fileName = "image";
				break;
			default:
				fileName = "unknown";
				break;
			}
			InputStream is = Base64ImageHelper.getInputStream(dataImage);
			// A null stream means dataImage had no comma; headers and body are then left
			// untouched.
			if (is != null) {
				response.setHeader("Content-disposition", "attachment; filename=" + fileName + "." + fileExtension);
				response.setHeader("Content-type", imageFormat);
				// Copy the stream to the response's output stream.
				try (ServletOutputStream out = response.getOutputStream();) {
					IOUtils.copy(is, out);
					out.flush();
				}
			}
		}
	}

}
