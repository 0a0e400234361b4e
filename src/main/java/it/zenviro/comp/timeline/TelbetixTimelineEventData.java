/*
 * Pairs a text and a source row, both fixed when the event is built, with a progress that can
 * change afterwards; toString returns the text.
 */
package it.zenviro.comp.timeline;

import it.zenviro.transformer.table.Row;

import java.io.Serializable;

/**
 * The data of a timeline event: its text, its row and its progress.
 */
public class TelbetixTimelineEventData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String text;

	private final Row row;

	/**
	 * Stays 0 until setProgress is called, and no range is enforced here.
	 */
	private int progress;

	public TelbetixTimelineEventData(String text, Row row) {
		this.text = text;
		this.row = row;
	}

	public String getText() {
		return text;
	}

	public Row getRow() {
		return row;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public String toString() {
		return text;
	}
}
