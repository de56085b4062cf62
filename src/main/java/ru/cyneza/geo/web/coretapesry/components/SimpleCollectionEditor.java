/*
 * Form field that edits a list of objects through string values posted by the client. On submit,
 * AbstractField calls processSubmission with the field's element name. That method decodes every
 * posted value with the encoder and puts the results into the bound list. While rendering, the
 * template walks the items and asks the encoder for each one's client value and label. Text is
 * translated through the active locale.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.daosupport.CollectionFactory;
import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.models.EntityBean;

import java.util.Collections;
import java.util.List;

import org.apache.tapestry5.annotations.IncludeJavaScriptLibrary;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.base.AbstractField;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;

import ru.cyneza.local.ActiveLocale;
import ru.cyneza.pages.LocalizedPage;

@IncludeJavaScriptLibrary({"${tapestry.scriptaculous}/prototype.js", "classpath:/ru/cyneza/geo/web/coretapesry/components/SimpleCollectionEditor.js"})
public class SimpleCollectionEditor extends AbstractField implements LocalizedPage {

    @Inject
    private ActiveLocale activeLocale;

    @Property
    @Parameter(defaultPrefix = "prop")
    private Class<? extends EntityBean<Long>> clazz;

    @Property
    @Parameter
    private Class<? extends EntityBean<Long>> searchClass;

    @Parameter(required = true, principal = true, autoconnect = true)
    private List<Object> value;

    @Parameter(required = true, allowNull = false)
    private SimpleItemEncoder<Object> encoder;

    @Inject
    private Request request;

    @Inject
    private DaoManager daoManager;

    @Property
    private Object item;

    @Property
    private int varIndex = 0;

    @Property
    private Object autocomplete;

    // An existing list is cleared and refilled in place, so the object bound to value is kept; a
    // null value gets a new list, which is assigned so the binding receives it. With no posted
    // values the list ends up empty, and order and duplicates follow the request.
    protected void processSubmission(String elementName){
        String[] parameters = request.getParameters(elementName);

        List<Object> result;
        if (value == null) {
            result = CollectionFactory.newList();
            value = result;
        } else {
            result = value;
            result.clear();
        }

        if (parameters != null)
            for (String parameter : parameters) {
                Object objectValue = encoder.toValue(parameter);
                result.add(objectValue);
            }
    }

    public List<Object> getValue() {
        // A null value reads as an empty list, so the template's loop needs no null check.
        if (value==null) return Collections.emptyList();

        return CollectionFactory.newList(value);
    }

    public String getItemValue(){
        return encoder.toClient(item);
    }

    public String getItemLabel(){
        return encoder.toLabel(item);
    }

    // toValue must accept whatever toClient produced, since those strings are what comes back in
    // the request.
    public interface SimpleItemEncoder<V> {
        String toClient(V value);

        String toLabel(V value);

        V toValue(String clientValue);
    }

    @Override
    public String t(String singular) {
        return activeLocale.getLocaleTranslation().t(singular);
    }
}
