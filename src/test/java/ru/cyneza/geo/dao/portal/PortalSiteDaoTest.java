/*
 * Checks the portal's site DAOs against a live database. Each test builds its own rows through the
 * base helpers and direct persists, flushes so the DAO queries can see them, and asserts on what
 * the queries return. Times are set relative to now through ago, so ordering and time-window
 * checks depend on offsets such as one, five or ten minutes, not fixed dates. Rows without an
 * entity setter here are inserted with native SQL after a flush. Several tests change a managed
 * entity and flush again to check that the DAO follows the new state.
 */
package ru.cyneza.geo.dao.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import ru.cyneza.geo.dao.MessagesDao;
import ru.cyneza.geo.dao.NewsFeedDao;
import ru.cyneza.geo.dao.NewsFilterDao;
import ru.cyneza.geo.dao.PersonalInformationDao;
import ru.cyneza.geo.dao.UsersRoleDao;
import ru.cyneza.geo.dao.lightstack.AuditOperationDao;
import ru.cyneza.geo.dao.lightstack.BankExchangeCurrencyDao;
import ru.cyneza.geo.dao.lightstack.CommentDao;
import ru.cyneza.geo.dao.lightstack.MailTemplateDao;
import ru.cyneza.geo.dao.lightstack.OfferDao;
import ru.cyneza.geo.dao.lightstack.OfferRubricDao;
import ru.cyneza.geo.dao.lightstack.PersonDao;
import ru.cyneza.geo.dao.lightstack.PersonalPageAdminHelpDao;
import ru.cyneza.geo.dao.lightstack.PortalDao;
import ru.cyneza.geo.dao.lightstack.UserDao;
import ru.cyneza.geo.dao.lightstack.UserViewDao;
import ru.cyneza.geo.dao.statistic.AggregatedStatisticDao;
import ru.cyneza.geo.dao.statistic.OrganizationStatisticDao;
import ru.cyneza.geo.dao.statistic.StatsFactorDao;
import ru.cyneza.geo.dao.utils.EstateSearchParams;
import ru.cyneza.geo.models.MailTemplate;
import ru.cyneza.geo.models.MailTemplateType;
import ru.cyneza.geo.models.NewsFilter;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationAggregateStats;
import ru.cyneza.geo.models.OrganizationStatistic;
import ru.cyneza.geo.models.Person;
import ru.cyneza.geo.models.PersonContact;
import ru.cyneza.geo.models.PersonalPageAdminHelp;
import ru.cyneza.geo.models.PortalLayout;
import ru.cyneza.geo.models.PortalLayoutPosition;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.RSBranchStatsFactor;
import ru.cyneza.geo.models.Role;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.UserRole;
import ru.cyneza.geo.models.advertisment.AdvertismentOrder;
import ru.cyneza.geo.models.audit.AuditLog;
import ru.cyneza.geo.models.audit.AuditOperation;
import ru.cyneza.geo.models.estate.Currency;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.internal.statistic.StatisticPoint;
import ru.cyneza.geo.models.market.OfferComplaint;
import ru.cyneza.geo.models.market.OfferRubric;
import ru.cyneza.geo.models.market.offers.EstateOffer;
import ru.cyneza.geo.models.market.offers.UsedGoodsOffer;
import ru.cyneza.geo.models.personalinfo.PersonalInformation;
import ru.cyneza.geo.models.portal.PortalMenu;
import ru.cyneza.geo.models.social.Comment;
import ru.cyneza.geo.models.widgets.news.NewsComment;
import ru.cyneza.geo.models.widgets.news.NewsFeed;
import ru.cyneza.geo.models.widgets.news.NewsInformation;
import ru.cyneza.geo.models.widgets.news.NewsInformationView;
import ru.cyneza.plugin.currency.BankExchangeCurrency;
import ru.cyneza.profile.models.messages.MessageStatus;
import ru.cyneza.profile.models.messages.UserMessage;

