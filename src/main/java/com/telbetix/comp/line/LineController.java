package com.telbetix.comp.line;

import com.telbetix.comp.api.ComponentController;

import javax.enterprise.inject.Model;

/**
 * Controller for the line component.
 *
 */
@Model
public class LineController extends ComponentController {}
