/*
 * Calls the private static addZipEntry by reflection with three FileDownload values whose links
 * are file URLs of temporary files, then reads the zip back and checks each entry's name and
 * content.
 */
package com.telbetix.download;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The entries of the zip of several downloads: named by the files' class, filled from their links. */
class DownloadControllerTest {

	@TempDir
	Path dir;

	@Test
	void eachEntryIsNamedAsItsClassSaysAndHoldsWhatItsLinkGives() throws Exception {
		Method add = DownloadController.class.getDeclaredMethod("addZipEntry", ZipOutputStream.class, FileDownload.class);
		add.setAccessible(true);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			// With class J1;PATHFILE and a Windows path, the entry is expected to keep only the
			// file name a.txt.
			add.invoke(null, out, new FileDownload("C:\\docs\\a.txt", link("A"), "J1;PATHFILE"));
			// With class J9; and a slash-separated path, the entry is again expected to be just
			// b.txt.
			add.invoke(null, out, new FileDownload("/shared/docs/b.txt", link("B"), "J9;"));
			// With no class, the path is expected to be trimmed and kept whole, giving c/d.txt.
			add.invoke(null, out, new FileDownload(" c/d.txt ", link("C"), null));
		}
		List<String> entries = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				// readAllBytes here reads only the current entry, up to the next one.
				entries.add(e.getName() + "=" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		assertEquals("[a.txt=A, b.txt=B, c/d.txt=C]", entries.toString());
	}

	private String link(String content) throws Exception {
		// Each link file is named after its content and holds it, so the entry's content shows
		// which link filled it.
		Path file = Files.write(dir.resolve(content), content.getBytes(StandardCharsets.UTF_8));
		return file.toUri().toURL().toString();
	}
}
