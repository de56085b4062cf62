/*
 * Integration tests that build an organization with dated advertising orders and check what the
 * order DAO and PortalAdvertismentService report from them. Each test calls advertiser() first,
 * because it fills the branch and advertiser fields that order() and position() then read. order()
 * persists an order with a status and a time window measured from now, and position() attaches a
 * priced position to that order. em.flush() writes everything before the DAO or the service
 * queries it.
 */
package ru.cyneza.geo.dao.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.Date;

import org.junit.Test;

import ru.cyneza.geo.dao.AdvertismentOrderDao;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.advertisment.AdvertismentOrder;
import ru.cyneza.geo.models.advertisment.PortalAdvertismentService;
import ru.cyneza.geo.models.advertisment.position.AdvertismentPosition;
import ru.cyneza.geo.models.advertisment.position.BannerOnMapPosition;
import ru.cyneza.geo.models.advertisment.position.BoldTitlePosition;
import ru.cyneza.geo.models.advertisment.position.portal.NewsRubricBannerPosition;
import ru.cyneza.geo.models.advertisment.position.portal.SelectedNewsPosition;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.news.models.Rubric;
import ru.cyneza.news.models.Tiding;

/**
 * Advertisement positions of active orders: the order DAO and the portal's advert service.
 */
public class AdvertismentTest extends PortalDaoTestBase {

    /**
     * Milliseconds in one day, 86,400,000. The L suffix makes the constant long, so offsets built
     * from it, such as 2 * DAY, use long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private RSBranch branch;
    private Organization advertiser;

    /**
     * Both offsets are added to the current time, so (-DAY, DAY) gives a window from yesterday to
     * tomorrow. The advertiser field must already be set, or the order is stored with a null
     * organization.
     */
    private AdvertismentOrder order(AdvertismentOrder.Status status, long startFromNow, long endFromNow) {
        AdvertismentOrder order = new AdvertismentOrder();
        order.setOrganization(advertiser);
        order.setStatus(status);
        order.setStartAt(new Date(System.currentTimeMillis() + startFromNow));
        order.setEndAt(new Date(System.currentTimeMillis() + endFromNow));
        return persist(order);
    }

    /**
     * The method is generic so callers get back the concrete position type. Every position gets
     * the same price of ten.
     */
    private <T extends AdvertismentPosition> T position(T position, AdvertismentOrder order) {
        position.setOrder(order);
        position.setPrice(BigInteger.TEN);
        return persist(position);
    }

    private void advertiser() {
        Town town = town("Шарыпово-2");
        branch = branch("Шарыпово-2", town);
        advertiser = office(company("Рекламодатель", branch), building(town, "Ленина", "1"));
    }

    @Test
    public void activeOrdersTellWhichPositionsAnOrganizationHas() {
        advertiser();
        // Only the ACTIVE order counts. The CLOSED order below has the same live window, so the
        // BoldTitlePosition check fails on status alone.
        position(new BannerOnMapPosition(), order(AdvertismentOrder.Status.ACTIVE, -DAY, DAY));
        position(new BoldTitlePosition(), order(AdvertismentOrder.Status.CLOSED, -DAY, DAY));
        em.flush();

        AdvertismentOrderDao dao = dao(AdvertismentOrderDao.class);
        assertTrue(dao.hasActiveAdvertismentPosition(advertiser.getId(), BannerOnMapPosition.class, new Date()));
        // Two days ahead is past the order's end at now + DAY, so the same active banner is no
        // longer reported.
        assertFalse(dao.hasActiveAdvertismentPosition(advertiser.getId(), BannerOnMapPosition.class, new Date(System.currentTimeMillis() + 2 * DAY)));
        assertFalse(dao.hasActiveAdvertismentPosition(advertiser.getId(), BoldTitlePosition.class, new Date()));
    }

    @Test
    public void portalShowsTheSelectedNewsAndRubricSponsorOfTheBranch() {
        advertiser();
        Tiding tiding = new Tiding();
        tiding.setTitle("Открытие");
        persist(tiding);
        Rubric rubric = new Rubric();
        rubric.setName("Спорт");
        persist(rubric);
        AdvertismentOrder active = order(AdvertismentOrder.Status.ACTIVE, -DAY, DAY);
        SelectedNewsPosition selected = new SelectedNewsPosition();
        selected.setNews(tiding);
        position(selected, active);
        NewsRubricBannerPosition sponsor = new NewsRubricBannerPosition();
        sponsor.setRubric(rubric);
        sponsor.setHtml("<b>спонсор</b>");
        position(sponsor, active);
        em.flush();

        // Both positions share one active order. The service reaches them through the branch that
        // the advertiser's company belongs to.
        PortalAdvertismentService service = new PortalAdvertismentService(daoManager);
        assertEquals(tiding, service.getSelectedNews(branch));
        assertEquals("<b>спонсор</b>", service.getRubricSponsor(branch, rubric));
        // A fresh branch with no orders yields null for the selected news.
        assertNull(service.getSelectedNews(branch("Пусто", town("Пусто"))));
    }
}
