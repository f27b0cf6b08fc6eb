package org.kony.qa.stargate.wrappers.appy;

/**
 * Stand-in for the UI-automation framework's failure: thrown when a widget, alert or session the
 * helpers ask for is not there.
 */
public class StargateException extends Exception {
	private static final long serialVersionUID = 1L;

	public StargateException(String message) {
		super(message);
	}
}
