/*
 * Stores the navigation tree as rows that each point to their parent. The children list is read
 * back through that same link, ordered by id. The context is kept as one "/"-joined string and
 * split again on each read.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

/**
 * A page in the portal's navigation tree (breadcrumbs): the Tapestry page name with the event
 * context it stands for ("/"-separated, none for the page as such), its title and its link
 * relative to the application context.
 */
@Entity
public class TreeNavigationItem extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private TreeNavigationItem parent;

    /**
     * Inverse side of parent: adding an item to this list alone is not saved, so the child's
     * parent must be set as well.
     */
    @OneToMany(mappedBy = "parent")
    @OrderBy("id")
    private List<TreeNavigationItem> childs = new ArrayList<TreeNavigationItem>();

    private String pageName;

    private String context;

    private String title;

    private String pageLink;

    public TreeNavigationItem getParent() {
        return parent;
    }

    public void setParent(TreeNavigationItem parent) {
        this.parent = parent;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<TreeNavigationItem> getChilds() {
        return childs;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * The context values, or null when the item has none.
     */
    public String[] getContext() {
        // Null and "" both give null. Otherwise split drops trailing empty parts, so "12/5" gives
        // ["12", "5"] and "12/" gives ["12"].
        if (context == null || context.isEmpty()) {
            return null;
        }
        return context.split("/");
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPageLink() {
        return pageLink;
    }

    public void setPageLink(String pageLink) {
        this.pageLink = pageLink;
    }
}
