/*
 * Loads a license file as XML, takes each key element that has a non-empty product attribute, and
 * validates its text with the licensing library's EzLicenseInfo, building one Product per accepted
 * key. loadLicense drives the flow: it probes the URL, parses the document, and hands each key to
 * generateProduct. generateProduct first checks the key with no host name; if the library reports
 * a host lock, checkNodeLockedLicenseKey retries with the local host name, its upper-case form and
 * a wildcard. The validated info is then turned into limitations (locked host, CPU count, expiry)
 * and into features parsed from the key's options string. Every library check reads its lock
 * directory from a system property, falling back to the user's home directory.
 */
package com.telmerex.licensing.ezlicense;

import com.telmerex.licensing.CompareLimitation;
import com.telmerex.licensing.Feature;
import com.telmerex.licensing.InvalidLicenseException;
import com.telmerex.licensing.LicenseNotFoundException;
import com.telmerex.licensing.LicenseReader;
import com.telmerex.licensing.Limitation;
import com.telmerex.licensing.Product;
import com.vs.ezlicrun.EzLicExceptionBase;
import com.vs.ezlicrun.EzLicExceptionInvalidHostUserNet;
import com.vs.ezlicrun.EzLicExceptionMalformedKey;
import com.vs.ezlicrun.EzLicenseInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This implentation of LicenseReader uses the EZ_License library to load a license.
 * The license key is expected to contain xml containing EZ-License key information.
 * This XML takes the basic format <code>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;keys&gt;&lt;key product="tcm:5-16-1024"&gt;LICENSE-KEY-PLACEHOLDER&lt;/key&gt;&lt;/keys&gt;
 * </code>
 */
public class EZLicenseReader implements LicenseReader
{
    /**
     * System property naming the directory handed to the library as its lock file location; when
     * it is unset, checkLicenseKey passes user.home instead.
     */
    private static final String LICENSELOCK_DIRECTORY = "telmerex.licenselock.dir";
    /**
     * Keys whose key version is below this must name the product in their options or
     * generateProduct rejects them; keys at version 20 or above skip that check.
     */
    private static final int MAX_LICENSE_VERSION = 20;
    /**
     * Version string stamped on every Product built here, whatever the key contains.
     */
    private static final String PRODUCT_VERSION = "5.3";
    private static final String LICENSE_KEY_TAG = "key";
    /**
     * Options strings are read as pairs such as "a=b;c=d": pairs are split on this separator, then
     * each pair on KEY_VALUE_SEPARATOR.
     */
    private static final String FEATURE_SEPARATOR = ";";
    private static final String KEY_VALUE_SEPARATOR = "=";

