/*
 * Session-scoped queue of files the user asked to download. Download events are turned into
 * FileDownload entries whose links carry cd=attachment, then added to files. With one queued file
 * the client calls downloadSingleFile, which opens the link and removes the entry. With more, an
 * overlay is shown, and createArchive zips every queued file into a temp file. It clears the
 * queue, stores zipPath for the ArchiveDownload servlet and opens that servlet's URL.
 */
package com.telbetix.download;

import com.google.gson.Gson;
import com.telbetix.event.FileDownloaderEvent;
import com.telbetix.event.LocalFileDownloadEvent;
import com.telbetix.user.AppManager;
import com.telbetix.user.SessionManager;
import com.telbetix.util.LinkFileUtil;
import com.telbetix.webui.menu.WebupMenuController;
import com.telbetix.webup.config.TelbetixMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.event.Observes;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.primefaces.context.RequestContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@SessionScoped
public class DownloadController implements Serializable {

	private static final Logger LOGGER = LoggerFactory.getLogger(DownloadController.class);

	private static final long serialVersionUID = 1L;
	@Inject
	private SessionManager sessionManager;
	@Inject
	private AppManager appManager;

	@Inject
	private WebupMenuController webupMenuController;

	/**
	 * Fetches the file through its link and writes its bytes as one zip entry. "J1;PATHFILE" keeps
	 * the name after the last backslash, "J9;" the name after the last slash, and any other class
	 * the trimmed full name. For example, "C:\docs\a.pdf" with J1;PATHFILE becomes "a.pdf"; with
	 * no separator, lastIndexOf gives -1 and the whole name is kept.
	 */
	private static void addZipEntry(ZipOutputStream output, FileDownload fd) throws IOException, NoSuchAlgorithmException {
		URL url = new URL(fd.getLink());
		ZipEntry zipEntry = null;
		if (fd.getTelbetixClass() != null) {
			if ("J1;PATHFILE".equalsIgnoreCase(fd.getTelbetixClass())) {
				zipEntry = new ZipEntry(fd.getName().substring(fd.getName().lastIndexOf('\\') + 1));
			} else if ("J9;".equalsIgnoreCase(fd.getTelbetixClass())) {
				zipEntry = new ZipEntry(fd.getName().substring(fd.getName().lastIndexOf('/') + 1));
			}
		}

		if (zipEntry == null)
			zipEntry = new ZipEntry(fd.getName().trim());
		
		// putNextEntry throws ZipException on a repeated entry name; createArchive prints it and
		// skips that file.
		output.putNextEntry(zipEntry);

		try (InputStream inputStream = url.openStream()) {
			IOUtils.copy(inputStream, output);
		}

		output.closeEntry();
	}

	/**
	 * Inside the app the link goes to openWindowCustomFunction with _system; otherwise window.open
	 * replaces the current page. escapeJavaScript keeps quotes in the link from ending the JS
	 * string literal.
	 */
	private static void download(FileDownload fd, boolean inApp) {
		RequestContext rc = RequestContext.getCurrentInstance();
		if (inApp) {
			rc.execute("openWindowCustomFunction('" + StringEscapeUtils.escapeJavaScript(fd.link) + "','_system','location=no')");
		} else {
			rc.execute("window.open('" + StringEscapeUtils.escapeJavaScript(fd.link) + "', '_self');");
		}
	}

	private final List<FileDownload> files = new ArrayList<>();

	private String zipPath;

