package com.telbetix.internalservices.file.builder;

/**
 * Builds the messages of the application's own FUN services.
 */
public class TelbetixMessageBuilder {

	/** The levels of a message (1-99; over 66 an error). */
	public enum Livello {
		/**
		 * 80 is above 66, so this level marks an error.
		 */
		LEV80(80);

		private final int value;

		Livello(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
