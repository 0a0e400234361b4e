package com.telbetix.gui;

/**
 * The slider panel opened with a component.
 */
public class SliderPanelOpenedEvent {
}
