package com.telbetix.webup.config;

import com.telbetix.annotation.RootConfigPath;
import com.telbetix.webup.config.theme.Theme;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.enterprise.context.RequestScoped;
import javax.faces.model.SelectItem;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The choices of the configuration: the themes, the built-in ones and the custom
 * &lt;name&gt;Theme.css files of resources/css in the root config folder.
 */
@Named
@RequestScoped
public class WebUPConfigController {

	private static final Logger LOGGER = LoggerFactory.getLogger(WebUPConfigController.class);

	@Inject
	@RootConfigPath
	private String rootConfigPath;

	private List<SelectItem> themes;

	/** Each theme's css file as value, its name as label. */
	public List<SelectItem> getThemes() {
		if (themes == null) {
			Stream<String> custom = Stream.empty();
			Path css = Paths.get(rootConfigPath, "resources", "css");
			if (Files.isDirectory(css)) {
				try (Stream<Path> files = Files.list(css)) {
					custom = files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith("Theme.css")).sorted()
							.collect(Collectors.toList()).stream();
				} catch (IOException e) {
					LOGGER.error("Error listing the custom themes", e);
				}
			}
			themes = Stream.concat(Arrays.stream(Theme.values()).map(Theme::getFileName), custom).distinct()
					.map(f -> new SelectItem(f, f.replace("Theme.css", ""))).collect(Collectors.toList());
		}
		return themes;
	}
}
