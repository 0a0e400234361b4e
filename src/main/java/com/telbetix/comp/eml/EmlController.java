/*
 * Builds HTML for showing a parsed mail message. It produces the body with each inline attachment
 * placeholder swapped for a link, and a row of download anchors for the attachments that are not
 * embedded. Both kinds of link come from LinkFileUtil through the session manager, and download
 * links get an extra disposition parameter. When an Eml component is destroyed, the observer
 * closes it and empties its attachment list.
 */
package com.telbetix.comp.eml;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.user.SessionManager;
import com.telbetix.util.LinkFileUtil;
import com.telbetix.webui.ComponentDestroyed;

import it.zenviro.comp.eml.Attachment;
import it.zenviro.comp.eml.Eml;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.inject.Named;
import javax.mail.MessagingException;

@Named
@RequestScoped
public class EmlController extends ComponentController {

	private static final String ANCHOR_CLASS = "ui-commandlink ui-widget -telbetix-button flat-button";

	private static final String SPAN_CLASS = "mdi mdi-arrow-down-bold-circle";

	// Placeholder for an embedded attachment inside the mail body
	private static final Pattern FILE_NAME_PATTERN = Pattern.compile(
			"(#attachmentId:(?:\\w|\\-){36}#)");

	@Inject
	private SessionManager sessionManager;

	/**
	 * Walks the body with appendReplacement and appendTail, so text between matches is copied
	 * unchanged and each placeholder becomes a link without the download flag. For example, "a
	 * #attachmentId:…# b" becomes "a <link> b".
	 */
	public String getContent(Eml eml, String contextPath) throws IOException, MessagingException {
		StringBuffer content = new StringBuffer();
		Matcher matcher = FILE_NAME_PATTERN.matcher(eml.getContent());
		while (matcher.find()) {
			// The lookup key is the whole placeholder, hash signs included.
			Attachment attachment = eml.getAttachmentBy(matcher.group(1));
			// quoteReplacement keeps any '$' or '\' in the link from being read as a group
			// reference or an escape.
			matcher.appendReplacement(content,
					Matcher.quoteReplacement(linkOf(attachment.getTmp().toString(), false)));
		}
		matcher.appendTail(content);
		return content.toString();
	}

	public String getAttachDownloadLink(Eml eml, String contextPath, Attachment att) {
		return linkOf(att.getTmp().getAbsolutePath(), true);
	}

	public String getAttachment(Eml eml, String contextPath) throws IOException, MessagingException {
		// Embedded attachments are skipped. Each remaining one becomes an anchor plus a
		// non-breaking space, joined with no separator, so an empty list yields "".
		return eml.getAttachments().stream().filter(attachment -> !attachment.isEmbedded()).map(attachment -> {
			StringBuilder content = new StringBuilder();
			String link = linkOf(attachment.getTmp().getAbsolutePath(), true);
			content.append("");
			content.append("<a class=\"").append(ANCHOR_CLASS).append("\"");
			content.append(" href=").append("\"").append(link).append("\"").append(">");
			content.append("<span class=\"").append(SPAN_CLASS).append("\"").append(">").append("</span>");
			content.append(escapeHtml(attachment.getName())).append("</a>");
			content.append("&nbsp;");
			return content.toString();
		}).collect(Collectors.joining(""));
	}

	public void onComponentDestroyed(@Observes @ComponentDestroyed Eml eml) {
		try {
			eml.close();
			// The list is cleared only if close succeeds.
			eml.getAttachments().clear();
		} catch (IOException ex) {
			// ignored: the component is being discarded
		}
	}

	private String linkOf(String fileName, boolean download) {
		// With download true, link L becomes "L&cd=attachment".
		return LinkFileUtil.linkOf(sessionManager, fileName, "localDownload") + (download ? "&cd=attachment" : "");
	}

	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// '&' is replaced first so the entities added afterwards are not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
