/*
 * Copies every file under C:\Loocup\LOOCUP_ICO into Desktop/LOOCUP_ICO, reshaping the paths so
 * that each file sits at least two folders deep, with missing levels filled by OG folders. A file
 * named default.* is renamed after its folder and moves up one level. The recursion shares one
 * list of folder names as a stack, pushed on entry to a folder and popped on exit. Thumbs.db files
 * are skipped, and copies overwrite existing targets.
 */
package com.telbetix.webui.icons;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoocupIcoConverter {

	private static final Logger LOGGER = LoggerFactory.getLogger(LoocupIcoConverter.class);

	private static final Path LoocupIcoFolder = Paths.get("C:\\Loocup\\LOOCUP_ICO");

	private static final String destFolder = System.getProperty("user.home").replaceAll("\\\\", "/")
			+ "/Desktop/LOOCUP_ICO/";

	public static void main(String[] args) {
		File dir = LoocupIcoFolder.toFile();

		if (dir.exists() && dir.isDirectory()) {

			for (File f : dir.listFiles()) {
				// Each top-level entry starts with an empty stack, so files directly in the root
				// have no folder names.
				readFile(f, new LinkedList<>());
			}

		} else {
			LOGGER.error(String.format("%s non esiste oppure non e' una cartella.", LoocupIcoFolder));
		}
	}

	private static void readFile(File file, List<String> folderNames) {
		if (file.isDirectory()) {
			folderNames.add(file.getName());
			for (File f : file.listFiles()) {
				readFile(f, folderNames);
			}
			// The pop after the children keeps sibling folders from inheriting this folder's name.
			folderNames.remove(folderNames.size() - 1);
		} else {

			if (file.getName().equalsIgnoreCase("Thumbs.db"))
				return;

			String destPath = destFolder;

			if (file.getName().toLowerCase().startsWith("default.")) {
				// A default.* file in the root has no folder to be named after, so it is skipped.
				if (folderNames.isEmpty()) {
					return;
				}
				// Example: default.png under [A, B] goes to OG/A/B.png, and under [A] it goes to
				// OG/OG/A.png.
				destPath += "OG/";
				for (int i = folderNames.size(); i < 2; i++) {
					destPath += "OG/";
				}
				for (int i = 0; i < folderNames.size() - 1; i++) {
					destPath += folderNames.get(i) + "/";
				}
			} else {
				// Example: x.png under [] goes to OG/OG/x.png, under [A] to OG/A/x.png, and under
				// [A, B, C] to A/B/C/x.png.
				for (int i = folderNames.size(); i < 2; i++) {
					destPath += "OG/";
				}
				for (String s : folderNames) {
					destPath += s + "/";
				}
			}

			Path dirPath = Paths.get(destPath);
			File destDir = dirPath.toFile();
			if (!destDir.exists()) {
				if (!destDir.mkdirs()) {
					LOGGER.error("Impossibile creare la cartella " + dirPath.toString());
					return;
				}
			}

			if (file.getName().toLowerCase().startsWith("default.")) {
				if (folderNames.isEmpty()) {
					LOGGER.info(file.getAbsolutePath());
					return;
				}
				dirPath = dirPath.resolve(folderNames.get(folderNames.size() - 1) + ".png");
			} else {
				// A file whose folders are all named OG and whose name is longer than five
				// characters is logged and not copied, so under [OG] ab.png is dropped and a.png
				// is kept.
				if (!folderNames.isEmpty() && file.getName().length() > 5) {
					boolean isOG = true;
					for (String s : folderNames)
						isOG = isOG && s.equalsIgnoreCase("OG");

					if (isOG) {
						LOGGER.error("Non salvata icona " + file.getName());
						return;
					}
				}
				dirPath = dirPath.resolve(file.getName());
			}

			// A failed copy is printed and the walk goes on with the next file.
			try {
				Files.copy(file.toPath(), dirPath, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
