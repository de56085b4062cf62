// Stand-in for the PageService of tapestry5security (not served by any registry).
package com.googlecode.tapestry5security;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.Symbol;

public class PageServiceImpl implements PageService {

    private final String loginPage;

    public PageServiceImpl(@Inject @Symbol(TapestrySecurityModule.LOGIN_PAGE) String loginPage) {
        this.loginPage = loginPage;
    }

    @Override
    public String getLoginPage() {
        return loginPage;
    }
}
