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
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The choices of the configuration: the themes, the built-in ones and the custom
 * &lt;name&gt;Theme.css files of resources/css in the root config folder; the custom header of the
 * main page (web and mobile) and the insert in its head, read and written through ConfigHelper.
 */
@Named
@RequestScoped
public class WebUPConfigController {

	private static final Logger LOGGER = LoggerFactory.getLogger(WebUPConfigController.class);

	@Inject
	@RootConfigPath
	private String rootConfigPath;

	@Inject
	private ConfigHelper configHelper;

	private List<SelectItem> themes;

	private String customHeader;

	private String customMobileHeader;

	private String insertInHead;

	/** Each theme's css file as value, its name as label. */
	public List<SelectItem> getThemes() {
		// Built at most once per request, because the bean is request scoped.
		if (themes == null) {
			Stream<String> custom = Stream.empty();
			Path css = Paths.get(rootConfigPath, "resources", "css");
			if (Files.isDirectory(css)) {
				try (Stream<Path> files = Files.list(css)) {
					// The names are collected inside the try because the listing is closed when
					// the try ends; a lazy stream would be read only after that.
					custom = files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith("Theme.css")).sorted()
							.collect(Collectors.toList()).stream();
				} catch (IOException e) {
					// After this error only the built-in themes are offered.
					LOGGER.error("Error listing the custom themes", e);
				}
			}
			// Built-in themes come first, then the custom ones sorted by name. distinct drops a
			// custom file that has a built-in theme's file name. The label drops "Theme.css", so
			// "darkTheme.css" shows as "dark".
			themes = Stream.concat(Arrays.stream(Theme.values()).map(Theme::getFileName), custom).distinct()
					.map(f -> new SelectItem(f, f.replace("Theme.css", ""))).collect(Collectors.toList());
		}
		return themes;
	}

	public String getCustomHeader() {
		// null means not read yet; a value the form has set, even "", is kept and not read again.
		if (customHeader == null) {
			customHeader = configHelper.readCustomHeader();
		}
		return customHeader;
	}

	public void setCustomHeader(String customHeader) {
		this.customHeader = customHeader;
	}

	public String getCustomMobileHeader() {
		if (customMobileHeader == null) {
			customMobileHeader = configHelper.readCustomHeaderMobile();
		}
		return customMobileHeader;
	}

	public void setCustomMobileHeader(String customMobileHeader) {
		this.customMobileHeader = customMobileHeader;
	}

	public String getInsertInHead() {
		if (insertInHead == null) {
			insertInHead = configHelper.readInsertInHead();
		}
		return insertInHead;
	}

	public void setInsertInHead(String insertInHead) {
		this.insertInHead = insertInHead;
	}

	/** Writes the two headers and the insert in the head; a message for the "configMsg" component. */
	public void saveHeader() {
		FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_INFO, "Success", "Header saved.");
		try {
			// Through the getters, so a field the form left unset is written back as it was read,
			// not as null. If writeHeader throws, the insert in the head is not written.
			configHelper.writeHeader(getCustomHeader(), getCustomMobileHeader());
			configHelper.writeInsertInHead(getInsertInHead());
		} catch (IOException e) {
			LOGGER.error("Error writing the header", e);
			msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error", e.getMessage());
		}
		FacesContext.getCurrentInstance().addMessage("configMsg", msg);
	}
}
