package it.zenviro.loocup.connector.reader;

import it.zenviro.transformer.XmlElements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A message of the server or of the application: its text, level (1-99), gravity and display
 * mode.
 */
public class TelbeTixMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Gravity {
		ERROR("error"), WARNING("warning"), INFO("info");

		private final String cssClass;

		Gravity(String cssClass) {
			this.cssClass = cssClass;
		}

		public String getCssClass() {
			return cssClass;
		}
	}

	/**
	 * PN fixed growl, TN transient growl, PM dialog, TS and PS messages of the component, PT
	 * component messages (a growl on mobile), HH only recorded.
	 */
	public enum Mode {
		PN, TN, PM, TS, PS, PT, HH
	}

	/**
	 * These defaults are empty, so the type checks below never see a null tipo; setTipo keeps it
	 * that way.
	 */
	private String message = "";

	private String fullMessage = "";

	private int livello;

	private String tipo = "";

	private Gravity gravity;

	private Mode mode;

	private String uipopup;

	private boolean read = true;

	private Date timestamp;

	public TelbeTixMessage() {
	}

	/** tipo: E, I or W, or a gravity name. */
	public TelbeTixMessage(int livello, String tipo, String message, String fullMessage) {
		this.livello = livello;
		// Goes through setTipo, so a null tipo becomes empty.
		setTipo(tipo);
		this.message = message;
		this.fullMessage = fullMessage;
	}

	/** The Message elements under the Messages children of an answer's root. */
	public static List<TelbeTixMessage> listFromXml(Element root) {
		List<TelbeTixMessage> list = new ArrayList<>();
		for (Element messages : XmlElements.children(root, "Messages")) {
			for (Element e : XmlElements.children(messages, "Message")) {
				TelbeTixMessage msg = new TelbeTixMessage();
				msg.setMessage(e.getTextContent().trim());
				// An XML message has a single text, so the full message is the same text.
				msg.setFullMessage(msg.getMessage());
				if (!e.getAttribute("Livello").isEmpty()) {
					// The level is trimmed before parsing, but a non-number throws
					// NumberFormatException and stops the whole list.
					msg.setLivello(Integer.parseInt(e.getAttribute("Livello").trim()));
				}
				if (!e.getAttribute("Gravity").isEmpty()) {
					// Gravity and Mode must match a constant's name exactly, e.g. ERROR rather
					// than error. Anything else throws IllegalArgumentException.
					msg.setGravity(Gravity.valueOf(e.getAttribute("Gravity")));
				}
				if (!e.getAttribute("Mode").isEmpty()) {
					msg.setMode(Mode.valueOf(e.getAttribute("Mode")));
				}
				list.add(msg);
			}
		}
		return list;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFullMessage() {
		return fullMessage;
	}

	public void setFullMessage(String fullMessage) {
		this.fullMessage = fullMessage;
	}

	public int getLivello() {
		return livello;
	}

	public void setLivello(int livello) {
		this.livello = livello;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo == null ? "" : tipo;
	}

	public Gravity getGravity() {
		return gravity;
	}

	public void setGravity(Gravity gravity) {
		this.gravity = gravity;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** The FUN of the popup that goes with the message; null when none. */
	public String getUipopup() {
		return uipopup;
	}

	public void setUipopup(String uipopup) {
		this.uipopup = uipopup;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isDebug() {
		// Case-sensitive: a tipo of "d" is not debug.
		return tipo.startsWith("D");
	}

	public boolean isError() {
		// An explicit gravity or a tipo starting with E decides first. The level counts only when
		// both are missing: 70 is an error, 50 a warning, 20 info.
		return gravity == Gravity.ERROR || tipo.startsWith("E") || (gravity == null && tipo.isEmpty() && livello > 66);
	}

	public boolean isWarn() {
		return gravity == Gravity.WARNING || tipo.startsWith("W") || (gravity == null && tipo.isEmpty() && livello > 33 && livello <= 66);
	}

	public boolean isInfo() {
		// A message can match several checks, e.g. gravity WARNING with tipo E is both error and
		// warning. Info is whatever matches none of the three.
		return !isDebug() && !isError() && !isWarn();
	}

	@Override
	public String toString() {
		return message;
	}
}
