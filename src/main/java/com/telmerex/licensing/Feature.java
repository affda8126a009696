package com.telmerex.licensing;

import java.util.Map;

/**
 * A licensed feature of a product: a named value with optional properties.
 */
public class Feature
{
    private final String name;
    private final String value;
    private final Map<String, String> properties;

    /**
     * @param name the feature name
     * @param value the licensed value
     * @param properties further properties of the feature
     */
    public Feature(String name, String value, Map<String, String> properties)
    {
        this.name = name;
        this.value = value;
        this.properties = properties;
    }

    /**
     * Reads the value as a boolean.
     *
     * @param defaultValue what to give when the value is neither "true" nor "false"
     * @return true or false for a value of "true" or "false" in any case, else the default
     */
    public boolean getBooleanValue(boolean defaultValue)
    {
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value))
        {
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }
}
