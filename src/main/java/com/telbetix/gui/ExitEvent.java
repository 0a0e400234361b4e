package com.telbetix.gui;

/** Asks to end the user's session, as a logout does. */
public class ExitEvent {
}
