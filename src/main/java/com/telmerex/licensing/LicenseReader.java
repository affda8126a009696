package com.telmerex.licensing;

import java.net.URL;
import java.util.Map;

/**
 * Reads a license file into the products it licenses.
 */
public interface LicenseReader
{
    /**
     * Loads the license file and gives the products that it licenses.
     *
     * @param licenseURL where the license file is
     * @param limited in limited mode a missing license file gives no products instead of an error
     * @return the licensed products by product name
     * @throws LicenseNotFoundException when the license file is missing and not in limited mode
     * @throws InvalidLicenseException when the license file or one of its keys is not valid
     */
    Map<String, Product> loadLicense(URL licenseURL, boolean limited) throws LicenseNotFoundException, InvalidLicenseException;
}
