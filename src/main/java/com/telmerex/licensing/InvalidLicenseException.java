package com.telmerex.licensing;

/**
 * Thrown when the license file cannot be read or one of its keys is not valid.
 */
public class InvalidLicenseException extends LicenseException
{
    /**
     * @param message what went wrong
     */
    public InvalidLicenseException(String message)
    {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause the error behind it
     */
    public InvalidLicenseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
