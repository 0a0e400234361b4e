/*
 * Builds inline CSS style strings for a semaphore from its width, given as a string of pixels.
 * Both methods parse that width as an integer and take 30 off it to get the size of the element.
 * One method gives a square with a scaled font, and the other gives a half-height shape with its
 * two top corners rounded.
 */
package com.telbetix.comp.sem;

import com.telbetix.comp.api.ComponentController;

import it.zenviro.comp.sem.Semaphore;

import javax.enterprise.inject.Model;

@Model
public class SemaphoreController extends ComponentController {	


	/**
	 * The width must be an integer string or parseInt throws NumberFormatException. For width
	 * "100" this gives height and width 70px and font-size 14px (100 / 10 + 4).
	 */
	public static String getSemClass(Semaphore sem) {
		StringBuilder sb=new StringBuilder();
			String width = sem.getWidth();
			Integer dim1 = Integer.parseInt(width) - 30;
			Integer font_size = Integer.parseInt(width) / 10 + 4;
			sb.append("line-height: 0;").append("height: ").append(dim1).append("px; ")
					.append("width: ").append(dim1).append("px; ")
					.append("font-size: ").append(font_size).append("px; ")
					;
				return sb.toString();
	}

/**
 * For width "100", dim1 is 70 and half_dim1 is 35, giving 70px by 35px with a 35px top-corner
 * radius and the transform origin at 35px 35px.
 */
public static String getSemShadowClass(Semaphore sem) {
	StringBuilder sb=new StringBuilder();
	
	String width = sem.getWidth();
	Integer dim1 = Integer.parseInt(width) - 30;
	// Integer division truncates, so width "105" gives dim1 75 and half_dim1 37.
	Integer half_dim1 = dim1 / 2;

	sb.append("width: ").append(dim1).append("px; "
					).append("height: ").append(half_dim1).append("px; ").append("border-radius: ")
			.append(half_dim1).append("px ").append(half_dim1).append("px ").append("0 0; ").append("-webkit-transform-origin: ")
			.append(half_dim1).append("px ").append(half_dim1).append("px; ")
			.append("-moz-transform-origin: ").append(half_dim1).append("px ").append(half_dim1).append("px; ")
			.append("-o-transform-origin: ").append(half_dim1).append("px ").append(half_dim1).append("px; ")
			.append("-msie-transform-origin: ").append(half_dim1).append("px ").append(half_dim1).append("px; ")
			.append("transform-origin: ").append(half_dim1).append("px ").append(half_dim1).append("px; ")
	
	;
	
		return sb.toString();
}


	
}
