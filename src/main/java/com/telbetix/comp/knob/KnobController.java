package com.telbetix.comp.knob;

import com.telbetix.comp.api.ComponentController;

import javax.enterprise.inject.Model;

/**
 * Class for the controller for the KNOB component
 *
 */
@Model
public class KnobController extends ComponentController {}
