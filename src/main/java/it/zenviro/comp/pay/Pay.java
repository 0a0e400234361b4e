package it.zenviro.comp.pay;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Optional;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A payment: the first node of its answer holds the payment site's URL (its code) and the
 * button's text; the attribute Custom (with variables) goes to the site and back. The return from
 * the site is checked with a MAC made with a key of this component only.
 */
public class Pay extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private static final String MAC_ALGORITHM = "HmacSHA256";

	/**
	 * 32 random bytes, drawn once per instance, so a MAC made here checks only against the same
	 * Pay object.
	 */
	private final byte[] macKey = new byte[32];

	private boolean probablyPaid;

	public Pay(String key) {
		super(key);
		new SecureRandom().nextBytes(macKey);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixTreeNode.class;
	}

	private TelbetixTreeNode node() {
		TelbetixTreeNode root = (TelbetixTreeNode) getTelbetixDataStructure();
		// Missing data or a root without children gives an empty node, so getURL and getText do
		// not throw.
		return root == null || root.getChildren().isEmpty() ? new TelbetixTreeNode() : root.getChildren().get(0);
	}

	/** The payment site's URL. */
	public String getURL() {
		return node().getCodice();
	}

	/** The button's text. */
	public String getText() {
		return node().getTesto();
	}

	public Optional<String> getCustom() {
		String custom = getResolvedAttributeValue("Custom");
		// A missing or blank Custom gives empty; any other value is returned trimmed.
		return custom == null || custom.trim().isEmpty() ? Optional.empty() : Optional.of(custom.trim());
	}

	/** The MAC of the text, in hexadecimal. */
	public String mac(String text) throws NoSuchAlgorithmException {
		// A new Mac on each call, since a Mac instance keeps state and is not thread-safe.
		Mac mac = Mac.getInstance(MAC_ALGORITHM);
		try {
			mac.init(new SecretKeySpec(macKey, MAC_ALGORITHM));
		} catch (InvalidKeyException e) {
			// HMAC takes any non-empty key, so this is not expected with the 32-byte key.
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
			// Two lowercase hex digits per byte: the 32-byte SHA-256 MAC gives 64 characters, and
			// byte -1 gives "ff".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** Whether the site sent the user back as paid (the notification confirms it). */
	public boolean isProbablyPaid() {
		return probablyPaid;
	}

	public void setProbablyPaid(boolean probablyPaid) {
		this.probablyPaid = probablyPaid;
	}
}