/**
 * The site DAOs of the portal (daosupport family): news, comments, market, layout, users and
 * statistics.
 */
public class PortalSiteDaoTest extends PortalDaoTestBase {

    /**
     * One minute in milliseconds (60,000), the unit for every time offset in these tests.
     */
    private static final long MINUTE = 60 * 1000L;

    /**
     * A negative offset gives a future time; for example, ago(-60 * MINUTE) is an hour from now.
     */
    private Date ago(long millis) {
        return new Date(System.currentTimeMillis() - millis);
    }

    @Test
    public void messagesBetweenPersons() {
        Person sender = user("sender").getPerson();
        Person receiver = user("receiver").getPerson();
        UserMessage message = new UserMessage();
        message.setFromPerson(sender);
        message.setForPerson(receiver);
        message.setText("Привет");
        persist(message);
        // After the flush, one message is expected for the receiver and it counts as unread,
        // because no status has been set yet.
        em.flush();

        MessagesDao dao = dao(MessagesDao.class);
        assertEquals(1, dao.findCount(receiver));
        assertEquals(1, dao.findNotReadedCount(receiver));
        assertEquals(Arrays.asList(message), dao.getAllMesagesFromPerson(sender));
        // Changing the managed message and flushing again checks that the unread count drops to
        // zero and that the status query finds the message as READ.
        message.setMessageStatus(MessageStatus.READ);
        em.flush();
        assertEquals(0, dao.findNotReadedCount(receiver));
        assertEquals(Arrays.asList(message), dao.getAllMesagesWhithStatus(receiver, MessageStatus.READ));
    }

    /**
     * Every news item is published, with its creation time set ageMillis in the past; the archive
     * flag decides whether the non-archive queries exclude it.
     */
    private NewsInformation news(NewsFeed feed, String title, long ageMillis, boolean archive) {
        NewsInformation news = new NewsInformation();
        news.setNewsFeed(feed);
        news.setTitle(title);
        news.setPublished(true);
        news.setArchive(archive);
        news.setCreatedAt(ago(ageMillis));
        return persist(news);
    }

    @Test
    public void newsFeedsOfOrganizationsWithLimitsAndAdverts() {
        Town town = town("Тайга");
        RSBranch branch = branch("Тайга", town);
        Organization office = office(company("Газета", branch), building(town, "Ленина", "2"));
        NewsFeed feed = new NewsFeed();
        feed.setName("news");
        feed.setOrganization(office);
        persist(feed);
        // The ages are ten minutes for older, one minute for newer and five minutes for the
        // archived item, so ordering and cutoff checks have distinct times.
        NewsInformation older = news(feed, "Старая", 10 * MINUTE, false);
        NewsInformation newer = news(feed, "Новая", MINUTE, false);
        news(feed, "Архив", 5 * MINUTE, true);
        AdvertismentOrder order = new AdvertismentOrder();
        order.setOrganization(office);
        order.setStatus(AdvertismentOrder.Status.ACTIVE);
        order.setStartAt(ago(60 * MINUTE));
        // The order runs from an hour ago to an hour ahead, so it is active at new Date() but not
        // two hours ahead, as the last assertion checks.
        order.setEndAt(ago(-60 * MINUTE));
        persist(order);
        em.flush();

        NewsFeedDao dao = dao(NewsFeedDao.class);
        assertEquals(Arrays.asList(feed), dao.getNewsFeed(office.getId()));
        assertEquals(feed, dao.getFeedByKey("news", office.getAbstractOrganization().getId()));
        // Only the two non-archived items are expected, newest first: newer (one minute old)
        // before older (ten minutes old).
        assertEquals(Arrays.asList(newer, older), dao.getNewsByFeedNotArchive(feed.getId()));
        assertEquals(Arrays.asList(newer, older), dao.getLatestNewsByBranch(branch.getId(), 5));
        // With the cutoff seven minutes ago, newer (one minute) and the archived item (five
        // minutes) come after it and older (ten minutes) does not; the expected 2 means archived
        // news is counted here.
        assertEquals(2, dao.counNewsAfterDate(ago(7 * MINUTE), feed));
        // With a limit of one and a start an hour ago, the returned date is expected to be newer's
        // creation time, the most recent item.
        assertEquals(newer.getCreatedAt().getTime(), dao.getDateLimitedNews(feed.getId(), 1, ago(60 * MINUTE)).getTime());
        assertTrue(dao.hasActiveAdvertisment(new Date(), Arrays.asList(office.getId())));
        assertFalse(dao.hasActiveAdvertisment(ago(-120 * MINUTE), Arrays.asList(office.getId())));
    }

