package com.telmerex.licensing;

/**
 * Gives the builder that reads this system's facts.
 */
public final class SystemInfoBuilderFactory
{
    private SystemInfoBuilderFactory()
    {
    }

    /**
     * @return a builder reading the facts of this machine
     */
    public static SystemInfoBuilder getSystemInfoBuilder()
    {
        return new SystemInfoBuilder();
    }
}
