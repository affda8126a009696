package com.telmerex.licensing;

import java.util.Date;
import java.util.Map;

/**
 * Checks the limitations of a licensed product against this system.
 */
public class SystemValidator
{
    private final Map<String, Product> products;
    private final SystemInfo systemInfo;
    private final String productName;

    /**
     * @param products the licensed products by name
     * @param systemInfo the facts of this system
     * @param productName the product whose limitations are checked
     */
    public SystemValidator(Map<String, Product> products, SystemInfo systemInfo, String productName)
    {
        this.products = products;
        this.systemInfo = systemInfo;
        this.productName = productName;
    }

    /**
     * Checks the host name, CPU count and expiry date limitations of the product; a product that
     * is not licensed has nothing to check.
     *
     * @throws LicenseViolationException naming the first limitation that this system does not meet
     */
    public void validateProducts() throws LicenseViolationException
    {
        Product product = products.get(productName);
        if (product != null)
        {
            validateLimitation(product, "ALLOWED HOSTNAME", systemInfo.getHostName());
            validateLimitation(product, "MAX CPU COUNT", (long) systemInfo.getCpuCount());
            validateLimitation(product, "EXPIRY DATE", new Date());
        }
    }

    private void validateLimitation(Product product, String limitationName, Object systemValue)
    {
        Limitation limitation = product.getLimitation(limitationName);
        if (limitation != null && !limitation.isMetBy(systemValue))
        {
            throw new LicenseViolationException("The license limitation " + limitationName + " (" + limitation.getLimitationValue()
                    + ") is not met by this system (" + systemValue + ") for product " + productName);
        }
    }
}
