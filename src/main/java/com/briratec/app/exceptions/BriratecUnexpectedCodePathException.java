/*
 * Checked exception built from either a message or a wrapped exception as its cause.
 */
package com.briratec.app.exceptions;

public class BriratecUnexpectedCodePathException extends Exception {
	
	public BriratecUnexpectedCodePathException(String message) {
		super(message);
	}
	
	public BriratecUnexpectedCodePathException(Exception ex) {
		super(ex);
	}
}
