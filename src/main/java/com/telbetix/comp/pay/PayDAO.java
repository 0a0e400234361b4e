package com.telbetix.comp.pay;

import com.telbetix.annotation.RootVarPath;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

/**
 * Keeps the payment notifications (IPN) the payment site sends: one line each, its time and the
 * message as received, in paypal/ipn.log under the var folder.
 */
@ApplicationScoped
public class PayDAO {

	@Inject
	@RootVarPath
	private String rootVarPath;

	/**
	 * Synchronized, so that two notifications arriving together append whole lines and not
	 * interleaved pieces.
	 */
	public synchronized void notifyIPN(String message) throws IOException {
		Path log = Paths.get(rootVarPath, "paypal", "ipn.log");
		Files.createDirectories(log.getParent());
		// Carriage returns and line feeds become spaces, so that each notification stays on one
		// line of the log.
		String line = Instant.now() + " " + message.replace('\r', ' ').replace('\n', ' ') + System.lineSeparator();
		Files.write(log, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
