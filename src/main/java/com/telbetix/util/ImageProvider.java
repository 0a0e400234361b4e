/*
 * Resolves image resources from a path of up to three upper-cased parts, padded with OG in front.
 * getSpecificResource tries, in order, a file under the configured image root, a classpath image
 * under /LOOCUP_IMG, a direct URL for J1/URL parts, then the image service; when all fail it
 * retries with the parts shifted right behind an OG until OG/OG/OG. The root directory is set once
 * at startup from JNDI or, failing that, from the configuration properties file.
 */
package com.telbetix.util;

import com.telbetix.annotation.RootConfigPath;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.service.ImageService;
import com.telbetix.webup.config.WebupConfigOption;

import it.zenviro.resources.ExtendedResource;
import it.zenviro.resources.ExtendedResourceType;
import it.zenviro.resources.ObjectResourceProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class ImageProvider extends ObjectResourceProvider {

	private final static Logger LOGGER = LoggerFactory.getLogger(ImageProvider.class);

	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;

	private static final String ROOT = "/LOOCUP_IMG";
	private static final String DEFAULT = "default";
	private static final String DOT = ".";
	private static final String IMAGE_ROOT_JNDI_NAME = "java:comp/env/imageRoot";
	private static final String PATH_SEPARATOR = "/";
	private static final String OG = "OG";
	private static final String CONFIG_FILENAME = "configuration.properties";

	// 1. SVG 2. Default
	private static final String[] DEFAULT_EXT = { "svg", "png" };
	/**
	 * Extensions tried in this order for files under the image root; the first existing file wins.
	 */
	private static final String[] DEFAULT_EXT_EXTENDED = { "SVG", "svg", "PNG", "png", "jpg", "JPG" };

	@Inject
	@RootConfigPath
	private String rootConfigPath;

	@Inject
	private ImageService imageService;

	private String telbetixImageRootDir;

	private static boolean isEmpty(String s) {
		return null == s || s.trim().isEmpty();
	}

	/**
	 * e.g. [OG, A, B] gives /OG/A/B.
	 */
	private static String toPath(List<String> pars) {
		return PATH_SEPARATOR + pars.stream().collect(Collectors.joining(PATH_SEPARATOR));
	}

	/**
	 * Blank parts are dropped and the rest upper-cased, then OG is put in front until there are
	 * three, e.g. (a, "", b) gives [OG, A, B]; more than three parts are kept as they are.
	 */
	private static List<String> fixParams(String... params) {
		List<String> pars = Arrays.stream(params).filter(m -> !isEmpty(m)).map(String::toUpperCase).collect(Collectors.toList());
		while (pars.size() < 3) {
			pars.add(0, OG);
		}
		return pars;
	}

	private static boolean isNotOgOgOg(List<String> pars) {
		// True unless all three parts are "OG", so the fallback recursion stops at OG/OG/OG.
		return !(OG.equals(pars.get(0)) && OG.equals(pars.get(1)) && OG.equals(pars.get(2)));
	}

	/**
	 * Both paths are normalised first, so a target whose resolved path leaves the root is
	 * rejected; an invalid path also counts as outside.
	 */
	private static boolean isInsideRoot(String root, File file) {
		try {
			Path base = Paths.get(root).toAbsolutePath().normalize();
			Path target = file.toPath().toAbsolutePath().normalize();
			return target.startsWith(base);
		} catch (InvalidPathException e) {
			LOGGER.debug(e.getMessage());
			return false;
		}
	}

	/**
	 * The JNDI entry takes priority; the properties file is read only when the lookup fails, and
	 * an empty root then turns off the file-system search.
	 */
	@PostConstruct
	public void init() {
		try {
			InitialContext initialContext = new InitialContext();
			telbetixImageRootDir = (String) initialContext.lookup(IMAGE_ROOT_JNDI_NAME);
		} catch (NamingException e) {
			LOGGER.debug(e.getMessage());
			if (!loadedProperties()) {
				telbetixImageRootDir = "";
			}
		}
	}

	@Override
	protected ExtendedResource getSpecificResource(String... params) {
		List<String> fixedParams = fixParams(params);
		final String toPath = toPath(fixedParams);
		URL res = null;

		String root = getTelbetixImageRootDir();

		if (!StringUtils.isEmpty(root)) {
			File file = null;
			for (final String element : DEFAULT_EXT_EXTENDED) {
				file = new File(root + toPath + DOT + element);
				LOGGER.debug("Cerco " + root + toPath + DOT + element);
				LOGGER.debug(file.getAbsolutePath());
				// Files outside the root are never returned, even when they exist.
				if (isInsideRoot(root, file) && file.exists()) {
					try {
						// The content type follows the extension that matched.
						return new ExtendedResource(ExtendedResourceType.URL, file.toURI().toURL(), calculateContentType(element));
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}

		// Only svg and then png are looked for on the classpath.
		for (final String element : DEFAULT_EXT) {
			res = this.getClass().getResource(ROOT + toPath + DOT + element);
			if (res != null) {
				return new ExtendedResource(ExtendedResourceType.URL, res, calculateContentType(element));
			}
		}

		if (fixedParams.size() > 2) {
			// Parts J1 and URL treat the third original parameter as an absolute URL; a malformed
			// one ends the search with null instead of falling back.
			if (fixedParams.get(0).equalsIgnoreCase("J1") && fixedParams.get(1).equalsIgnoreCase("URL")) {
				try {
					URL newurl = new URL(params[2]);
					return new ExtendedResource(ExtendedResourceType.URL, newurl);
				} catch (MalformedURLException ex) {
					LOGGER.error(ex.getMessage());
					return null;
				}
			}
		}

		try {
			ExtendedResource ris = getImageService().getResource(params);
			if (ris != null) {
				return ris;
			}
			if (!isNotOgOgOg(fixedParams)) {
				return null;
			}
			// Each retry drops the last part and prepends OG, e.g. A/B/C, then OG/A/B, then
			// OG/OG/A, then OG/OG/OG, which is the last attempt.
			return getSpecificResource(OG, fixedParams.get(0), fixedParams.get(1));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean loadedProperties() {
		// Reads the images-path option from the configuration file in the root config directory
		// and makes it relative to that directory, e.g. config /cfg with value /img or img gives
		// /cfg/img; returns whether that directory exists, and false when the file cannot be read.
		File f = new File(getRootConfigPath() + File.separator + CONFIG_FILENAME);

		try (FileInputStream input = new FileInputStream(f)) {
			Properties prop = new Properties();
			prop.load(input);
			telbetixImageRootDir = prop.getProperty(WebupConfigOption.IMAGES_PATH.getPropertyName(), "").trim();
			if (!telbetixImageRootDir.isEmpty()) {
				if (telbetixImageRootDir.startsWith("/")) {
					telbetixImageRootDir = getRootConfigPath() + File.separator + telbetixImageRootDir.substring(1);
				} else {
					telbetixImageRootDir = getRootConfigPath() + File.separator + telbetixImageRootDir;
				}
			}
			// ci basta controllare che il path dato sia un path esistente
			return new File(telbetixImageRootDir).exists();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setTelbetixImageRootDir(String telbetixImageRootDir) {
		this.telbetixImageRootDir = telbetixImageRootDir;
	}

	private String getRootConfigPath() {
		return rootConfigPath;
	}

	@Override
	protected String getDefault() {
		return DEFAULT;
	}

	public String getTelbetixImageRootDir() {
		return telbetixImageRootDir;
	}

	public void setImageService(ImageService imageService) {
		this.imageService = imageService;
	}

	public ImageService getImageService() {
		return imageService;
	}

	public TelbetixServiceGateway getTelbetixServiceGateway() {
		return telbetixServiceGateway;
	}
	
	
	

}
