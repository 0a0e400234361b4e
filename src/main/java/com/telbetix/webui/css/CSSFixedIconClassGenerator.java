package com.telbetix.webui.css;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Crea il CSS, processando la cartella storage delle risorse. */
public class CSSFixedIconClassGenerator {
	private static final Logger LOGGER = LoggerFactory.getLogger(CSSFixedIconClassGenerator.class);
	/** Home di primo livello della cartella FIXED */
	private static final String FIXED_PATH = System.getProperty("user.home") + "/Desktop/FIXED";
	/** Converte i nomi nella segnatura finale */
	private static final String REPLACE = "[*£;._]";
	/** Pattern di definizione */
	private static final String URL_PATTERN = "background-image: url(''../fixed/{0}/{1}/{2}.jsf?ln=icons'');";

	/** Genera i fixed (cartelle di Storage)
	 * @param css lo StringBuilder che conterrà l'output */
	private static void generateFromFixed(final StringBuilder css) {
		// The source folder is fixed under the user's Desktop, so output depends on the account
		// running the generator.
		Path fixedPath = Paths.get(FIXED_PATH);
		File fixedDir = fixedPath.toFile();
		if (!fixedDir.exists() || !fixedDir.isDirectory()) {
			LOGGER.error("File " + FIXED_PATH + " not exists / is not a directory.");
			return;
		}
		generateFromFixedRic(fixedDir, css);
	}

	/** Generatore ricorsivo
	 * @param file il file da processare
	 * @param css il buffer di uscita di caratteri */
	private static void generateFromFixedRic(final File file, final StringBuilder css) {
		// Expected layout is FIXED/group/folder/file: the class name uses the two parent folder
		// names, so files placed directly in FIXED or one level below take their names from the
		// folders above it.
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				generateFromFixedRic(f, css);
			}
		} else {
			String fileName = file.getName();
			// A file name with no dot gives index -1 and substring throws, stopping the whole run.
			int dotIndex = fileName.lastIndexOf('.');
			// "*", "£", ";", "." and "_" all become "-" so the name is a valid CSS class fragment;
			// different names can therefore collapse onto the same class.
			String baseName = fileName.substring(0, dotIndex).replaceAll(REPLACE, "-");
			String folderName = file.getParentFile().getName();
			String groupName = file.getParentFile().getParentFile().getName();
			css.append(".-telbetix-fixed-icon.").append(groupName.replaceAll(REPLACE, "-")).append("-").append(folderName.replaceAll(REPLACE, "-"))
					.append("-").append(baseName);
			css.append(
					"{ height: 16px; width: 16px; float: left; margin-right: 2px; border-radius: 0px !important; background-repeat: no-repeat; background-size:cover; ");
			// The URL keeps the raw group, folder and file names, with extension, while the class
			// uses the replaced ones. The doubled quotes are MessageFormat escaping for a literal
			// single quote.
			css.append(MessageFormat.format(URL_PATTERN, groupName, folderName, fileName)).append("}");
			css.append(System.getProperty("line.separator"));
		}
	}

	/** Main generatore */
	public static void main(final String[] args) {
		StringBuilder css = new StringBuilder();
		generateFromFixed(css);
		Path sourcePath = Paths.get(System.getProperty("java.io.tmpdir"), "fixedIcons.css");
		try {
			Files.write(sourcePath, css.toString().getBytes(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
			LOGGER.info("file creato correttamente.");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
