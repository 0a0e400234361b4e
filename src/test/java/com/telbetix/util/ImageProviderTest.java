/*
 * Tests the order in which ImageProvider searches for an object's image. The provider works on an
 * empty temporary folder, and its ImageService records each request in asked, answering with
 * either a fixed path or null. The tests cover the folder, the service, the parent-class file and
 * the default image, in that order, along with URL objects and paths made of "..".
 */
package com.telbetix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.service.ImageService;

import it.zenviro.resources.ExtendedResource;
import it.zenviro.resources.ExtendedResourceType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The order in which ImageProvider looks for an object's image, and its fallbacks. */
class ImageProviderTest {

	@TempDir
	Path root;

	/**
	 * Each service call is recorded as its parameters joined by ";", so a test can check whether
	 * and how the service was asked.
	 */
	final List<String> asked = new ArrayList<>();

	/**
	 * With a null serviceAnswer, the service has no image, and the search moves on to the next
	 * place.
	 */
	ImageProvider provider(String serviceAnswer) {
		ImageProvider provider = new ImageProvider();
		provider.setTelbetixImageRootDir(root.toString());
		provider.setImageService(new ImageService() {
			private static final long serialVersionUID = 1L;

			@Override
			public ExtendedResource getResource(String... params) {
				asked.add(String.join(";", params));
				return serviceAnswer == null ? null : new ExtendedResource(ExtendedResourceType.GATEWAY, serviceAnswer);
			}
		});
		return provider;
	}

	/**
	 * Creates the parent folders and a one-byte file at the given path under root.
	 */
	void image(String path) throws Exception {
		Files.createDirectories(root.resolve(path).getParent());
		Files.write(root.resolve(path), new byte[] { 1 });
	}

	@Test
	void theImagesFolderComesFirstThenTheServiceThenTheParentClass() throws Exception {
		image("AR/ART/A1.png");
		image("OG/AR/ART.jpg");
		ImageProvider provider = provider(null);
		// The lowercase code a1 finds AR/ART/A1.png, laid out as type/parameter/code.
		assertTrue(provider.getResource("AR", "ART", "a1").getResource().toString().endsWith("AR/ART/A1.png"));
		assertTrue(asked.isEmpty(), "a file of the folder is not asked to the service");
		// A2 has no file of its own, so the service is asked with AR;ART;A2. Its null answer leads
		// to the parent class file OG/AR/ART.jpg.
		ExtendedResource parent = provider.getResource("AR", "ART", "A2");
		assertTrue(parent.getResource().toString().endsWith("OG/AR/ART.jpg"));
		assertEquals("image/jpeg", parent.getContentType());
		assertEquals("[AR;ART;A2]", asked.toString(), "the service is asked before the parent class");
	}

	@Test
	void theServiceAnswersBeforeTheParentAndTheDefaultClosesTheSearch() throws Exception {
		// When the service answers, its path is returned as it is.
		assertEquals("\\\\srv\\img\\a.png", provider("\\\\srv\\img\\a.png").getResource("AR", "ART", "A2").getResource());
		ExtendedResource none = provider(null).getResource("AR", "ART", "A3");
		// With no file and no service answer, the search ends at the default SVG.
		assertTrue(none.getResource().toString().endsWith("LOOCUP_IMG/OG/OG/DEFAULT.svg"));
		assertEquals("image/svg+xml", none.getContentType());
	}

	@Test
	void aUrlObjectIsItsOwnImageAndNoPathLeavesTheFolder() throws Exception {
		image("secret.png");
		ImageProvider provider = provider(null);
		// For a J1 URL object, the code itself is returned as the image.
		assertEquals("http://img.example/A.png", provider.getResource("J1", "URL", "http://img.example/A.png").getResource().toString());
		// Type and parameter ".." do not reach secret.png at the root, and the default image is
		// returned instead.
		assertTrue(provider.getResource("..", "..", "secret").getResource().toString().endsWith("DEFAULT.svg"));
	}
}
