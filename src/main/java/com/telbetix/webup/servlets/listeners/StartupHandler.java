/*
 * Sets up per-application file locations when the application scope starts, then creates the beans
 * that carry the Startup stereotype. The config and var roots are built under the server user's
 * home from the context path and offered for injection as qualified strings. Default configuration
 * files are copied from the classpath into the config root only where missing, so edited copies
 * survive restarts. A copy failure is rethrown as a RuntimeException from the observer.
 */
package com.telbetix.webup.servlets.listeners;

import com.telbetix.annotation.RootConfigPath;
import com.telbetix.annotation.RootVarPath;
import com.telbetix.webup.config.WebUPConfig;

import java.io.File;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.Initialized;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.util.TypeLiteral;
import javax.inject.Inject;
import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class StartupHandler {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(StartupHandler.class);
	
	/**
	 * Read once when the class loads. Both roots are built under this directory.
	 */
	private static final String APPLICATION_SERVER_USER_HOME = System.getProperty("user.home");

	private static final String DEFAULT_CONFIGURATION_FOLDER = "default_configuration";
	
	/*
	 * Configuration path
	 */
	private String rootConfigPath;

	/**
	 * Returns null until init has run.
	 */
	@Produces
	@RootConfigPath
	String getRootConfigPath() {
		return rootConfigPath;
	}

	void setRootConfigPath(String rootConfigPath) {
		this.rootConfigPath = rootConfigPath;
	}
	
	/*
	 * Variable data path
	 */
	private String rootVarPath;

	@Produces
	@RootVarPath
	public String getRootVarPath() {
		return rootVarPath;
	}

	public void setRootVarPath(String rootVarPath) {
		this.rootVarPath = rootVarPath;
	}

	/*
	 * Bean manager
	 */
	@Inject
	private BeanManager beanManager;

	public void init(@Observes @Initialized(ApplicationScoped.class) ServletContext servletContext) {
		
		LOGGER.info("Startup handler init");

		// Set configuration root path		
		final String ctx = servletContext.getContextPath();	
		
		// For home /home/app and context /shop this gives /home/app/etc/webup/shop. For the root
		// context the empty path part is dropped, giving /home/app/etc/webup.
		rootConfigPath = Paths.get(APPLICATION_SERVER_USER_HOME, "etc", "webup", ctx).toString();
		LOGGER.info("Set root config path to " + rootConfigPath);
		
		rootVarPath = Paths.get(APPLICATION_SERVER_USER_HOME, "var", "webup", ctx).toString();
		LOGGER.info("Set root var path to " + rootVarPath);
		
		// Copy default configuration files
		Path baseConfigPath = Paths.get(getRootConfigPath());
		try {	
			// Each copy is skipped when its target already exists. Files are copied in the order
			// listed, and the first failure stops the rest.
			copyConfigurationFileFromResource("configuration.properties", baseConfigPath);
			
			copyConfigurationFileFromResource("login/free_default.properties", baseConfigPath);
			
			copyConfigurationFileFromResource("resources/background/boat.jpg", baseConfigPath);
			copyConfigurationFileFromResource("resources/background/continuum.jpg", baseConfigPath);
			copyConfigurationFileFromResource("resources/background/light.jpg", baseConfigPath);
			copyConfigurationFileFromResource("resources/background/login.jpg", baseConfigPath);
			copyConfigurationFileFromResource("resources/background/nature.jpg", baseConfigPath);
			copyConfigurationFileFromResource("resources/background/nightly.jpg", baseConfigPath);
			copyConfigurationFileFromResource("resources/background/nowMaterial.png", baseConfigPath);
			copyConfigurationFileFromResource("resources/background/plants.jpg", baseConfigPath);
			
			copyConfigurationFileFromResource("resources/css/webup.css", baseConfigPath);
			
			copyConfigurationFileFromResource("resources/footer/footer.html", baseConfigPath);
			
			copyConfigurationFileFromResource("resources/header/header.html", baseConfigPath);
			copyConfigurationFileFromResource("resources/header/mobileHeader.html", baseConfigPath);
			copyConfigurationFileFromResource("resources/header/insertInHead.txt", baseConfigPath);
			
			copyConfigurationFileFromResource("resources/languages/language_en.properties", baseConfigPath);
			copyConfigurationFileFromResource("resources/languages/language_it.properties", baseConfigPath);
			copyConfigurationFileFromResource("resources/languages/language_zh.properties", baseConfigPath);
			copyConfigurationFileFromResource("resources/languages/language.properties", baseConfigPath);
			
			copyConfigurationFileFromResource("resources/logo/jau.png", baseConfigPath);
			copyConfigurationFileFromResource("resources/logo/logo_bianco.png", baseConfigPath);
			copyConfigurationFileFromResource("resources/logo/logo.png", baseConfigPath);
			copyConfigurationFileFromResource("resources/logo/roles.png", baseConfigPath);
			copyConfigurationFileFromResource("resources/logo/telbetixProvider.png", baseConfigPath);
			
			copyConfigurationFileFromResource("resources/paypal/paypal.properties", baseConfigPath);
		
		} catch (Exception e) {
			// Wrapping lets the checked exception escape the observer, so init fails instead of
			// continuing with missing defaults.
			throw new RuntimeException(e);
		}
		
		// The anonymous subclass captures Object as the type. With no qualifiers passed, getBeans
		// returns every bean assignable to Object that carries the default qualifier.
		Type t = new TypeLiteral<Object>() {
			private static final long serialVersionUID = 1L;
		}.getType();
		
		beanManager.getBeans(t, new Annotation[] {}).forEach(b -> {

			// Only beans whose stereotypes include Startup are touched. Calling toString on the
			// returned reference invokes the bean, so its instance is created now instead of on
			// first use.
			if (b.getStereotypes().contains(Startup.class)) {
				LOGGER.info("Starting bean {}", beanManager.getReference(b, t, beanManager.createCreationalContext(b)).toString());
			}
		});
	}

	/**
	 * Copy configuration file from resources if file does not exists
	 * 
	 * @throws Exception
	 */
	private void copyConfigurationFileFromResource(final String resourceFilePath, final Path baseConfigPath) throws Exception {
		final Path targetPath = baseConfigPath.resolve(resourceFilePath);
		if (!Files.exists(targetPath)) {
			// A forward slash is used in the resource name, as class loaders expect on every
			// platform.
			try (final InputStream inputStream = WebUPConfig.class.getClassLoader().getResourceAsStream(DEFAULT_CONFIGURATION_FOLDER + "/" + resourceFilePath)) {
				// Parent folders are created first because Files.copy does not create them.
				// createDirectories does nothing for folders that already exist.
				Files.createDirectories(targetPath.getParent());
				// If the resource is absent from the classpath, the stream is null and this call
				// throws, which stops startup through the catch in init.
				Files.copy(inputStream, targetPath);
			}
		}
	}

}
