package com.telbetix.toolbar;

/**
 * How a component's toolbar shows.
 */
public enum ToolbarState {
	VISIBLE, INVISIBLE
}
