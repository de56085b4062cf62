/*
 * Edits an RSBranch through BeanPage. It supplies the Town type and an encoder, so the town
 * choosers work with town ids while showing town names. The inherited save runs in a transaction.
 */
package ru.cyneza.geo.web.pages.admin;

import com.googlecode.lightstack.annotations.Transactional;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.web.coretapesry.components.SimpleCollectionEditor;
import ru.cyneza.geo.web.coretapesry.pages.BeanPage;

/**
 * A branch ("admin/editbranch[/<id>]"): its name, main town and towns.
 */
public class EditBranch extends BeanPage<RSBranch> {

    @Override
    public Class<RSBranch> getBeanClass() {
        return RSBranch.class;
    }

    public Class<Town> getTownClass() {
        return Town.class;
    }

    /** Towns by id, shown by name. */
    public SimpleCollectionEditor.SimpleItemEncoder<Town> getTownEncoder() {
        // A new encoder is built on each call. toValue reads the database every time it decodes an
        // id.
        return new SimpleCollectionEditor.SimpleItemEncoder<Town>() {
            public String toClient(Town town) {
                return String.valueOf(town.getId());
            }

            public String toLabel(Town town) {
                return town.getName();
            }

            public Town toValue(String clientValue) {
                // A blank value decodes to null. A non-numeric value makes Long.valueOf throw
                // NumberFormatException.
                return StringUtils.isBlank(clientValue) ? null
                        : getDaoManager().getGenericDao().findById(Town.class, Long.valueOf(clientValue));
            }
        };
    }

    @Override
    @Transactional
    public Object onActionFromBeanEdit() {
        return super.onActionFromBeanEdit();
    }
}
