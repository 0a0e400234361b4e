/*
 * Reads a semicolon-separated icon list bundled as a class resource, then walks a folder tree on
 * the user's Desktop, and for each entry logs at debug level one line shaped like an enum
 * constant, A_B_C("style classes"),. For list rows whose first two fields are VO and COD_AGG, a
 * fixed set of codes in the third field adds a font-color class after the fourth field. For the
 * folder tree, the grandparent folder, the parent folder and the file name without extension give
 * the three name parts and the style class. main runs the list pass first and the folder pass
 * second, and the logger is the only output.
 */
package com.telbetix.webui.icons;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IconEnumGenerator {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(IconEnumGenerator.class);
	private static final String FIXED_PATH = System.getProperty("user.home") + "/Desktop/FIXED";
	
	/**
	 * MessageFormat pattern: the three name parts joined by underscores, then the fourth argument
	 * in double quotes and a trailing comma.
	 */
	private static final String PATTERN = "{0}_{1}_{2}(\"{3}\"),";
	private static final String FONT_COLOR_CLASS = "-telbetix-font-color-";
	
	private static void generateFromCsv() {
        String currentLine;
        
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
					IconEnumGenerator.class.getResourceAsStream("icone.csv"), StandardCharsets.UTF_8))) {

				while ((currentLine = br.readLine()) != null) {
					currentLine = new String(currentLine.getBytes(), StandardCharsets.UTF_8);
		            String[] split = currentLine.split(";");
		            
		            // String.split drops trailing empty fields, so a row whose fourth field is
		            // empty also fails this check and is skipped.
		            if(split.length != 4) {
		            	LOGGER.error("cannot read " + currentLine);
		            	continue;
		            }
		            
		            // Stays empty for rows outside VO/COD_AGG or with an unlisted code, and the
		            // trim below then removes the space added before it.
		            String classColor = "";
		            if("VO".equalsIgnoreCase(split[0]) && "COD_AGG".equalsIgnoreCase(split[1])) {
		            	String codice = split[2];
		    			switch (codice) {
		    				case "000046":
		    					classColor =  FONT_COLOR_CLASS + "gray";
		    					break;
		    				case "000010":
		    					classColor =  FONT_COLOR_CLASS + "yellow";
		    					break;
		    				case "000011":
		    					classColor =  FONT_COLOR_CLASS + "red";
		    					break;
		    				case "000012":
		    					classColor =  FONT_COLOR_CLASS + "green";
		    					break;
		    				case "000013":
		    					classColor =  FONT_COLOR_CLASS + "orange";
		    					break;
		    				case "000014":
		    					classColor =  FONT_COLOR_CLASS + "blue";
		    					break;
		    				case "000101":
		    					classColor =  FONT_COLOR_CLASS + "sem-red";
		    					break;
		    				case "000102":
		    					classColor =  FONT_COLOR_CLASS + "sem-yellow";
		    					break;
		    				case "000103":
		    					classColor =  FONT_COLOR_CLASS + "sem-green";
		    					break;
		    				case "000112":
		    					classColor =  FONT_COLOR_CLASS + "white";
		    					break;
		    				case "000113":
		    					classColor =  FONT_COLOR_CLASS + "lightgreen";
		    					break;
		    				case "000114":
		    					classColor =  FONT_COLOR_CLASS + "darkgreen";
		    					break;
		    				case "000115":
		    					classColor =  FONT_COLOR_CLASS + "lightblue";
		    					break;
		    				case "000116":
		    					classColor =  FONT_COLOR_CLASS + "darkblue";
		    					break;
		    				case "000117":
		    					classColor =  FONT_COLOR_CLASS + "lightgray";
		    					break;
		    				case "000118":
		    					classColor =  FONT_COLOR_CLASS + "lightred";
		    					break;
		    				case "000119":
		    					classColor =  FONT_COLOR_CLASS + "lightpurple";
		    					break;
		    				case "000120":
		    					classColor =  FONT_COLOR_CLASS + "darkpurple";
		    					break;
		    				case "000121":
		    					classColor =  FONT_COLOR_CLASS + "pink";
		    					break;
		    				default:
		    					break;
		    			}
		            }
		            
		            // Example: VO;COD_AGG;000010;x gives VO_COD_AGG_000010("x
		            // -telbetix-font-color-yellow"),, and '*', ';' and '.' are removed from the
		            // third field first.
		            LOGGER.debug(MessageFormat.format(PATTERN, split[0], split[1], split[2].replaceAll("[*;.]", ""), (split[3] + " " + classColor).trim()));
				}
        } catch (IOException e) {
			// The error is only printed, so main still goes on to the folder pass.
			e.printStackTrace();
		}
	}
	
	private static void generateFromFixed() {
		Path fixedPath = Paths.get(FIXED_PATH);
		File fxd = fixedPath.toFile();
		// A missing Desktop/FIXED folder, or a file in its place, ends this pass after logging.
		if(!fxd.exists() || !fxd.isDirectory()) {
			LOGGER.error("File " + FIXED_PATH + " not exists / is not a directory.");
			return;
		}
		generateFromFixedRic(fxd);
	}
	
	/**
	 * Depth-first walk in which only plain files produce output.
	 */
	private static void generateFromFixedRic(File f) {
		if(f.isDirectory()) {
			for(File ff : f.listFiles()) {
				generateFromFixedRic(ff);
			}
		} else {
			String fileName = f.getName();
			// Expects a dot in the name; everything from the last dot onward is dropped.
			int dotIndex = fileName.lastIndexOf('.');
			fileName = fileName.substring(0, dotIndex);
			fileName = fileName.replaceAll("[*;.-]", "_");

			String parentName = f.getParentFile().getName();
			String grandParentName = f.getParentFile().getParentFile().getName();
			// Example: file x.y-z.png in folder b inside folder a gives name x_y_z and style class
			// a-b-x-y-z, logged as a_b_x_y_z("a-b-x-y-z"),.
			String styleClass = (grandParentName + "-" + parentName + "-" + fileName).replaceAll("[*£;._]", "-");
			
			LOGGER.debug(MessageFormat.format(PATTERN, grandParentName, parentName, fileName, styleClass));
		}
	}
	
    public static void main(String[] args) {
    	
    	generateFromCsv();
    	
    	LOGGER.info("**********************************************");
    	
    	generateFromFixed();
    	
    	LOGGER.info("Fin.");
	}

}