    @Test
    public void newsOfOrganizationsByFilter() {
        Town town = town("Анжерка");
        RSBranch branch = branch("Анжерка", town);
        Organization office = office(company("Завод", branch), building(town, "Ленина", "3"));
        NewsFeed feed = new NewsFeed();
        feed.setName("news");
        feed.setOrganization(office);
        persist(feed);
        NewsInformation news = news(feed, "Новость", MINUTE, false);
        NewsFilter filter = new NewsFilter();
        filter.setName("Промышленность");
        persist(filter);
        em.flush();
        // The link between filter, news item and company is inserted natively with count 1. The
        // flush above makes the referenced rows exist first.
        sql("insert into catalog_newsinformationfilter (newsfilter_id, newsinformation_id, abstractorganization_id, count)"
                + " values (?1, ?2, ?3, 1)", filter.getId(), news.getId(), office.getAbstractOrganization().getId());

        NewsFilterDao dao = dao(NewsFilterDao.class);
        // The lookup is by office ids while the link row holds the company id, so the test expects
        // the DAO to go from office to company.
        assertEquals(Arrays.asList(news), dao.findNewsInformation(filter.getId(), Arrays.asList(office.getId()), 0, 10));
        assertEquals(1, dao.countNewsInformation(filter.getId(), Arrays.asList(office.getId())));
        assertEquals(Arrays.asList(news.getId()),
                dao.findOrganizationNewsByFilterAndOrganizations(filter.getId(), Arrays.asList(office.getId())).get(office.getId()).getNewsId());
        // The map is keyed by news id and holds the filter name.
        assertEquals(Collections.singletonMap(news.getId(), "Промышленность"),
                dao.findLastNewsToFilterNameByOrganizationId(office.getAbstractOrganization().getId()));
    }

    /**
     * Each audit entry records one property name and value under the operation, with newValue set
     * true.
     */
    private AuditLog log(AuditOperation operation, String property, String value) {
        AuditLog log = new AuditLog();
        log.setOperation(operation);
        log.setPropertyName(property);
        log.setPropertyValue(value);
        log.setNewValue(true);
        return persist(log);
    }

    @Test
    public void auditOperationsByUserAndByPropertyValues() {
        User editor = user("editor");
        AuditOperation operation = new AuditOperation();
        operation.setUser(editor);
        operation.setEntityName("Organization");
        operation.setOperationType(AuditOperation.OperationType.UPDATE);
        persist(operation);
        log(operation, "name", "Аптека");
        log(operation, "archive", "false");
        em.flush();
        // Clearing detaches everything, so the DAO reads fresh rows; for that reason the first
        // check compares ids, not instances.
        em.clear();

        AuditOperationDao dao = dao(AuditOperationDao.class);
        // The search window is one minute either side of now, which includes the operation just
        // written.
        assertEquals(operation.getId(), dao.getAllOperation(editor, ago(MINUTE), ago(-MINUTE)).get(0).getId());
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("name", "Аптека");
        properties.put("archive", "false");
        assertEquals(1, dao.getAllOperationByProperties("Organization", properties).size());
        // With archive changed to "true", no operation matches, so every given property pair has
        // to match for an operation to be returned.
        properties.put("archive", "true");
        assertEquals(0, dao.getAllOperationByProperties("Organization", properties).size());
    }

