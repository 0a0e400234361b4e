/*
 * Takes a Base64 image from a GET or POST request and stores it through InpExuUtil, in a folder
 * and under a file name worked out from the telbetixImageURI parameter. That parameter either
 * holds a backslash path, from which folder and name are cut directly, or three
 * semicolon-separated parts used to look up an existing resource through ImageProvider. Unless the
 * path check rejects the request, the reply is 204 with no body.
 */
package com.telbetix.comp.graph;

import com.telbetix.util.ImageProvider;
import com.telbetix.util.InpExuUtil;

import it.zenviro.resources.ExtendedResource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "ImagePusher",
urlPatterns = { "/views/imagePush" })
public class Base64ImagePusher extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Inject
	private InpExuUtil inpExuUtil;

	@Inject
	private ImageProvider imageProvider;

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
		String telbetixImageURI = request.getParameter("telbetixImageURI");
		String destPath = null;
		String fileName = null;

		if (telbetixImageURI == null) {
			// nothing to resolve; the upload below is skipped
		}
		else if(telbetixImageURI.contains("\\")) {
			// For "a;b\\c\\pic.png" the name is "pic.png", and the text before the last backslash,
			// "a;b\\c", split on semicolons, gives the folder "b\\c".
			String[] s = telbetixImageURI.split("\\\\");
			fileName=s[s.length-1];
			String uri=telbetixImageURI.substring(0,telbetixImageURI.lastIndexOf("\\"));
			s=uri.split(";");
			destPath=s[s.length-1];
			// The folder and name the request gives stay inside the provider's file folder.
			if (!Paths.get("files").resolve(destPath.replace('\\', '/')).resolve(fileName).normalize().startsWith("files")) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
		}
		else {

			// At least three parts are needed here, or indexing so[2] throws.
			String[] so = telbetixImageURI.split(";");
			ExtendedResource exr = imageProvider.getResource(so[0], so[1], so[2]);
			destPath=exr.getResource().toString();
			String fileExtension=destPath.substring(destPath.lastIndexOf("."));
			// The folder is cut at the last separator of either kind, so "/x/y/pic.PNG" gives
			// "/x/y".
			destPath=destPath.substring(0,Math.max(destPath.lastIndexOf("\\"),destPath.lastIndexOf("/")));
			// The stored name is the third part plus the extension of the existing resource, dot
			// included.
			fileName = so[2] + fileExtension;
			type="image/"+fileExtension.toLowerCase();
		}

		if (type != null && dataImage != null && telbetixImageURI != null) {
			InputStream inputStream = Base64ImageHelper.getInputStream(dataImage);
			// A null stream means the data could not be decoded; nothing is stored, yet the reply
			// is still 204.
			if (inputStream != null) {
				try {
					inpExuUtil.storeFileOnProvider(fileName, destPath, inputStream);
				} catch (NoSuchAlgorithmException e) {
					// This failure is only printed, so the caller still gets 204.
					e.printStackTrace();
				}
			}
		}

		response.setStatus(204);
	}

}
