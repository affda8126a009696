package com.telmerex.licensing;

/**
 * A limit that a license puts on the system it runs on.
 */
public interface Limitation
{
    /**
     * @return the limit itself, such as an expiry date or a host name
     */
    Object getLimitationValue();

    /**
     * @param systemValue the value of this system that the limit applies to
     * @return true when the system value meets the limit
     */
    boolean isMetBy(Object systemValue);
}