    private static final Logger LOG = LoggerFactory.getLogger(LicenseReader.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Product> loadLicense(URL licenseURL, boolean limited) throws LicenseNotFoundException, InvalidLicenseException
    {
        // Used only in log and exception messages; a null URL shows as an empty string.
        String fileName = licenseURL != null ? licenseURL.toString() : "";
        // A null URL counts as missing and is never probed; otherwise existence means a connection
        // could actually be opened and read.
        boolean licenseURLExists = licenseURL != null && doesLicenseURLExist(licenseURL);
        try
        {
            Map<String, Product> licensedProducts = new HashMap<>(5);
            // Outside limited mode a missing file is fatal; the logged message carries the support
            // contacts, while the thrown exception carries only the file name.
            if (!limited && !licenseURLExists)
            {
                final String errorMessage = "Could not find the license file " + fileName +
                        ", if you have a valid license file, place this in the classpath, if you don't please contact " +
                        "Customer Support (support.apac@vendor.example, support.emea@vendor.example, support.us@vendor.example)";
                LOG.error(errorMessage);
                throw new LicenseNotFoundException("Could not find the license file " + fileName);
            }
            // In limited mode a missing file yields an empty map, so callers see no licensed
            // products instead of an error.
            if (limited && !licenseURLExists)
            {
                LOG.info("In limited mode, skipping license file");
                return licensedProducts;
            }
            LOG.info("Validating license in license file " + fileName);

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs from the license file
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // The document is fetched again by its string form, a second read after the existence
            // probe; failures here surface as SAXException or IOException and are wrapped below.
            Document licenseDoc = docBuilder.parse(licenseURL.toString());

            NodeList nodes = licenseDoc.getElementsByTagName(LICENSE_KEY_TAG);
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Node node = nodes.item(i);
                String productName = "";
                // Key elements with no children, such as an empty self-closing key, are skipped,
                // which keeps getFirstChild below from returning null.
                if (node.hasChildNodes() && node.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (node.hasAttributes())
                    {
                        Node productNode = node.getAttributes().getNamedItem("product");
                        if (productNode != null)
                        {
                            productName = productNode.getNodeValue();
                        }
                    }
                    // Keys without a product attribute, or with an empty one, are skipped without
                    // any message.
                    if (!"".equals(productName))
                    {
                        // Only the first child's value is used; for a key element holding plain
                        // text this is the whole key string.
                        String licenseKey = node.getFirstChild().getNodeValue();
                        Product product = generateProduct(productName, licenseKey);
                        // A null product means a node-locked key matched none of this host's
                        // names; it is dropped quietly, whereas a malformed or otherwise failing
                        // key throws and aborts the whole load.
                        if (product != null)
                        {
                            // If two keys name the same product, the later key replaces the
                            // earlier one.
                            licensedProducts.put(productName, product);
                        }
                    }
                }
            }
            return licensedProducts;
        }
        catch (ParserConfigurationException e)
        {
            // Each of the three parse-stage failures is logged and rethrown as
            // InvalidLicenseException with the original as cause.
            LOG.error("Parser configuration error reading the license file" + fileName, e);
            throw new InvalidLicenseException("Parser configuration error reading the license file" + fileName, e);
        }
        catch (SAXException e)
        {
            LOG.error("Parsing error reading the license file " + fileName, e);
            throw new InvalidLicenseException("Parsing error reading the license file " + fileName, e);
        }
        catch (IOException e)
        {
            LOG.error("IO error reading the license file " + fileName, e);
            throw new InvalidLicenseException("IO error reading the license file " + fileName, e);
        }

    }

    /**
     * Returns true only when a connection opens and an input stream can be obtained; any
     * IOException means missing. The stream is closed at once, since the parser reads the content
     * itself.
     */
    private boolean doesLicenseURLExist(URL licenseURL)
    {
        boolean licenseURLExists = true;
        try
        {
            URLConnection connection = licenseURL.openConnection();
            connection.connect();
            InputStream is = connection.getInputStream();
            is.close();
        }
        catch (IOException e)
        {
            licenseURLExists = false;
        }
        return licenseURLExists;
    }

    /**
     * Generates a product for this license key. Uses the {@link EzLicenseInfo} API to validate and parse
     * all the information from the license key
     *
     * @param productName
     * @param licenseKey
     * @return Product
     * @throws InvalidLicenseException
     */
    private static Product generateProduct(String productName, String licenseKey) throws InvalidLicenseException
    {
        LOG.debug("Found license entry for " + productName + ", trying to validate this license key");

        // Taken from the SystemInfo shared with EZLicenseValidator; it is used only if the key
        // turns out to be node-locked.
        String systemHostName = EZLicenseValidator.SYSTEM_INFO.getHostName();
        EzLicenseInfo licenseInfo = new EzLicenseInfo();
        boolean isNodeLocked = false;
        try
        {
            // The first check passes an empty host name so unlocked keys validate directly; a
            // node-locked key raises EzLicExceptionInvalidHostUserNet, which only sets the flag
            // below so the key is retried with real host names.
            checkLicenseKey(licenseInfo, licenseKey, "");
        }
        catch (EzLicExceptionMalformedKey e)
        {
            final String logString = "This license key is not valid for the Product " + productName + ". Please contact " +
                    "Customer Support (support.apac@vendor.example, support.emea@vendor.example, support.us@vendor.example)";
            LOG.error(logString, e);
            throw new InvalidLicenseException(logString, e);
        }
        catch (EzLicExceptionInvalidHostUserNet e)
        {
            // The licenseInfo filled by this failed check is not reused; the retry builds a fresh
            // one.
            isNodeLocked = true;
        }
        catch (EzLicExceptionBase e)
        {
            // The more specific library exceptions are caught first; any other library failure
            // lands here and aborts the load.
            final String logString = "This license key could not be validated for the Product " + productName + ". Please contact " +
                    "Customer Support (support.apac@vendor.example, support.emea@vendor.example, support.us@vendor.example)";
            LOG.error(logString, e);
            throw new InvalidLicenseException(logString, e);
        }

        if (isNodeLocked)
        {
            // Null means no host variant matched, so the product is left out rather than failing
            // the load.
            licenseInfo = checkNodeLockedLicenseKey(licenseInfo, licenseKey, systemHostName, productName);
            if (licenseInfo == null)
            {
                return null;
            }
        }

        Map productLimitations = getProductLimitations(licenseInfo);
        Map features = getFeaturesFromOptions(licenseInfo);
        int licenseVersion = licenseInfo.getKeyVersion();
        // Example: a version 12 key whose options contain "ProductName=tcm:5-16-1024" yields a
        // feature of that name and passes for product tcm:5-16-1024; the same key without that
        // option throws here.
        if (licenseVersion < MAX_LICENSE_VERSION && !features.containsKey(productName))
        {
            LOG.error("No license found for the product " + productName);
            throw new InvalidLicenseException("You do not have a license for the product " + productName + "!");
        }

        return new Product(productName, PRODUCT_VERSION, licenseKey, features, productLimitations);
    }


