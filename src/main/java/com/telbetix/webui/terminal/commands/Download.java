/*
 * Terminal command that asks for a file to be downloaded by firing a file-downloader event with
 * the given file name. It reports the attempt but does not read the file itself.
 */
package com.telbetix.webui.terminal.commands;

import com.telbetix.event.FileDownloaderEvent;
import com.telbetix.webui.terminal.CommandContext;
import com.telbetix.webui.terminal.TerminalCommand;

import java.io.Serializable;
import java.util.List;

public class Download implements TerminalCommand, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public String getHelp() {
		return "usage: <br/>"
				+ "\tdownload|dw \"<filename>\" - download file, example: dw \"\\\\SRV005\\FOLDER\\fileName.pdf\\";
	}

	@Override
	public String execute(CommandContext ctx) {
		if (!validate(ctx.getParams())) {
			return getHelp();
		}

		StringBuilder result = new StringBuilder();

		if (ctx.getParams().isEmpty()) {
			return result.toString();
		}

		String fileName = ctx.getParams().get(0);
		result.append("Attempt to download file: " + fileName + "<br/>");

		FileDownloaderEvent fde = new FileDownloaderEvent();
		fde.setFileName(fileName);

		// Observers of this event carry out the actual download; this command does not wait for
		// any result from them.
		ctx.getFileDownloaderEvent().fire(fde);

		return result.toString();

	}

	/**
	 * Validate parameters
	 * 
	 * @param params
	 * @return true only if a filename is provided
	 */
	private static boolean validate(List<String> params) {
		return !(params.isEmpty() || params.size() == 0);
	}

}
