package com.telbetix.gui;

/**
 * The dialog opened with a component.
 */
public class DialogOpenedEvent {
}