    @Test
    public void newsCommentsTreeAndViews() {
        Town town = town("Мариинск");
        NewsFeed feed = new NewsFeed();
        feed.setName("news");
        feed.setOrganization(office(company("Радио", branch("Мариинск", town)), building(town, "Ленина", "4")));
        persist(feed);
        NewsInformation news = news(feed, "Эфир", MINUTE, false);
        User reader = user("listener");
        // Comments are created through the news item. The root is dated two minutes ago and the
        // answer points to it through parentId, which is available because the root was persisted
        // first.
        Comment root = news.newComment();
        root.setUser(reader);
        root.setCreatedAt(ago(2 * MINUTE));
        persist(root);
        Comment answer = news.newComment();
        answer.setParentId(root.getId());
        persist(answer);
        NewsInformationView view = new NewsInformationView();
        view.setSubject(news);
        persist(view);
        em.flush();

        CommentDao dao = dao(CommentDao.class);
        assertEquals(Arrays.asList(answer), dao.findChildren(NewsComment.class, root.getId()));
        // The expected 2 includes the reply as well as the root comment.
        assertEquals(Integer.valueOf(2), dao.getCommentsCount(news));
        assertEquals(root, dao.getComment("NewsComment", root.getId()));
        assertEquals(Arrays.asList(root), dao.findByUser(reader.getId()));
        // With a cutoff one minute ago, the root (two minutes old) is excluded and only the answer
        // is expected.
        assertEquals(Arrays.asList(answer), dao.findNotRead(news, ago(MINUTE)));
        assertEquals(1, dao(UserViewDao.class).findViewsCount(news));
    }

    /**
     * Every template has type USER_RESTORE, so only branch and language tell them apart.
     */
    private MailTemplate template(RSBranch branch, String language, String subject) {
        MailTemplate template = new MailTemplate();
        template.setBranch(branch);
        template.setLanguage(language);
        template.setSubject(subject);
        template.setTemplateType(MailTemplateType.USER_RESTORE);
        return persist(template);
    }

    @Test
    public void mailTemplateOfTheBranchAndLanguageWins() {
        RSBranch branch = branch("Юрга-2", town("Юрга-2"));
        // A template with no branch and no language is the fallback.
        template(null, null, "общий");
        template(branch, "ru", "ветка");
        template(branch, "en", "branch");
        em.flush();

        MailTemplateDao dao = dao(MailTemplateDao.class);
        // "RU" is expected to match the template stored as "ru". A branch id no template uses,
        // together with "de", matches neither, so the fallback subject is returned.
        assertEquals("ветка", dao.findFirst(branch.getId(), MailTemplateType.USER_RESTORE, "RU").getSubject());
        assertEquals("общий", dao.findFirst(branch.getId() + 1, MailTemplateType.USER_RESTORE, "de").getSubject());
    }

    /**
     * Each offer ends an hour from now, so it stays active; the rubric is set through
     * getRubric().setRealRubric.
     */
    private UsedGoodsOffer goods(User seller, RSBranch branch, OfferRubric rubric, String title, long ageMillis) {
        UsedGoodsOffer offer = new UsedGoodsOffer();
        offer.setUser(seller);
        offer.setBranch(branch);
        offer.setTitle(title);
        offer.getRubric().setRealRubric(rubric);
        offer.setEndAt(ago(-60 * MINUTE));
        offer.setCreatedAt(ago(ageMillis));
        return persist(offer);
    }

