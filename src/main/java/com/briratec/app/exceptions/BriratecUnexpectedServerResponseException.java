/*
 * Checked exception that carries only a text message and no cause.
 */
package com.briratec.app.exceptions;

public class BriratecUnexpectedServerResponseException extends Exception {
	
	public BriratecUnexpectedServerResponseException(String message) {
		super(message);
	}
}
