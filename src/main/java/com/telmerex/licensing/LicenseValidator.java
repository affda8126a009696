package com.telmerex.licensing;

import java.net.URL;
import java.util.Date;

/**
 * Answers whether products and their features are licensed.
 */
public interface LicenseValidator
{
    /**
     * Tells whether a product is licensed.
     *
     * @param product the product name
     * @param limited in limited mode an unlicensed product gives false instead of an error
     * @return true when the product is licensed
     * @throws LicenseViolationException when the product is not licensed and not in limited mode
     */
    boolean isEnabled(String product, boolean limited);

    /**
     * Tells whether a feature of a product is licensed.
     *
     * @param product the product name
     * @param feature the feature name
     * @param limited whether the caller runs in limited mode
     * @return the feature's boolean value
     * @throws LicenseViolationException when the product or the feature is not licensed
     */
    boolean isEnabled(String product, String feature, boolean limited);

    /**
     * Gives the date on which a product's license expires.
     *
     * @param productName the product name
     * @return the expiry date, or null when the license does not expire
     * @throws LicenseViolationException when the product is not licensed
     */
    Date getProductExpiryDate(String productName);

    /**
     * Tells whether a URL can serve as a license file.
     *
     * @param licenseUrl where the license file is
     * @return true when the URL is usable
     */
    boolean isValidLicenseFile(URL licenseUrl);

    /**
     * Runs the callback only when the product is licensed.
     *
     * @param onSuccess what to run when licensed
     */
    void verifyAndRun(Runnable onSuccess);
}
