package com.telbetix.util;

import java.util.Random;

/**
 * 
 * Contiene insieme di metodi statici di uso generico in ambito colori
 *
 */
public class ColorUtil {

	private static String[] prettyColorSequence = new String[] {
			"39add1", // light blue
			"e0ab18" , // mustard
			"c25975" , // rosa antico
			"51b46d" , // verde
			"838cc7" , // lavanda
			"53bbb4" , // acquamarina
			"f9845b" , // salmone
			"3079ab"  , // blu di dresda
			"e15258"  , // rosso corallo
			"637a91"  , // blu acciaio
			"7d669e"  , // viola
			"f092b0"  , // rosa
			"b7c0c7"   // grigio perla		            
		};

	/**
	 * Ritorna un colore particolarmente adatto come sfondo di una scheda, in base alla posizione
	 */
	public static String getColorInPrettySequenceByPosition(int pos){
		
		
		// Any non-negative position wraps round the 13 colours, so position 13 gives the first
		// again; a negative position gives a negative index and throws.
		return prettyColorSequence[pos % prettyColorSequence.length];
		
		
	}

	public static String getPrettyRandomColor(){
		
		Random randomGenerator = new Random();
		// The index is already below the array length, so the modulo in the lookup leaves it
		// unchanged.
		return getColorInPrettySequenceByPosition(randomGenerator.nextInt(prettyColorSequence.length));
		
	}

}
