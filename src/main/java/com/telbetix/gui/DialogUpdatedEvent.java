package com.telbetix.gui;

/**
 * The dialog shows another component.
 */
public class DialogUpdatedEvent {
}
