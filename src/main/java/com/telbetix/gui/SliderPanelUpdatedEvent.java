package com.telbetix.gui;

/**
 * The slider panel shows another component.
 */
public class SliderPanelUpdatedEvent {
}
