/*
 * Checks how a typed line is split into a command and its words, the answer to an unknown command,
 * and that each listed line, having missing or wrong arguments, returns that command's own help
 * text.
 */
package com.telbetix.webui.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J21: how a typed line becomes a command and its words, and the help a command gives for wrong words. */
class TerminalControllerTest {

	@Test
	void aQuotedTextIsOneWordAsTyped() {
		// Quotes group a path containing a space into one word and are themselves removed, while
		// the backslashes inside are kept as typed.
		assertEquals(Arrays.asList("dw", "\\\\SRV005\\F\\a b.pdf"), TerminalController.parse("dw \"\\\\SRV005\\F\\a b.pdf\""));
		// Runs of spaces separate words without producing empty ones, whereas a pair of quotes
		// yields one empty word.
		assertEquals(Arrays.asList("var", "set", "X", "", "c1"), TerminalController.parse("  var set X \"\"   c1 "));
	}

	@Test
	void anUnknownCommandListsTheCommands() {
		String answer = new TerminalController().handleCommand("nosuch", new String[] { "x" });
		assertTrue(answer.startsWith("unknown command: nosuch") && answer.contains("logintest"), answer);
	}

	@Test
	void aMissingOrWrongArgumentGivesTheCommandsHelp() throws Exception {
		for (String line : Arrays.asList("ai x", "cache", "cache x", "comp x", "comp id", "conf x", "debug a b", "dm a b", "device x",
				"device set W", "dw", "lt x", "monitor", "monitor x", "ping", "ping x", "var get", "var set X", "var tree a b")) {
			List<String> words = TerminalController.parse(line);
			// COMMANDS maps a command name to its class, and each line gets a new instance, so no
			// state carries over from one line to the next.
			TerminalCommand command = TerminalController.COMMANDS.get(words.get(0)).newInstance();
			CommandContext ctx = new CommandContext();
			// The params are the words after the command name.
			ctx.setParams(words.subList(1, words.size()));
			assertEquals(command.getHelp(), command.execute(ctx), line);
		}
	}
}
