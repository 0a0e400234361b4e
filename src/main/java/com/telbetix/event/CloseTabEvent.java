package com.telbetix.event;

/**
 * Close the browser tab.
 */
public class CloseTabEvent {
}
