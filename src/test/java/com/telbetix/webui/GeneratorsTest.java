/*
 * Runs each generator's main method in a child JVM whose user home and temp folder both point
 * under target/generators. Before each run it writes the input files the generator reads there,
 * then checks the files or log the generator produces. run puts a cp folder ahead of the test
 * classpath, configures FINE console logging, and fails unless the child exits with 0. Files stay
 * in place between runs and between tests, so later steps see what earlier ones wrote.
 */
package com.telbetix.webui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J48, J49: the generators' main methods, run as the README says on input folders made here. */
class GeneratorsTest {

	/**
	 * Absolute because it is passed to the child as system properties while the child's working
	 * directory is this same folder; a relative path would then resolve differently.
	 */
	static final Path HOME = Paths.get("target", "generators").toAbsolutePath();

	/** Runs the class's main in a new JVM with HOME as user home and HOME/tmp as temp folder; its output. */
	static String run(String main, String... args) throws Exception {
		// The temp folder must exist before the child writes its output files into it.
		Files.createDirectories(HOME.resolve("tmp"));
		Path logging = write("logging.properties", "handlers=java.util.logging.ConsoleHandler\n.level=FINE\n"
				+ "java.util.logging.ConsoleHandler.level=FINE\n");
		// HOME/cp comes first on the classpath, so a resource written there, such as icone.csv, is
		// found before any copy with the same name on the test classpath.
		List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				HOME.resolve("cp") + File.pathSeparator + System.getProperty("java.class.path"), "-Duser.home=" + HOME,
				"-Djava.io.tmpdir=" + HOME.resolve("tmp"), "-Djava.util.logging.config.file=" + logging, main));
		cmd.addAll(Arrays.asList(args));
		// Merging stderr into stdout captures the ConsoleHandler's log lines, which go to
		// System.err, in the returned text.
		Process p = new ProcessBuilder(cmd).directory(HOME.toFile()).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a full pipe buffer cannot stall the
		// child.
		String out = new String(readAll(p), StandardCharsets.UTF_8);
		// The child's output is the failure message, so a non-zero exit shows its log.
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	static byte[] readAll(Process p) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until read returns -1 at the end of the stream.
		for (int n; (n = p.getInputStream().read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static Path write(String path, String text) throws IOException {
		Path file = HOME.resolve(path);
		// Creating the parent folders lets inputs be written at any depth under HOME.
		Files.createDirectories(file.getParent());
		return Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(HOME.resolve(path)), StandardCharsets.UTF_8);
	}

	@Test
	void j48CellStylesCssHasARuleForEachStyleCode() throws Exception {
		// A large stale file is put in place first. The rule count below then proves the generator
		// replaces the file rather than appending to it.
		write("tmp/cells.css", String.join("", Collections.nCopies(100_000, ".old { }\n")));
		run("com.telbetix.webui.css.CSSStyleClassGenerator");
		String css = read("tmp/cells.css");
		// Counting opening braces counts the rules: 3456 style-code rules plus 4 others.
		assertEquals(3456 + 4, css.split("\\{").length - 1);
		assertTrue(css.contains(".-telbetix-cell-G-_UNDERLINE { text-decoration: underline !important; }"));
	}

	@Test
	void j49IconGeneratorsReadTheirFoldersAndWriteCssEnumLinesAndIconFolders() throws Exception {
		// The underscore in a_b is expected to become a hyphen in the class name, while the url
		// keeps the file's own name.
		write("Desktop/FIXED/grp/fld/a_b.png", "png");
		write("Desktop/FIXED/grp/fld/c.png", "png");
		run("com.telbetix.webui.css.CSSFixedIconClassGenerator");
		assertTrue(read("tmp/fixedIcons.css").contains(".-telbetix-fixed-icon.grp-fld-c{"));
		// After c.png is deleted, a second run must leave only a_b's rule.
		Files.delete(HOME.resolve("Desktop/FIXED/grp/fld/c.png"));
		run("com.telbetix.webui.css.CSSFixedIconClassGenerator");
		String css = read("tmp/fixedIcons.css");
		assertTrue(css.contains(".-telbetix-fixed-icon.grp-fld-a-b{") && css.contains("url('../fixed/grp/fld/a_b.png.jsf?ln=icons')"));
		assertEquals(1, css.split("\\{").length - 1, "a new run replaces the old file");

		// The second line has no semicolons and is expected to be skipped without failing the run.
		// The file lands on the child's classpath through HOME/cp.
		write("cp/com/telbetix/webui/icons/icone.csv", "VO;COD_AGG;000011;fa fa-x\nbad line\n");
		String log = run("com.telbetix.webui.icons.IconEnumGenerator");
		assertTrue(log.contains("VO_COD_AGG_000011(\"fa fa-x -telbetix-font-color-red\"),"), log);
		// The fixed icon written in the earlier step is also expected to appear as an enum line.
		assertTrue(log.contains("grp_fld_a_b(\"grp-fld-a-b\"),"), log);

		// X*1 is expected to become X-1 in the output file name, and google.star is expected to
		// map to Desktop/Google/star.png.
		write("Desktop/images/images5.csv", "\"VO\";\"COD\";\"X*1\";\"google.star\"\n");
		write("Desktop/Google/star.png", "star");
		write("out/.keep", "");
		// The output folder is passed as the second argument.
		run("com.telbetix.webui.icons.IconFolderGenerator", "unused", HOME.resolve("out").toString());
		assertEquals("star", read("out/LOOCUP_ICO/VO/COD/X-1.png"));

		write("C:\\Loocup\\LOOCUP_ICO/A/B/x.png", "x");
		write("C:\\Loocup\\LOOCUP_ICO/A/default.png", "d");
		run("com.telbetix.webui.icons.LoocupIcoConverter");
		assertEquals("x", read("Desktop/LOOCUP_ICO/A/B/x.png"));
		// A default.png placed directly in folder A is expected to be copied to OG/OG/A.png.
		assertEquals("d", read("Desktop/LOOCUP_ICO/OG/OG/A.png"));
	}
}