    @Test
    public void marketOffersBySearchRubricPriceAndUser() {
        Town town = town("Ачинск");
        RSBranch branch = branch("Ачинск", town);
        User seller = user("seller");
        OfferRubric bikes = new OfferRubric();
        bikes.setName("Велосипеды");
        persist(bikes);
        OfferRubric cars = new OfferRubric();
        cars.setName("Автомобили");
        persist(cars);
        UsedGoodsOffer first = goods(seller, branch, bikes, "Велосипед горный", 2 * MINUTE);
        UsedGoodsOffer second = goods(seller, branch, bikes, "Самокат", MINUTE);
        EstateOffer flat = new EstateOffer();
        flat.setUser(seller);
        flat.setBranch(branch);
        flat.setCurrency(Currency.RUB);
        flat.setPrice(BigInteger.valueOf(150000));
        flat.getBuilding().setTown("Ачинск");
        persist(flat);
        OfferComplaint complaint = new OfferComplaint();
        complaint.setOffer(second);
        persist(complaint);
        em.flush();

        OfferDao dao = dao(OfferDao.class);
        // Sorted by createdAt, newest first: second (one minute old) comes before first (two
        // minutes old).
        assertEquals(Arrays.asList(second, first), dao.getUsedGoodsOffer(bikes, null, branch, "createdAt", 10, 0));
        // Only the used-goods offers count toward the bikes rubric; the estate offer has no
        // rubric, and cars has no offers.
        assertEquals(Collections.singletonMap(bikes, 2), dao.getActiveOffersCountInAllRubrics(branch));
        // first is the older offer, so the next one by date is second and there is no previous
        // one.
        assertEquals(second, dao.getNextOfferInRubricByDate(first, branch));
        assertNull(dao.getPrevOfferInRubricByDate(first, branch));
        // The upper-case search term is expected to match the lower-case title, so the title
        // search ignores case.
        assertEquals(Arrays.asList(first), dao.findUsedGoodsOffer("ГОРНЫЙ", branch, "createdAt"));
        // The rubric name finds both bike offers, including the scooter whose title does not
        // contain it; here the order is by id.
        assertEquals(Arrays.asList(second, first), dao.findUsedGoodsOffer("велосипеды", branch, "id"));
        // Three offers in total: two used-goods offers plus the estate offer.
        assertEquals(3, dao.getOffersCountForUser(seller));
        assertEquals(Arrays.asList(flat), dao.getEstateOffersForUser(seller, 0, 10));
        assertEquals(Arrays.asList(complaint), dao.getComplaintsForBranch(branch));

        // With usd at 100, the 150000 RUB flat equals 1500 USD. It falls inside 1000..1500 and
        // drops out once the start is 1501, so the upper bound is inclusive.
        BankExchangeCurrency rates = new BankExchangeCurrency();
        rates.setUsd(new BigDecimal("100"));
        rates.setEur(new BigDecimal("110"));
        EstateSearchParams params = new EstateSearchParams();
        params.setBranch(branch);
        params.setTown(town);
        params.setCurrency(Currency.USD);
        params.setStartPrice(BigInteger.valueOf(1000));
        params.setEndPrice(BigInteger.valueOf(1500));
        assertEquals(Arrays.asList(flat), dao.findEstateOffers(params, rates, 10, 0));
        params.setStartPrice(BigInteger.valueOf(1501));
        assertEquals(0, dao.findEstateOffersCount(params, rates));

        OfferRubricDao rubrics = dao(OfferRubricDao.class);
        // Only the bikes rubric has goods; cars, which has none, is left out.
        assertEquals(Arrays.asList(bikes), rubrics.getNotCustomRubricWithGoods());
        List<OfferRubric> sorted = rubrics.getAllSortedRubrics();
        assertTrue(sorted.indexOf(cars) < sorted.indexOf(bikes));
    }

    @Test
    public void firstBankOfATownGivesTheRates() {
        Town town = town("Назарово");
        RSBranch branch = branch("Назарово", town);
        Organization bank = office(company("Банк", branch), building(town, "Ленина", "5"));
        Organization other = office(company("Другой банк", branch), building(town, "Ленина", "6"));
        BankExchangeCurrency second = new BankExchangeCurrency();
        // Only the bank marked first is expected back for the town, though both banks have offices
        // there.
        second.setBankId(other.getId());
        persist(second);
        BankExchangeCurrency first = new BankExchangeCurrency();
        first.setBankId(bank.getId());
        first.setFirst(true);
        persist(first);
        em.flush();

        assertEquals(first, dao(BankExchangeCurrencyDao.class).findFirstForTown(town));
    }

