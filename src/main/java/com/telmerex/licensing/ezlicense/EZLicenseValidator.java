/*
 * Keeps the products loaded from a license file and answers product and feature checks against
 * them while watching the file and its expiry. The constructor loads the file through
 * EZLicenseReader, validates the products against this machine's SystemInfo, then registers with
 * an hourly time tracker (only when the main product has an expiry date) and a 30-second file
 * tracker. Those trackers call recheckLicenseTime and recheckLicenseFile, which reload the file or
 * call shutdown; shutdown detaches both trackers and runs the caller's callback. The product map
 * is shared by the constructor, those callbacks and the query methods.
 */
package com.telmerex.licensing.ezlicense;

import com.sdl.delivery.licensing.events.LicenseEventHandler;
import com.sdl.delivery.licensing.events.LicenseFileEvent;
import com.sdl.delivery.licensing.events.LicenseFileTracker;
import com.sdl.delivery.licensing.events.LicenseTimeEvent;
import com.sdl.delivery.licensing.events.LicenseTimeTracker;
import com.telmerex.licensing.Feature;
import com.telmerex.licensing.LicenseException;
import com.telmerex.licensing.LicenseValidator;
import com.telmerex.licensing.LicenseViolationException;
import com.telmerex.licensing.Limitation;
import com.telmerex.licensing.Product;
import com.telmerex.licensing.SystemInfo;
import com.telmerex.licensing.SystemInfoBuilderFactory;
import com.telmerex.licensing.SystemValidator;

import java.net.URL;
import java.time.Instant;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation of LicenseValidator uses the EZ_License library for validating a license
 */
public class EZLicenseValidator implements LicenseValidator, LicenseEventHandler
{

    private static final Logger LOG = LoggerFactory.getLogger(EZLicenseValidator.class);

    /**
     * Built once when the class loads; EZLicenseReader reads the host name from it as well.
     */
    static final SystemInfo SYSTEM_INFO = SystemInfoBuilderFactory.getSystemInfoBuilder().getSystemInfo();
    private static final long EXPIRATION_TRACKING_INTERVAL = TimeUnit.HOURS.toMillis(1L); // check hourly if license is expired
    private static final long FILE_TRACKING_INTERVAL = TimeUnit.SECONDS.toMillis(30L); // check every 30 seconds if license file was modified, this influences the lag time between actual license change and detecting it

    /**
     * The constructor replaces this with the map returned by EZLicenseReader.
     */
    private Map<String, Product> licensedProducts = new ConcurrentHashMap<>();
    private String productName;
    /**
     * May be null; shutdown checks for that before running it.
     */
    private Runnable shutdownRunnable;

    /**
     * Both trackers stay null if their setup fails, and the time tracker also stays null when the
     * main product has no expiry date.
     */
    private LicenseFileTracker licenseUrlTracker = null;
    private LicenseTimeTracker licenseTimeTracker = null;

    public EZLicenseValidator(String productName, URL licenseURL, boolean limited, Runnable shutdownRunnable)
    {
        this.productName = productName;
        // Outside limited mode a missing file makes this throw out of the constructor; in limited
        // mode it gives an empty map.
        licensedProducts = new EZLicenseReader().loadLicense(licenseURL, limited);
        this.shutdownRunnable = shutdownRunnable;

        // A violation here propagates out of the constructor, so no validator is built for a
        // system the license does not cover.
        validateProductsAgainstSystem();

        try
        {
            // Only a main product carrying an EXPIRY DATE limitation gets a time tracker; the file
            // tracker is created either way.
            Date expiryDate = getProductExpiryDate(productName);
            if (expiryDate != null)
            {
                licenseTimeTracker = LicenseTimeTracker.createInstance(expiryDate.toInstant(), this, EXPIRATION_TRACKING_INTERVAL);
            }
            licenseUrlTracker = LicenseFileTracker.createInstance(licenseURL, this, FILE_TRACKING_INTERVAL);
        }
        catch (LicenseException e)
        {
            // Tracker setup failures are only logged, leaving the validator working but without
            // watching the file or expiry.
            LOG.error(e.getMessage());
        }
    }

    /**
     * Called on license time events; shuts down once the license has expired
     * @param licenseTimeEvent
     */
    @Override
    public void recheckLicenseTime(LicenseTimeEvent licenseTimeEvent)
    {
        // Once expired, the listener is detached before shutdown, which detaches both trackers
        // again and runs the callback.
        if (Instant.now().isAfter(licenseTimeEvent.getLicenseExpiration()))
        {
            licenseTimeTracker.removeListener(this);
            shutdown();
        }
        else
        {
            // Not yet expired: only the tracker's remaining-time message is logged.
            LOG.info(licenseTimeEvent.getLicenseExpireString());
        }
    }

