// Stand-in for com.googlecode.tapestry5security.PageService (tapestry5security, not served by any
// registry): names the pages the security module sends users to.
package com.googlecode.tapestry5security;

public interface PageService {

    /**
     * Logical name of the login page, from the symbol TapestrySecurityModule.LOGIN_PAGE.
     */
    String getLoginPage();
}
