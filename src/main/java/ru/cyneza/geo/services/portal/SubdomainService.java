/*
 * Reads, checks and builds subdomains and subdomain URLs of the portal host, working from the
 * current request or a given URL, and gives the canonical link.
 */
package ru.cyneza.geo.services.portal;

/**
 * Subdomains of the portal host: "nvkz.portal.example" has the subdomain "nvkz".
 */
public interface SubdomainService {

    /** The subdomain of the current request's host, or null. */
    String getSubdomain();

    String getSubdomainFromUrl(String url);

    String removeSubdomainFromUrl(String url);

    String getPageWithSubdomain(String subdomain);

    boolean isSubdomainExist();

    boolean canUseSubdomains();

    boolean isValidSubdomain(String subdomain);

    String getCanonicalLink();
}