    /**
     * Builds limitations keyed by fixed names; EZLicenseValidator looks up the expiry by the exact
     * "EXPIRY DATE" key used here.
     */
    private static Map getProductLimitations(EzLicenseInfo licenseInfo)
    {
        Map<String, Limitation> limitations = new HashMap<>(5);
        if (licenseInfo.getEnforce())
        {
            // Only when the library reports that the key enforces a lock does the locked host,
            // user or net name become a limitation.
            String lockedNodeName = licenseInfo.getUserHostNetName();
            Limitation hostNameLimitation = new CompareLimitation("ALLOWED HOSTNAME", "The host which this license is valid for", lockedNodeName, 4);
            limitations.put("ALLOWED HOSTNAME", hostNameLimitation);
        }
        // Only keys with type code 2 get a CPU limitation, whose value is the key's usage value.
        if (licenseInfo.getLicenseTypeCode() == 2)
        {
            long maxCPUCount = licenseInfo.getUsageValue();
            Limitation maxCPULimitation = new CompareLimitation("MAX CPU COUNT", "The maximum number of CPUs allowed", maxCPUCount, 8);
            limitations.put("MAX CPU COUNT", maxCPULimitation);
        }
        Date expiryDate = licenseInfo.getExpirationDate();
        // Keys without an expiration date get no expiry limitation, so the validator's
        // getProductExpiryDate returns null for them and no time tracker is started.
        if (expiryDate != null)
        {
            Limitation expiryLimitation = new CompareLimitation("EXPIRY DATE", "The Expiry Date", expiryDate, 1);
            limitations.put("EXPIRY DATE", expiryLimitation);

            // The warning check runs on every load, including reloads triggered by file changes.
            logExpirationWarning(expiryDate);
        }
        return limitations;
    }

    /**
     * Warns only when the expiry lies after now and before one calendar month from now; for
     * example, an expiry 15 days ahead warns, 45 days ahead does not, and an already passed date
     * logs nothing here.
     */
    private static void logExpirationWarning(Date expirationDate)
    {
        Calendar calendar = GregorianCalendar.getInstance();
        if (expirationDate.after(calendar.getTime()))
        {
            // Adds a calendar month, so the warning window is 28 to 31 days depending on the
            // current month.
            calendar.add(Calendar.MONTH, 1);
            Date nextMonth = calendar.getTime();
            if (expirationDate.before(nextMonth))
            {
                LOG.warn("License will expire within 1 month.");
            }
        }
    }

    /**
     * Tries three host values in a fixed order (exact name, upper-case name, "*") and returns the
     * first that validates; the incoming licenseInfo is never read, because each attempt builds
     * its own instance.
     */
    private static EzLicenseInfo checkNodeLockedLicenseKey(EzLicenseInfo licenseInfo, String licenseKey, String hostName, String productName)
    {
        licenseInfo = validateLicenseKey(licenseInfo, licenseKey, hostName, hostName, productName);
        if (licenseInfo != null)
        {
            return licenseInfo;
        }
        licenseInfo = validateLicenseKey(licenseInfo, licenseKey, hostName, hostName.toUpperCase(), productName);
        if (licenseInfo != null)
        {
            return licenseInfo;
        }
        licenseInfo = validateLicenseKey(licenseInfo, licenseKey, hostName, "*", productName);
        if (licenseInfo != null)
        {
            return licenseInfo;
        }

        // Reached only after all three variants failed; validateLicenseKey may already have logged
        // a similar warning for failures other than a host mismatch.
        LOG.warn("The machine with name " + hostName + " is not licensed to use product " + productName + ". If you think you have a license to use this product on this machine, please contact " +
                "Customer Support (support.apac@vendor.example, support.emea@vendor.example, support.us@vendor.example)");
        return null;
    }

