package com.telmerex.licensing;

import java.util.Map;

/**
 * A licensed product with its features and limitations.
 */
public class Product
{
    private final String name;
    private final String version;
    private final String licenseKey;
    private final Map<String, Feature> features;
    private final Map<String, Limitation> limitations;

    /**
     * @param name the product name
     * @param version the product version
     * @param licenseKey the key that licenses it
     * @param features the licensed features by name
     * @param limitations the limitations of the license by name
     */
    public Product(String name, String version, String licenseKey, Map<String, Feature> features, Map<String, Limitation> limitations)
    {
        this.name = name;
        this.version = version;
        this.licenseKey = licenseKey;
        this.features = features;
        this.limitations = limitations;
    }

    /**
     * @param featureName the feature name
     * @return the feature, or null when it is not licensed
     */
    public Feature getFeature(String featureName)
    {
        return features.get(featureName);
    }

    /**
     * @param limitationName the limitation name
     * @return the limitation, or null when the license has none of that name
     */
    public Limitation getLimitation(String limitationName)
    {
        return limitations.get(limitationName);
    }
}
