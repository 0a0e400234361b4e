package com.telbetix.webup.config;

import com.telbetix.annotation.ExternalResources;
import com.telbetix.annotation.RdsPrintingServiceEndpoint;
import com.telbetix.annotation.RootConfigPath;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

/**
 * The files served by the resource library "er" and the settings of outside services: each file
 * under the configuration's resources folder by its file name ("logo.png", "webup.css"), and the
 * payment site's settings (resources/paypal/paypal.properties) also as "paypalConf"; the printing
 * service's URL (setting rdsPrintingServiceEndpoint).
 */
@ApplicationScoped
public class ExternalResourcesProducer {

	@Inject
	@RootConfigPath
	private String rootConfigPath;

	@Inject
	private WebUPConfig webUPConfig;

	@Produces
	@ExternalResources
	public Map<String, String> getExternalResources() throws IOException {
		Map<String, String> map = new HashMap<>();
		Path resources = Paths.get(rootConfigPath, "resources");
		if (Files.isDirectory(resources)) {
			// Files.walk also enters subfolders, but the key is only the file name, so of two
			// files with the same name the one walked last wins.
			try (Stream<Path> files = Files.walk(resources)) {
				files.filter(Files::isRegularFile).forEach(p -> map.put(p.getFileName().toString(), p.toString()));
			}
		}
		// Put even when the folder or the file is absent, so a reader of this path has to check
		// that it exists.
		map.put("paypalConf", resources.resolve(Paths.get("paypal", "paypal.properties")).toString());
		return map;
	}

	@Produces
	@RdsPrintingServiceEndpoint
	public String getRdsPrintingServiceEndpoint() {
		// Empty, never null, when the setting is absent.
		return webUPConfig.properties().getProperty("rdsPrintingServiceEndpoint", "").trim();
	}
}
