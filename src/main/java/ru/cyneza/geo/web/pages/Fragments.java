/*
 * An optional branch id is the activation context. With no context the branch stays null, and an
 * id with no row gives 404. The template reads the context, the branch, the parameters for the
 * promo fragment and the address of the weather SSI, which all cope with a missing branch.
 */
package ru.cyneza.geo.web.pages;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.tapestry5commons.utils.HttpException;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.tapestry5.Block;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

import ru.cyneza.geo.models.RSBranch;

/**
 * The CMS fragments (PortalLayout) of a branch: fragments/&lt;branch id&gt;, with the breadcrumbs
 * of the page.
 */
public class Fragments {

    @Resource
    private DaoManager daoManager;

    @Property
    private RSBranch branch;

    /**
     * Kept whole so the template can use every value of the context, not only the first.
     */
    @Property
    private EventContext context;

    /**
     * Tapestry injects the block of this page's template whose id matches the field name,
     * "weather".
     */
    @Inject
    private Block weather;

    void onActivate(EventContext context) {
        this.context = context;
        if (context.getCount() > 0) {
            // Only the first value is read, coerced to Long, and further values are ignored.
            branch = daoManager.getGenericDao().findById(RSBranch.class, context.get(Long.class, 0));
            if (branch == null) {
                throw new HttpException(HttpServletResponse.SC_NOT_FOUND);
            }
        }
    }

    Object onPassivate() {
        // Returning null gives links to this page no context at all.
        return branch == null ? null : branch.getId();
    }

    /** What the promo fragment's &lt;inject&gt; tags name. */
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Without a branch the town is empty text rather than null.
        params.put("town", branch == null ? "" : branch.getName());
        params.put("weather", weather);
        return params;
    }

    public String getSsiUrl() {
        // Branch id 5 gives "/ssi/weather?branch=5"; with no branch the parameter is left empty,
        // "/ssi/weather?branch=".
        return "/ssi/weather?branch=" + (branch == null ? "" : branch.getId());
    }
}
