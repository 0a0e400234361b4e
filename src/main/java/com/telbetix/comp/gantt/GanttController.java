/*
 * Converts a Gantt component to JavaScript for the page and receives a client selection callback,
 * which only logs the selected key, row and column.
 */
package com.telbetix.comp.gantt;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.util.TelbetixToGanttUtils;

import it.zenviro.comp.gantt.Gantt;

import java.io.Serializable;
import java.util.Map;

import javax.enterprise.inject.Model;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Model
public class GanttController extends ComponentController implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(GanttController.class);
	
	public static String getJSCode(Gantt g){
		String js = "";
		
		// Any conversion exception is printed and the empty string is returned, so the page gets
		// no script instead of an error.
		try {
			js = TelbetixToGanttUtils.ganttToJavascript(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return js;
	}	

	public void onGoogleSelect(){
		// A missing parameter comes back as null and shows up as null in the log.
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String key = parameters.get("key");
		String row = parameters.get("row");
		String col = parameters.get("column");
		LOGGER.debug("key: " + key + ", row: " + row + ", col: " + col);
	}

}
