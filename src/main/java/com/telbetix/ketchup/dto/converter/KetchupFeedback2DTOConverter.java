/*
 * Copies a feedback's key and messages into its DTO, keeping each message's text and the name of
 * its gravity.
 */
package com.telbetix.ketchup.dto.converter;

import com.telbetix.ketchup.dto.comp.fbk.KetchupFeedbackDTO;
import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;

import it.zenviro.comp.fbk.FBK;

import java.io.Serializable;

import javax.enterprise.context.Dependent;

/**
 * The JSON of a feedback for its web component: its messages.
 */
@Dependent
public class KetchupFeedback2DTOConverter implements Serializable {

	private static final long serialVersionUID = 1L;

	public KetchupFeedbackDTO convert(FBK fbk, KetchupOptions options) {
		KetchupFeedbackDTO dto = new KetchupFeedbackDTO(fbk.getKey());
		// Null data or a null message list gives a DTO with no messages instead of an exception.
		if (fbk.getData() != null && fbk.getData().getMessages() != null) {
			// A null gravity stays null rather than having name() called on it.
			fbk.getData().getMessages().forEach(m -> dto.getMessages()
					.add(new KetchupFeedbackDTO.Message(m.getMessage(), m.getGravity() == null ? null : m.getGravity().name())));
		}
		return dto;
	}
}
