package com.telbetix.event;

/**
 * The dialog's content was loaded again.
 */
public class DialogRefreshEvent {
}
