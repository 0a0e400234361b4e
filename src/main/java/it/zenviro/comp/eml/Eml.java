package it.zenviro.comp.eml;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.htm.TelbetixHtm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An e-mail document: its answer's text is the message (RFC 822). The body is its HTML part (or
 * its text, escaped); each other part goes to a temporary file, and an image the HTML shows
 * (src="cid:...") is marked in the body by the placeholder #attachmentId:&lt;uuid&gt;#.
 */
public class Eml extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(Eml.class);

	private String content = "";

	private final List<Attachment> attachments = new ArrayList<>();

	/** The attachments by their placeholder. */
	private final Map<String, Attachment> byPlaceholder = new HashMap<>();

	public Eml(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixHtm.class;
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		super.setTelbetixDataStructure(data);
		// State is reset before reading, so a null answer, or one that fails at once, leaves an
		// empty body and no attachments.
		content = "";
		attachments.clear();
		byPlaceholder.clear();
		String text = data == null ? null : ((TelbetixHtm) data).getData();
		if (text == null) {
			return;
		}
		Map<String, String> placeholders = new HashMap<>();
		try {
			// Trimmed, since a leading blank line would end the headers before any were read.
			read(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(text.trim().getBytes(StandardCharsets.UTF_8))),
					placeholders);
		} catch (MessagingException | IOException e) {
			// A read error is logged, not thrown; the body and parts read before it are kept.
			LOGGER.error("The e-mail of " + getKey() + " can't be read", e);
		}
		// Placeholders replace the cid references only after the whole message is read, because
		// the HTML and its images may come in either order.
		placeholders.forEach((cid, placeholder) -> content = content.replace("cid:" + cid, placeholder));
	}

	/** Reads the part: the body, or a part put in a temporary file (its placeholder by its Content-ID). */
	private void read(Part part, Map<String, String> placeholders) throws MessagingException, IOException {
		// A part with a file name counts as attached even without an attachment disposition.
		boolean attached = part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition());
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			boolean alternative = part.isMimeType("multipart/alternative");
			for (int i = 0; i < multipart.getCount(); i++) {
				// Alternatives are read from the last, the richest, until one gives the body.
				read(multipart.getBodyPart(alternative ? multipart.getCount() - 1 - i : i), placeholders);
				if (alternative && !content.isEmpty()) {
					break;
				}
			}
		} else if (!attached && content.isEmpty() && part.isMimeType("text/html")) {
			content = (String) part.getContent();
		} else if (!attached && content.isEmpty() && part.isMimeType("text/plain")) {
			// The & is escaped first so the &lt; this adds is not escaped again.
			content = "<pre>" + ((String) part.getContent()).replace("&", "&amp;").replace("<", "&lt;") + "</pre>";
		} else {
			String cid = part instanceof MimePart ? ((MimePart) part).getContentID() : null;
			String name = part.getFileName() != null ? part.getFileName()
					: "part" + (attachments.size() + 1) + "." + new ContentType(part.getContentType()).getSubType().replace("+xml", "");
			// Each part gets its own directory, so equal names never clash. Characters other than
			// letters, digits, dot, underscore and dash become _.
			File tmp = Files.createTempDirectory("eml").resolve(name.replaceAll("[^A-Za-z0-9._-]", "_")).toFile();
			try (InputStream in = part.getInputStream()) {
				Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			Attachment a = new Attachment(name, tmp, cid != null && !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()));
			String placeholder = "#attachmentId:" + UUID.randomUUID() + "#";
			attachments.add(a);
			// Every part gets a placeholder, not only those with a Content-ID.
			byPlaceholder.put(placeholder, a);
			if (cid != null) {
				// Angle brackets are stripped, so "<a1>" becomes "a1", the form src="cid:a1" uses.
				placeholders.put(cid.replaceAll("^<|>$", ""), placeholder);
			}
		}
	}

	/** The body, as HTML. */
	public String getContent() {
		return content;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	/** The attachment of a placeholder of the body. */
	public Attachment getAttachmentBy(String placeholder) {
		return byPlaceholder.get(placeholder);
	}

	/** Deletes the temporary files. */
	public void close() throws IOException {
		for (Attachment a : attachments) {
			// The file goes first, then its directory, which can only be deleted once it is empty.
			Files.deleteIfExists(a.getTmp().toPath());
			Files.deleteIfExists(a.getTmp().toPath().getParent());
		}
	}
}