    @Test
    public void personsAndTheirPersonalInformation() {
        User user = user("person");
        PersonContact contact = new PersonContact();
        contact.setMobilePhone("+79001234567");
        // The contact is attached to the managed person, so the flush below writes it and the
        // phone lookup can find it.
        user.getPerson().setPersonContact(contact);
        PersonalInformation information = new PersonalInformation();
        information.setPerson(user.getPerson());
        information.setHasChanges(true);
        persist(information);
        PersonalPageAdminHelp help = new PersonalPageAdminHelp();
        help.setPage("news");
        help.setText("Как добавить новость");
        persist(help);
        em.flush();

        PersonDao dao = dao(PersonDao.class);
        assertEquals(user.getPerson(), dao.findByMobilePhone("+79001234567"));
        // setUserTerms is expected to write to the database directly, so the person is refreshed
        // before its terms date is read.
        dao.setUserTerms(user.getPerson().getId());
        em.refresh(user.getPerson());
        assertNotNull(user.getPerson().getUserTermsDate());
        assertTrue(dao(PersonalInformationDao.class).getRecordsWithChanges().contains(information));
        assertEquals(information, dao(PersonalInformationDao.class).getByPersonId(user.getPerson().getId()));
        assertEquals("news", dao(PersonalPageAdminHelpDao.class).findById(help.getId()).getPage());
    }

    /**
     * A null branch, page or extend marks a general fragment that is not tied to that value.
     */
    private PortalLayout fragment(PortalLayoutPosition position, RSBranch branch, String page, String extend, String content) {
        PortalLayout layout = new PortalLayout();
        layout.setPosition(position);
        layout.setBranch(branch);
        layout.setPage(page);
        layout.setExtend(extend);
        layout.setContent(content);
        return persist(layout);
    }

    @Test
    public void portalFragmentsAndMenuOfABranch() {
        RSBranch branch = branch("Шарыпово", town("Шарыпово"));
        PortalLayoutPosition header = new PortalLayoutPosition();
        header.setIdent("test-header");
        persist(header);
        // One position holds three fragments: general, branch and page, and branch and extend.
        PortalLayout common = fragment(header, null, null, null, "общий");
        PortalLayout own = fragment(header, branch, "main", null, "свой");
        PortalLayout extended = fragment(header, branch, null, "wide", "широкий");
        PortalMenu menu = new PortalMenu();
        menu.setBranch(branch);
        menu.setTitle("Афиша");
        persist(menu);
        em.flush();

        PortalDao dao = dao(PortalDao.class);
        // The expected order is the branch page fragment, then the branch extend fragment, then
        // the general one; "MAIN" is expected to match the stored "main".
        assertEquals(Arrays.asList(own, extended, common), dao.getPageContent("test-header", "MAIN", branch, "ru"));
        // The single-argument form is expected to return the general fragment.
        assertEquals(common, dao.getPageContent("test-header"));
        assertEquals(extended, dao.getPageContentForBranchAndExtend("test-header", branch, "wide"));
        assertEquals(3, dao.getFragmentsForPosition(header).size());
        assertTrue(dao.getPortalMenuListForBranch(branch).contains(menu));
    }

    @Test
    public void usersAreSearchedAndGivenRoles() {
        Role editor = new Role();
        editor.setName("test-editor");
        persist(editor);
        User ivan = user("ivan");
        ivan.getPerson().setLastName("Петров");
        PersonContact contact = new PersonContact();
        contact.setEmail("ivan@example.org");
        ivan.getPerson().setPersonContact(contact);
        persist(new UserRole(ivan, editor, null));
        em.flush();

        UserDao dao = dao(UserDao.class);
        // A lower-case part of the last name finds the user, as do an e-mail and a login written
        // in a different case.
        assertEquals(Arrays.asList(ivan), dao.findUsers("петр"));
        assertEquals(Arrays.asList(ivan), dao.findByEmail("IVAN@example.org"));
        assertEquals(Arrays.asList(ivan), dao.findByLogin("Ivan"));
        assertEquals(1, dao(UsersRoleDao.class).findByUserAndRoleName(ivan.getId(), "test-editor").size());

        User petr = user("petr");
        // The flush writes the second user before addRole runs.
        em.flush();
        dao.addRole(petr, editor);
        // After addRole, both users have the role; after removeRole, only the first one keeps it.
        assertEquals(2, dao.findWithRole("test-editor").size());
        dao.removeRole(petr, editor);
        assertEquals(Arrays.asList(ivan), dao.findWithRole("test-editor"));
    }

