/*
 * Edits an organization through BeanPage. On every activation the organization's payment-card
 * container is loaded. Before render, the tags component is given the organization. On save, one
 * transaction stores the new card container, new keyword, tag and work-day rows, and the contacts.
 * It removes contacts no longer listed, then lets BeanPage save the organization itself.
 */
package ru.cyneza.geo.web.pages.admin;

import com.googlecode.lightstack.annotations.Transactional;

import com.googlecode.daosupport.models.EntityBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.tapestry5.EventConstants;
import org.apache.tapestry5.annotations.InjectComponent;
import org.apache.tapestry5.annotations.OnEvent;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

import ru.cyneza.geo.dao.CardDao;
import ru.cyneza.geo.models.Card;
import ru.cyneza.geo.models.WorkDay;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationCards;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.SearchModel;
import ru.cyneza.geo.models.contact.Contact;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.services.WebTownService;
import ru.cyneza.geo.web.components.TagsManager;
import ru.cyneza.geo.web.coretapesry.pages.BeanPage;

/**
 * The call centre's card of an organization ("admin/editorganization/<id>"): address, map point,
 * keywords, tags, work week, payment cards and contacts, saved together.
 */
public class EditOrganization extends BeanPage<Organization> {

    @Inject
    private WebTownService webTownService;

    /**
     * The page's TagsManager component, given the organization before each render.
     */
    @InjectComponent
    private TagsManager tagsManager;

    /** The payment cards the organization accepts, kept in its OrganizationCards row. */
    @Property
    private List<Card> cards;

    /**
     * Stays null while the organization has no OrganizationCards row; onActionFromBeanEdit creates
     * one in that case.
     */
    private OrganizationCards cardsContainer;

    @Override
    public Class<Organization> getBeanClass() {
        return Organization.class;
    }

    /**
     * Runs on every activation, including the request that submits the form, so the container is
     * known before the save.
     */
    @OnEvent(EventConstants.ACTIVATE)
    void loadCards() {
        // A new organization has no id yet and so no container to look up.
        if (getBean() != null && getBean().getId() != null) {
            cardsContainer = getDaoManager().getDao(CardDao.class).findContainer(getBean().getId());
            // With no container, cards stays null until the form fills it.
            cards = cardsContainer == null ? null : cardsContainer.getCards();
        }
    }

    void setupRender() {
        tagsManager.setOrganization(getBean());
    }

    public Town getDefaultTown() {
        return webTownService.getCurrentTown();
    }

    public RSBranch getBranch() {
        // Reaches the branch through the organization's abstract organization.
        return getBean().getAbstractOrganization().getRsBranch();
    }

    /** The operator's search box finds organizations only. */
    public LinkedHashMap<String, SearchModel[]> getSearchModels() {
        // A single entry, so the operator's box offers only the organization kind.
        LinkedHashMap<String, SearchModel[]> models = new LinkedHashMap<String, SearchModel[]>();
        models.put("organizations", new SearchModel[] {SearchModel.ORGANIZATION});
        return models;
    }

    @Override
    @Transactional
    public Object onActionFromBeanEdit() {
        // A container is created only when none exists and at least one card was chosen. An empty
        // selection creates no row.
        if (cardsContainer == null && cards != null && !cards.isEmpty()) {
            cardsContainer = new OrganizationCards();
            cardsContainer.setOrganization(getBean());
            cardsContainer.setCards(cards);
            getDaoManager().getGenericDao().save(cardsContainer);
        }
        // Keywords typed in for the first time, tags and work days added are new rows.
        List<EntityBean<Long>> rows = new ArrayList<EntityBean<Long>>(getBean().getKeywords());
        rows.addAll(getBean().getOrganizationTags());
        for (WorkDay day : getBean().getWorkDays()) {
            // The work times are added before their day, so when both are new the times row is
            // saved first.
            rows.add(day.getWorkTimes());
            rows.add(day);
        }
        for (EntityBean<Long> row : rows) {
            // Null entries, such as a day without work times, are skipped. Rows that already have
            // an id are not saved here.
            if (row != null && row.getId() == null) {
                getDaoManager().getGenericDao().save(row);
            }
        }
        // Contacts added are new rows, edited ones are saved, those dropped from the list deleted.
        List<Long> kept = new ArrayList<Long>();
        for (Contact contact : getBean().getContacts()) {
            // A contact whose id finds no row of its own class is treated as new.
            if (contact.getId() != null && getDaoManager().getGenericDao().findById(contact.getClass(), contact.getId()) == null) {
                contact.setId(null); // its type changed: a new row takes the old one's place
            }
            getDaoManager().getGenericDao().save(contact);
            kept.add(contact.getId());
        }
        // Every stored contact of this organization whose id is not kept is removed. With stored
        // ids 3, 5, 7 and kept ids 3, 7, contact 5 is deleted.
        for (Contact stored : getDaoManager().getGenericDao().findAllByProperty(Contact.class, "organization", getBean())) {
            if (!kept.contains(stored.getId())) {
                getDaoManager().getGenericDao().remove(stored);
            }
        }
        // The organization itself is saved last, in the same transaction as the rows above.
        return super.onActionFromBeanEdit();
    }
}