    /**
     * Called when the license file was modified or removed. Reloads the license on modification
     * and triggers a shutdown when the license is no longer valid or the file was removed.
     * @param licenseFileEvent
     */
    @Override
    public void recheckLicenseFile(LicenseFileEvent licenseFileEvent)
    {
        LOG.debug("Handling event '{}'.", licenseFileEvent.getKind());

        switch (licenseFileEvent.getKind())
        {
            case MODIFIED:
                URL licenseFile = licenseFileEvent.getLicenseUrl();
                LOG.info("Reloading license manager with license {}.", licenseFile);

                try
                {
                    // Reloads in limited mode so a file that has vanished gives an empty map
                    // instead of an exception; putAll merges, so reloaded products replace earlier
                    // entries while products missing from the new file stay.
                    licensedProducts.putAll(new EZLicenseReader().loadLicense(licenseFile, true));
                    validateProductsAgainstSystem();
                    // The limited check returns false rather than throwing when the main product
                    // is no longer listed, and that leads to shutdown.
                    if (!isEnabled(productName, true))
                    {
                        shutdown();
                    }
                }
                catch (LicenseException e)
                {
                    LOG.error("Licensing error ", e);
                    shutdown();
                }
                break;

            // Any other event kind falls through the switch and is ignored.
            case REMOVED:
                LOG.error("License file has been removed! Stopping {}...", productName);
                shutdown();
                break;
        }
    }

    /**
     * Stops tracking the license file and expiration, then runs the shutdown callback if one was given.
     */
    private void shutdown()
    {
        LOG.debug("Shutdown is triggered.");
        if (licenseUrlTracker != null)
        {
            licenseUrlTracker.removeListener(this);
        }
        if (licenseTimeTracker != null)
        {
            licenseTimeTracker.removeListener(this);
        }
        if (shutdownRunnable != null)
        {
            shutdownRunnable.run();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(String product, boolean limited)
    {
        // For an unlicensed product, limited mode returns false while non-limited mode logs and
        // throws LicenseViolationException.
        boolean enabled = false;
        if (licensedProducts.containsKey(product))
        {
            enabled = true;
        }
        else if (!limited)
        {
            // log error
            String message = "You do not have a license for " + product + ". Please contact " +
                    "Customer Support (support.apac@vendor.example, support.emea@vendor.example, support.us@vendor.example)";
            LOG.error(message);
            throw new LicenseViolationException(message);
        }
        return enabled;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(String product, String feature, boolean limited)
    {
        // Throws if the product or feature is missing; a found feature's value is read as a
        // boolean with false as its default.
        Feature requestedFeature = getFeature(product, feature, limited);
        return requestedFeature.getBooleanValue(false);
    }

    /**
     * Throws LicenseViolationException when the product is not licensed or has no feature of that
     * name.
     */
    private Feature getFeature(String product, String feature, boolean limited)
    {
        Feature requestedFeature = null;
        // Throws if the product is not licensed
        isEnabled(product, false);
        Product requestedProduct = licensedProducts.get(product);
        if (requestedProduct != null)
        {
            requestedFeature = requestedProduct.getFeature(feature);
        }
        if (requestedFeature == null)
        {
            LOG.error("No license available for " + product + ", feature " + feature + ".");
            throw new LicenseViolationException("No license available for " + product + ", feature " + feature + ".");
        }
        return requestedFeature;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getProductExpiryDate(String theProductName)
    {
        // Returns null for a licensed product without an expiry limitation and throws for a
        // product that is not licensed.
        if (licensedProducts.containsKey(theProductName))
        {
            Product product = licensedProducts.get(theProductName);
            Limitation expiryLimit = product.getLimitation("EXPIRY DATE");
            if (expiryLimit != null)
            {
                // The cast relies on EZLicenseReader storing a Date under this key.
                return (Date) expiryLimit.getLimitationValue();
            }
            else
            {
                return null;
            }
        }
        else
        {
            LOG.error("No license found for product " + theProductName);
            throw new LicenseViolationException("No license found for product " + theProductName);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValidLicenseFile(URL licenseUrl)
    {
        // Only rejects a null URL; the file itself is not opened or checked.
        return licenseUrl != null;
    }

    private void validateProductsAgainstSystem()
    {
        // The validator works on the live product map and is told which product is the main one.
        SystemValidator validator = new SystemValidator(this.licensedProducts, SYSTEM_INFO, productName);
        try
        {
            validator.validateProducts();
        }
        catch (LicenseViolationException e)
        {
            LOG.error("License is not valid for this system!", e);
            // Rethrown with a fixed message, keeping the original as its cause.
            throw new LicenseViolationException("License is not valid for this system!", e);
        }
    }

    @Override
    public void verifyAndRun(Runnable onSuccess)
    {
        // The limited check returns false instead of throwing, so an unlicensed main product leads
        // to shutdown and onSuccess is never run.
        if (!isEnabled(productName, true))
        {
            LOG.error("License is not valid for product '{}'", productName);
            shutdown();
        }
        else
        {
            onSuccess.run();
        }
    }
}
