/*
 * Converts a Gauge component to JavaScript for the page; a failed conversion is printed and yields
 * an empty string.
 */
package com.telbetix.comp.gauge;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.util.TelbetixToGaugeUtils;

import it.zenviro.comp.gauge.Gauge;

import javax.enterprise.inject.Model;

@Model
public class GaugeController extends ComponentController {

	public String getJSCode(Gauge g){
		String js = "";
		
		try {
			js = TelbetixToGaugeUtils.gaugeToJavascript(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return js;
	}	

}
