package com.kony.designer.test.util;

/**
 * Stand-in for the app cloud's client failure (no registry serves those client classes): a call to
 * the cloud that did not give what was asked.
 */
public class TestException extends Exception {
	private static final long serialVersionUID = 1L;

	public TestException(String message) {
		super(message);
	}
}