    /**
     * Returns the newly validated info, or null on failure; a host mismatch returns null silently,
     * while other library errors are logged with their stack trace. hostName appears only in the
     * log message.
     */
    private static EzLicenseInfo validateLicenseKey(EzLicenseInfo licenseInfo, String licenseKey, String hostName, String hostNameToValidate, String productName)
    {
        try
        {
            // A fresh instance per attempt keeps state from an earlier failed attempt out of this
            // one.
            licenseInfo = new EzLicenseInfo();
            checkLicenseKey(licenseInfo, licenseKey, hostNameToValidate);
        }
        catch (EzLicExceptionInvalidHostUserNet hostException)
        {
            //Swallow the host user net exception, as we are expecting it many times
            return null;
        }
        catch (EzLicExceptionBase baseException)
        {
            LOG.warn("The machine with name " + hostName + " is not licensed to use product " + productName + ". If you think you have a license to use this product on this machine, please contact " +
                    "Customer Support (support.apac@vendor.example, support.emea@vendor.example, support.us@vendor.example)");
            LOG.warn("Validating the license key generated an exception. ", baseException);
            return null;
        }
        return licenseInfo;
    }

    /**
     * Wraps the library's checkLicenseKey so that only the key, the host name and the lock
     * directory vary between calls; every other argument is fixed to null, zero or false.
     */
    private static void checkLicenseKey(EzLicenseInfo licenseInfo, String licenseKey, String systemHostName) throws EzLicExceptionBase
    {
        // Read on each call, so a change to the property affects later checks too.
        String lockFileLocation = System.getProperty(LICENSELOCK_DIRECTORY);
        if (lockFileLocation == null)
        {
            LOG.debug("There was no licenseLock Location specified, using user.home var: " + System.getProperty("user.home"));
            licenseInfo.checkLicenseKey(licenseKey, null, null, 0, 0L, 0L, 0, 0L, systemHostName, 0L, null, null, System.getProperty("user.home"), false);
        }
        else
        {
            LOG.debug("A license lock location was specified: " + lockFileLocation);
            licenseInfo.checkLicenseKey(licenseKey, null, null, 0, 0L, 0L, 0, 0L, systemHostName, 0L, null, null, lockFileLocation, false);
        }
    }

    /**
     * Parses the options string into features; for example "ProductName=tcm:5;Foo=bar" gives tcm:5
     * with value "true" and Foo with value "bar". Pairs without "=" are ignored and each pair is
     * split at its first "=", so "a=b=c" gives key a and value b=c.
     */
    private static Map getFeaturesFromOptions(EzLicenseInfo licenseInfo)
    {
        String options = licenseInfo.getOptions();
        if (options != null)
        {
            LOG.debug("Found options " + options);
            StringTokenizer optionTokens = new StringTokenizer(options, FEATURE_SEPARATOR);
            Map<String, Feature> features = new HashMap<>();
            while (optionTokens.hasMoreTokens())
            {
                String keyValuePair = optionTokens.nextToken();
                int tokenPos = keyValuePair.indexOf(KEY_VALUE_SEPARATOR);
                if (tokenPos > -1)
                {
                    String key = keyValuePair.substring(0, tokenPos);
                    String value = keyValuePair.substring(tokenPos + 1);
                    LOG.debug("Found Key " + key + ", Value " + value);
                    // Matched case-insensitively; the product named by the value becomes a feature
                    // set to "true", which is what generateProduct's containsKey check looks for.
                    if ("ProductName".equalsIgnoreCase(key))
                    {
                        Feature feature = new Feature(value, "true", new HashMap(0));
                        features.put(value, feature);
                    }
                    else
                    {
                        Feature feature = new Feature(key, value, new HashMap(0));
                        features.put(key, feature);
                    }
                }
            }
            return features;
        }
        LOG.debug("No options found for this product");
        // With no options the map is empty, so generateProduct rejects keys whose version is below
        // MAX_LICENSE_VERSION.
        return Collections.emptyMap();
    }

}