	public void createArchive() {
		try {
			File zip = Files.createTempFile("archive", ".zip").toFile();
			// The queue is copied and cleared first, so new requests start a fresh list; an entry
			// that fails is only printed, so the archive can lack files.
			List<FileDownload> tempList = new ArrayList<>(files);
			files.clear();

			try (FileOutputStream fout = new FileOutputStream(zip);ZipOutputStream output = new ZipOutputStream(fout);) {
				tempList.forEach(fd -> {
					try {
						addZipEntry(output, fd);
					} catch (IOException | NoSuchAlgorithmException ex) {
						ex.printStackTrace();
					}
				});
			}
			// Read by ArchiveDownload, which deletes the file once it has streamed it.
			zipPath = zip.getAbsolutePath(); 
			RequestContext rc = RequestContext.getCurrentInstance();
			rc.update("downloadhOPForm");
			toUpdate(rc);
			
			ExternalContext ec =FacesContext.getCurrentInstance().getExternalContext();
			// The referer gives the page URL; when it is absent or empty, the request URI is used
			// instead.
			String urlApp = ec.getRequestHeaderMap().get("referer");
			if(null == urlApp || "".equals(urlApp)) {
				HttpServletRequest request = (HttpServletRequest) ec.getRequest();
				urlApp = request.getRequestURI();
			}
			String servletPath = ec.getRequestServletPath();
			// The URL must contain the servlet path, or indexOf returns -1 and substring throws.
			// For example, "/ctx/views/page.jsf" with servlet path "/views" gives
			// "/ctx/views/zipDownload".
			String url = urlApp.substring(0, urlApp.indexOf(servletPath)) +"/views/zipDownload";
			if(!sessionManager.isMobile()) {
				rc.execute("PF('downOverlay').hide()");
			}
			if(getAppManager().isInApp()) {
				rc.execute("openWindowCustomFunction('" + StringEscapeUtils.escapeJavaScript(url)  + "', '_system', 'location=no')");
			}else {
				rc.execute("window.open('" + StringEscapeUtils.escapeJavaScript(url) + "', '_self');");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Refreshes each download-button placement that the protocol settings show for WORKLIST; the
	 * dev-mode one only when dev mode is on.
	 */
	private void toUpdate(RequestContext rc) {
		if (getSessionManager().getProtocolSettings().getTopmenuButtonsForProtocol().contains(TelbetixMenuItem.WORKLIST))
			rc.update("webup:downloadPG");
		if (getSessionManager().getProtocolSettings().getSliderButtonsForProtocol().contains(TelbetixMenuItem.WORKLIST))
			rc.update("webup:slider_downloadPG");
		if (getSessionManager().getProtocolSettings().getSliderCollapsedButtonsForProtocol()
				.contains(TelbetixMenuItem.WORKLIST))
			rc.update("webup:slider_collapsed_downloadPG");
		if (getSessionManager().isDevModeEnabled() && webupMenuController.getDevModeButtons().contains(TelbetixMenuItem.WORKLIST)) {
			rc.update("webup:devMode_downloadPG");
		}
	}

	public void downloadSingleFile() {
		// Acts only when exactly one file is queued, and removes it after opening so a repeated
		// call does not reopen it.
		if (!files.isEmpty() && !isMultipleDownload()) {
			download(files.get(0), getAppManager().isInApp());
			files.remove(0);
		}
	}

	public AppManager getAppManager() {
		return appManager;
	}

	public List<FileDownload> getFiles() {
		return files;
	}
	
	public int getNumOfFiles() {
		return files.size();
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public String getZipPath() {
		return zipPath;
	}
	
	public boolean isMultipleDownload() {
		return files.size() > 1;
	}

	public void observes(@Observes FileDownloaderEvent fde) {
		String fileName = fde.getFileName();
		LOGGER.trace("Download requested for {}", fileName);
		String downloadServlet;
		// Picks the servlet that serves the file; embedded files need none, and any other location
		// throws.
		switch (fde.getFileLocation()) {
		case smeupprovider:
			downloadServlet = "download";
			break;
		case webup:
			downloadServlet = "localDownload";
			break;
		case embedded:
			downloadServlet = ""; // not used
			break;
		default:
			throw new RuntimeException(fde.getFileLocation() + " not handled");
		}
		
		RequestContext rc = RequestContext.getCurrentInstance();
		if (fde.getFileLocation() == FileDownloaderEvent.FileLocation.embedded) {
			// Embedded data is serialised with Gson, escaped into a JS string and rebuilt in the
			// browser with JSON.parse, so no link is built.
			String jsStr = new Gson().toJson(fde.getEmbeddedData());
			rc.execute("openFileUsingEmbeddedData(\"" + StringEscapeUtils.escapeJavaScript(fde.getFileName()) + "\", JSON.parse('" + StringEscapeUtils.escapeJavaScript(jsStr) + "'))");
		} else {
			String linkOf = LinkFileUtil.linkOf(getSessionManager(), fileName, downloadServlet);
			// Inside the app the file opens at once and is never queued.
			if (getAppManager().isInApp()) {
				rc.execute("openWindowCustomFunction('" + StringEscapeUtils.escapeJavaScript(linkOf) + "','_system','location=no')");
			} else {
				String link = getCompleteLink(linkOf);
				FileDownload fd = new FileDownload(fileName, link, fde.getTelbetixClass());
				if (!files.contains(fd)) {
					files.add(fd);
				}
				// With one file the client downloads straight away; from the second file on, it
				// waits for the overlay or the archive.
				if (!isMultipleDownload()) {
					rc.execute("downloadSingleFile();");
				}
				// On mobile only the notification badge is refreshed; the overlay is shown only on
				// desktop.
				if (sessionManager.isMobile()) {
					rc.update("main:menu:downloadNotification");
				} else {
					toUpdate(rc);
					if (isMultipleDownload()) {
						rc.update("downloadhOPForm");
						rc.execute("PF('downOverlay').show()");
					}
				}

			}
		}
	}

	
	/**
	 * Local files are always queued with an empty class, so a zip entry keeps the trimmed path.
	 * downloadSingleFile is always requested, but it acts only when exactly one file is queued.
	 */
	public void observes(@Observes LocalFileDownloadEvent event) {
		String fileName = event.getPath().toString();
		String linkOf = LinkFileUtil.linkOf(getSessionManager(), fileName, "localDownload");
		String link = getCompleteLink(linkOf);
		FileDownload fd = new FileDownload(fileName, link, "");
		if (!files.contains(fd)) {
			files.add(fd);
		}
		RequestContext.getCurrentInstance().execute("downloadSingleFile();");		
	}

	/**
	 * "x?id=1" becomes "x?id=1&cd=attachment"; "x" becomes "x?cd=attachment".
	 */
	private static String getCompleteLink(String linkOf) {
		String attac;
		if (linkOf.contains("?"))
			attac = "&";
		else
			attac = "?";
		return linkOf + attac + "cd=attachment";
	}

	/**
	 * Navigates to the download page with a slide-up transition when several files are queued; a
	 * null outcome keeps the current view.
	 */
	public String toDownPage() {
		if (isMultipleDownload())
			return "pm:download?transition=slideup";
		return null;
	}

}