    /**
     * Stores one daily aggregate of visits for the organization, starting at the given day.
     */
    private OrganizationAggregateStats visits(Organization organization, Date day, float count) {
        OrganizationAggregateStats stats = new OrganizationAggregateStats();
        stats.setOrganization(organization);
        stats.setStartedAt(day);
        stats.setVisitsCount(count);
        return persist(stats);
    }

    @Test
    public void visitStatisticsPerDayPeriodAndMonth() {
        Town town = town("Боготол");
        RSBranch branch = branch("Боготол", town);
        Organization office = office(company("Магазин", branch), building(town, "Ленина", "7"));
        Date today = ru.cyneza.util.DateUtils.today();
        // Yesterday is today minus 24 hours.
        Date yesterday = new Date(today.getTime() - 24 * 60 * MINUTE);
        visits(office, yesterday, 3);
        visits(office, today, 4);
        RSBranchStatsFactor factor = new RSBranchStatsFactor();
        factor.setRsBranch(branch);
        factor.setDateBegin(yesterday);
        // The factor runs from yesterday to tomorrow, so it is current today.
        factor.setDateEnd(new Date(today.getTime() + 24 * 60 * MINUTE));
        factor.setStatsFactor(1.5f);
        persist(factor);
        OrganizationStatistic visit = new OrganizationStatistic();
        visit.setOrganization(office);
        persist(visit);
        em.flush();
        // One monthly aggregate of 10 visits is inserted natively for the start of the previous
        // month.
        sql("insert into organizationaggregatestats_month (organization_id, visitscount, startdate)"
                + " values (?1, 10, date_trunc('month', now()) - interval '1 month')", office.getId());

        AggregatedStatisticDao dao = dao(AggregatedStatisticDao.class);
        // 7 is the sum of the two daily rows, 3 and 4.
        assertEquals(7, dao.getViewCount(office));
        assertEquals(4, dao.getCurrentStatistic(office).getVisitsCount(), 0.001);
        // For today the map is expected to hold 3, yesterday's count, not today's 4.
        assertEquals(Collections.singletonMap(office.getId(), 3L), dao.getViewCount(Arrays.asList(office.getId()), today));
        assertEquals(3, dao.getViewCountByPeriod(office, yesterday, yesterday));
        List<StatisticPoint> history = dao.getViewsHistory(office, today);
        assertEquals(1, history.size());
        assertEquals(3, history.get(0).getValue());
        // Only a lower bound is checked, because the total has to include at least the monthly 10.
        assertTrue(dao.getViewCountWithoutToday(office) >= 10);
        assertEquals(1.5f, dao(StatsFactorDao.class).getCurrentStatsFactor(branch).getStatsFactor(), 0.001);
        assertEquals(office, dao(OrganizationStatisticDao.class).findById(visit.getId()).getOrganization());
    }

    @Test
    public void temporalListenerStampsCreationAndUpdate() throws Exception {
        User user = user("temporal");
        em.flush();
        em.refresh(user);
        assertNotNull(user.getCreatedAt());
        Date updated = user.getUpdatedAt();
        assertNotNull(updated);

        // The five-millisecond pause makes the new update time strictly later than the first one.
        Thread.sleep(5);
        user.setPassword("new");
        em.flush();
        em.refresh(user);
        assertTrue(user.getUpdatedAt().after(updated));
    }
}
