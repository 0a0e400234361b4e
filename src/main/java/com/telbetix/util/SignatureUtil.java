package com.telbetix.util;

import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.transformer.smeupobj.input.InputField;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

import javax.imageio.ImageIO;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Turns the lines drawn in a signature field into a PNG image stored on the provider server; the
 * field's value is then the image's path.
 */
public class SignatureUtil implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(SignatureUtil.class);

	private static final int MARGIN = 10;

	/** The largest side of the image; lines beyond it are cut. */
	private static final int MAX_SIDE = 4096;

	@Inject
	private InpExuUtil inpExuUtil;

	/**
	 * Stores the signature, given as the JSON of the signature widget ({"lines":[[[x,y],...],...]}).
	 *
	 * @param fileName the image's name; null: signature_(time).png
	 * @param folder the provider's folder; null: the field's upload folder
	 */
	public void handleSignatureUpload(String json, InputField field, String fileName, InputPanel panel, String folder)
			throws NoSuchAlgorithmException {
		String name = fileName == null ? "signature_" + System.currentTimeMillis() + ".png" : fileName;
		String dir = folder == null ? InpExuUtil.getUploadFolder(panel, field) : folder;
		try {
			if (inpExuUtil.copyFileOnProvider(name, dir, new ByteArrayInputStream(toPng(json)))) {
				field.setValue(dir + name);
			}
		} catch (IOException e) {
			LOGGER.error("Signature not stored: {}", e.getMessage());
		}
	}

	/** The PNG of the lines, black on white, as large as they are (up to MAX_SIDE) and a margin. */
	static byte[] toPng(String json) throws IOException {
		JsonArray lines = new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("lines");
		int width = 1;
		int height = 1;
		for (JsonElement line : lines) {
			for (JsonElement point : line.getAsJsonArray()) {
				width = Math.min(MAX_SIDE, Math.max(width, (int) point.getAsJsonArray().get(0).getAsDouble()));
				height = Math.min(MAX_SIDE, Math.max(height, (int) point.getAsJsonArray().get(1).getAsDouble()));
			}
		}
		BufferedImage image = new BufferedImage(width + MARGIN, height + MARGIN, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(2));
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (JsonElement line : lines) {
			JsonArray points = line.getAsJsonArray();
			for (int i = 1; i < points.size(); i++) {
				JsonArray a = points.get(i - 1).getAsJsonArray();
				JsonArray b = points.get(i).getAsJsonArray();
				g.drawLine((int) a.get(0).getAsDouble(), (int) a.get(1).getAsDouble(), (int) b.get(0).getAsDouble(), (int) b.get(1).getAsDouble());
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
