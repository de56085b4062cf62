/*
 * Builds a breadcrumb trail for the current page from the stored navigation tree. On each render,
 * setupRender loads every TreeNavigationItem and flattens each parentless item's branch into one
 * list. getNavigationPages then picks the item that matches the current page name and the
 * best-fitting event context, and follows parent links up to the root. It returns the chain in
 * root-first order and records its length. isNotLastItem compares pageItemIndex against that
 * length, so it is only meaningful after getNavigationPages has run in the same render.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

import ru.cyneza.geo.models.TreeNavigationItem;
import ru.cyneza.geo.server.PathHelper;
import ru.cyneza.geo.services.WebLocationService;
import ru.cyneza.geo.web.coretapesry.pages.LocalizedPageImpl;

public class TreePageNavigator extends LocalizedPageImpl {

    @Parameter
    private EventContext eventContext;

    @Inject
    private ComponentResources resources;

    @Resource
    private WebLocationService webLocationService;

    @Resource
    private PathHelper pathHelper;

    @Resource
    private DaoManager daoManager;

    @Property
    private TreeNavigationItem page;

    private List<TreeNavigationItem> navigationTreeList;

    @Property
    private int pageItemIndex;

    private int navigationPageCount;

    /**
     * Resets the count and rebuilds the flattened list on every render; getNavigationPages reads
     * navigationTreeList and finds nothing until this has run.
     */
    public void setupRender() {
      navigationPageCount = 0;
      navigationTreeList = createNavigationTree();
    }

    public List<TreeNavigationItem> createNavigationTree() {
        List<TreeNavigationItem> result = new ArrayList<TreeNavigationItem>();
        // Only parentless items start a branch; their descendants come in through
        // convertTreeToList, so each node reachable from a root appears once, in depth-first
        // order.
        for (TreeNavigationItem item : daoManager.getGenericDao().findAll(TreeNavigationItem.class)) {
            if (item.getParent() == null) {
                result.addAll(convertTreeToList(item));
            }
        }
        return result;
    }

    public List<TreeNavigationItem> getNavigationPages() {
        List<TreeNavigationItem> result = new ArrayList<TreeNavigationItem>();

        TreeNavigationItem item = getStartItem(navigationTreeList);

        if(item != null)
        {
            result.add(item);
            // Collects the chain from the matched item towards the root, so it is leaf-first;
            // reversing it gives root-first order, e.g. root, section, current page.
            while (item.getParent() != null) {
                result.add(item.getParent());
                item = item.getParent();
            }

            Collections.reverse(result);
        }
        // Zero when no item matched, which makes isNotLastItem false for every index.
        navigationPageCount = result.size();
        return result;
    }

    public TreeNavigationItem getStartItem(List<TreeNavigationItem> tree) {
        if ((tree != null) && (tree.size() != 0)) {
            // The list holds every flattened item whose page name matches the current page. When
            // the request carries context values, the item whose context length fits best is
            // chosen; otherwise the first item with no context is chosen.
            List<TreeNavigationItem> subtree = getItemsByPageName(tree, getCurrentPageName());
            if (getEventContext() != null && getEventContext().getCount() > 0) {
              return getItemByNearestContext(subtree);
            }
            else
                return getItemWithoutContext(subtree);
        }
        else
            return null;
    }

    private List<TreeNavigationItem> getItemsByPageName(List<TreeNavigationItem> tree, String pageName) {
        List<TreeNavigationItem> result = new ArrayList<TreeNavigationItem>();
        for(TreeNavigationItem item : tree) {
            // Case-insensitive match against the component's page name, so "Catalog" matches an
            // item stored as "catalog".
            if (resources.getPageName().toLowerCase().equals(item.getPageName().toLowerCase()))
                result.add(item);
        }
        return result;
    }

    //Получим первый возможный элемент для данной страницы существующей в дереве просто по PageName без учета context
    private TreeNavigationItem getItemWithoutContext(List<TreeNavigationItem> items) {
        if ((items != null) && (items.size() > 0)) {
            for(TreeNavigationItem item : items) {
                if (item.getContext() == null)
                    return item;
            }
            return null;
        }
        else
            return null;
    }

    private TreeNavigationItem getItemByNearestContext(List<TreeNavigationItem> items) {
        //Найдем самый близкий по context-у элемент для данной страницы
        if ((items != null) && (items.size() > 0)) {
            // The first item is the starting candidate even if its context is null; only items
            // with a context compete against it through compareForContext.
            TreeNavigationItem nearest = items.get(0);
            for(TreeNavigationItem item : items) {
                if (item.getContext() != null)
                  nearest = compareForContext(item, nearest, getEventContext());
            }

            // If the winner needs more context values than the request has, e.g. item context
            // length 3 against 2 request values, it falls back to the first context-less item,
            // which may be null.
            if (nearest.getContext() == null)
                return nearest;
            else if (nearest.getContext().length > getEventContext().getCount())
                return getItemWithoutContext(items);
            else
                return nearest;
        } else
            return null;
    }

    // в случае совпадения нужно выбрать первый
    private TreeNavigationItem compareForContext(TreeNavigationItem first, TreeNavigationItem second, EventContext context) {
            // With request count 3, a current nearest of length 5 loses to a candidate of length 2
            // (count and candidate both below 5). A nearest of length 1 loses to a candidate of
            // length 2 (longer, still at most 3). Every other case keeps the nearest.
            if (first.getContext().equals(second.getContext()))
                return first;
            else
            if (second.getContext() != null) {
                if ((context.getCount() < second.getContext().length) && (first.getContext().length < second.getContext().length))
                  return first;
                else if ((context.getCount() > second.getContext().length) && (first.getContext().length > second.getContext().length) &&
                         (first.getContext().length <= context.getCount()))
                  return first;
                else
                  return second;
            }
            else {
                // When the current nearest has no context, the candidate wins only if its context
                // length lies between 1 and the request count, e.g. length 2 with 3 values wins
                // and length 4 loses.
                if ((context.getCount() > 0) && (first.getContext().length > 0) && (first.getContext().length <= context.getCount()))
                  return first;
                else
                  return second;
            }
    }

    public String getCurrentPageName() {
        return resources.getPageName();
    }

    public List<TreeNavigationItem> convertTreeToList(TreeNavigationItem root) {
        List<TreeNavigationItem> result = new ArrayList<TreeNavigationItem>();
        return addBranchToList(result, root);
    }

    private List<TreeNavigationItem> addBranchToList(List<TreeNavigationItem> list, TreeNavigationItem node) {
        List<TreeNavigationItem> result = list;
        // Pre-order: a node is added before its children, and the same list is passed down the
        // recursion; getChilds must not return null.
        result.add(node);
        for(TreeNavigationItem item : node.getChilds())
            {
                result = addBranchToList(result, item);
            }
        return result;
    }

    public boolean isContextExist() {
        if ((eventContext != null) && (eventContext.getCount() > 0))
            return true;
        else
            return false;
    }

    public Object[] getAllContext() {
        if (isContextExist()) {
            // Copies every context value as an Object in its original order; returns null rather
            // than an empty array when there is no context.
            Object[] result = new Object[getEventContext().getCount()];
            for(int i = 0; i < getEventContext().getCount(); i++){
                result[i] = eventContext.get(Object.class, i);
            }
            return result;
        }
        else
            return null;
    }

    public Object[] getContextByCount(int count) {
        if (isContextExist()) {
            int n = count;
            // если пытаемся найти больше чем есть то ищем все что есть
            if (eventContext.getCount() < n)
              n = eventContext.getCount();

            Object[] result = new Object[n];
            for(int i = 0; i < n; i++){
                result[i] = eventContext.get(Object.class, i);
            }
            return result;
        }
        else
            return null;
    }

    public String getPageLink(TreeNavigationItem page) {
        String link =  webLocationService.getLocalPath().toString();
        link = link + pathHelper.getContext();
        link = link + "/" + page.getPageLink();
        return link;
    }

    public boolean isNotLastItem() {
        // With 3 pages, indices 0 and 1 give true and index 2 gives false.
        return (pageItemIndex < navigationPageCount - 1);
    }

    public void setEventContext(EventContext eventContext) {
        this.eventContext = eventContext;
    }

    public EventContext getEventContext() {
        return eventContext;
    }
}
