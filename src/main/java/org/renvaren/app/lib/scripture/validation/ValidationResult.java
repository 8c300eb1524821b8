package org.renvaren.app.lib.scripture.validation;

/**
 * The outcome of a project check: valid, or a message saying what is wrong.
 */
public class ValidationResult
{
	private final String message;

	public ValidationResult(String message)
	{
		this.message = message;
	}

	public boolean isValid()
	{
		return message == null;
	}

	public String getMessage()
	{
		return message;
	}
}
