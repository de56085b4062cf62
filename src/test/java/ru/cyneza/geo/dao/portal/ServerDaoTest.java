/*
 * Runs the server's DAOs the way the portal reaches them, through daoManager.getDao with the
 * interface, against rows each test writes with the base helpers. Call-center tasks, employees,
 * manager requests, comments, ratings, branches, users, work times and photos are checked in turn,
 * and times are offset from now in HOURs. Native SQL writes a branch boundary polygon and a geo-IP
 * range before the branch lookups. em.clear comes before queries whose results must come from the
 * database or are compared by id.
 */
package ru.cyneza.geo.dao.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import ru.cyneza.geo.dao.CallTaskDao;
import ru.cyneza.geo.dao.EmployeeDao;
import ru.cyneza.geo.dao.ManagerToOrganizationDao;
import ru.cyneza.geo.dao.OldGeoHashDao;
import ru.cyneza.geo.dao.OneCommentDao;
import ru.cyneza.geo.dao.OrganizationBusinessInformationDao;
import ru.cyneza.geo.dao.OrganizationCommentDao;
import ru.cyneza.geo.dao.OrganizationMarksDao;
import ru.cyneza.geo.dao.PhotoDao;
import ru.cyneza.geo.dao.RSBranchDao;
import ru.cyneza.geo.dao.RSExportLayerDao;
import ru.cyneza.geo.dao.RemoteContextDao;
import ru.cyneza.geo.dao.ThemeCommentsDao;
import ru.cyneza.geo.dao.UserDao;
import ru.cyneza.geo.dao.WorkTimesDao;
import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.OldGeoHashPassword;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationMarks;
import ru.cyneza.geo.models.OrganizationTag;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.RSBranchLocation;
import ru.cyneza.geo.models.RSExportLayer;
import ru.cyneza.geo.models.Role;
import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.WorkTimes;
import ru.cyneza.geo.models.advertisment.ManagerToOrganization;
import ru.cyneza.geo.models.callcenter.CallTask;
import ru.cyneza.geo.models.callcenter.CallTaskComment;
import ru.cyneza.geo.models.callcenter.CallTaskStatistic;
import ru.cyneza.geo.models.comments.OneComment;
import ru.cyneza.geo.models.comments.ThemeComments;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.models.layers.RemoteContext;
import ru.cyneza.geo.models.playbill.WebTown;
import ru.cyneza.geo.models.social.Mark;
import ru.cyneza.geo.models.social.Photo;

/**
 * The EJB3 DAOs of the server, reached as the portal reaches them: daoManager.getDao(Interface).
 */
public class ServerDaoTest extends PortalDaoTestBase {

    /**
     * One hour in milliseconds (3,600,000).
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private CallTask task(AbstractOrganization company, CallTask.StatusType status, User worker, long ageMillis) {
        CallTask task = new CallTask();
        task.setAbstractOrganization(company);
        task.setStatus(status);
        task.setWorker(worker);
        // Sets the task's update time ageMillis before now.
        task.setUpdatedAt(new Date(System.currentTimeMillis() - ageMillis));
        return persist(task);
    }

    private CallTaskComment comment(CallTask task, User worker, CallTask.StatusType status) {
        CallTaskComment comment = new CallTaskComment();
        comment.setCallTask(task);
        comment.setWorker(worker);
        comment.setStatus(status);
        comment.setUpdatedAt(new Date());
        return persist(comment);
    }

    @Test
    public void callCenterGivesBotCheckedCompaniesFirstAndCountsWhatOperatorsDid() {
        Town town = town("Юрга");
        RSBranch branch = branch("Юрга", town);
        AbstractOrganization fresh = company("Аптека", branch);
        AbstractOrganization checked = company("Булочная", branch);
        AbstractOrganization waiting = company("Вокзал", branch);
        User operator = user("operator");
        // The bot-checked task is a day old and the others are an hour old. The first company
        // handed out for a job is expected to be the bot-checked one.
        task(checked, CallTask.StatusType.BOTDONE, null, 24 * HOUR);
        CallTask done = task(waiting, CallTask.StatusType.DONE, operator, HOUR);
        CallTask second = task(fresh, CallTask.StatusType.WAIT1, operator, HOUR);
        // The DONE task gets two DONE comments and the WAIT1 task gets one WAIT1 comment.
        comment(done, operator, CallTask.StatusType.DONE);
        comment(done, operator, CallTask.StatusType.DONE);
        comment(second, operator, CallTask.StatusType.WAIT1);
        em.flush();

        CallTaskDao dao = dao(CallTaskDao.class);
        assertEquals(checked.getId(), dao.findFirstOrganizationForJob(branch, CallTask.INTERVAL_FOR_WAIT));
        assertEquals(done, dao.find(waiting));

        Date from = new Date(System.currentTimeMillis() - HOUR);
        Date to = new Date(System.currentTimeMillis() + HOUR);
        // The count of 2 counts both DONE comments. The unique count below gives 1, because both
        // comments belong to the same task.
        assertEquals(Long.valueOf(2), dao.getCountTaskWithUserAndDate(operator, from, to, CallTask.StatusType.DONE));
        assertEquals(Long.valueOf(1), dao.getCountTaskWithUserAndDateUniqueAndRsbranch(operator, from, to,
                CallTask.StatusType.DONE, branch.getId()));
        List<CallTaskStatistic> statistics = dao.getCountCallTaskComentAndCallTaskWithUserAndDateAndRsBranch(operator, from,
                to, branch.getId());
        // Two statistic entries are expected, one per task the operator commented on.
        assertEquals(2, statistics.size());
    }

    @Test
    public void employeesKeepTheirBranchAndOrganization() {
        Town town = town("Мыски");
        RSBranch branch = branch("Мыски", town);
        Organization office = office(company("Шахта", branch), building(town, "Ленина", "1"));
        User worker = user("miner");
        EmployeeDao dao = dao(EmployeeDao.class);

        // The branch and organization are set through the DAO and then flushed, so the find
        // methods read them back.
        dao.setBranch(worker.getPerson(), branch);
        dao.setOrganization(worker.getPerson(), office);
        em.flush();

        assertEquals(branch, dao.findRSBranch(worker.getPerson().getId()));
        assertEquals(office, dao.findOrganization(worker.getPerson().getId()));
        assertEquals(1, dao.getEmployeeCount(Collections.singletonList(town.getId())));
        // A user with no branch set gets null.
        assertNull(dao.findRSBranch(user("stranger").getPerson().getId()));
    }

    @Test
    public void managersAskForOrganizationsAndGetThemApproved() {
        Town town = town("Белово");
        RSBranch branch = branch("Белово", town);
        Organization office = office(company("Рынок", branch), building(town, "Советская", "2"));
        User manager = user("manager");
        // The manager is put in the branch, so the branch's waiting requests include this one.
        dao(EmployeeDao.class).setBranch(manager.getPerson(), branch);
        ManagerToOrganization request = new ManagerToOrganization();
        request.setOrganization(office);
        request.setManager(manager);
        request.setStatus(ManagerToOrganization.Status.REQUEST);
        persist(request);
        em.flush();

        ManagerToOrganizationDao dao = dao(ManagerToOrganizationDao.class);
        assertEquals(Arrays.asList(request), dao.getWaitingRequests(branch.getId()));
        assertEquals(request, dao.getRequest(office.getId(), manager.getId()));
        // There is no manager while the request is only at REQUEST.
        assertNull(dao.getManagerForOrganization(office.getId()));

        request.setStatus(ManagerToOrganization.Status.APPROVED);
        // Once approved, the manager is returned even though the end date is an hour ago, and
        // findEnded at now lists the request.
        request.setEndDate(new Date(System.currentTimeMillis() - HOUR));
        em.flush();
        assertEquals(manager, dao.getManagerForOrganization(office.getId()));
        assertEquals(Arrays.asList(office), dao.findOrganizationForManager(manager.getId()));
        assertEquals(Arrays.asList(request), dao.findEnded(new Date(), branch));
    }

    @Test
    public void oldPasswordHashIsFoundByUser() {
        User user = user("veteran");
        OldGeoHashPassword hash = new OldGeoHashPassword();
        hash.setUserId(user.getId());
        hash.setHash("0ld");
        persist(hash);
        em.flush();

        assertEquals("0ld", dao(OldGeoHashDao.class).getHashFor(user.getId()).getHash());
        // An id with no stored hash gives null.
        assertNull(dao(OldGeoHashDao.class).getHashFor(-1));
    }

    private ThemeComments theme(Long subjectId) {
        return persist(ThemeComments.getInstance(subjectId));
    }

    private OneComment comment(ThemeComments theme, User user, Date createdAt) {
        OneComment comment = OneComment.getInstance(theme, user);
        comment.setCreatedAt(createdAt);
        return persist(comment);
    }

    @Test
    public void commentsOfOrganizationsAreListedPerBranchNewestFirst() {
        Town town = town("Таштагол");
        RSBranch branch = branch("Таштагол", town);
        AbstractOrganization company = company("Гостиница", branch);
        ThemeComments theme = theme(company.getId());
        User guest = user("guest");
        OneComment old = comment(theme, guest, new Date(System.currentTimeMillis() - HOUR));
        OneComment recent = comment(theme, guest, new Date());
        // The newer comment is unconfirmed and hidden. The comment below is in another branch and
        // must not be counted.
        recent.setUnconfirm(true);
        recent.setHidden(true);
        comment(theme(company("Другая", branch("Другой", town("Другой"))).getId()), guest, new Date());
        em.flush();

        OneCommentDao dao = dao(OneCommentDao.class);
        assertEquals(2, dao.getOrganizationResponseCountInBranch(branch));
        // Newest first; offset 1 skips the newest comment.
        assertEquals(Arrays.asList(recent, old), dao.getOrganizationResponseInBranch(branch, 10, 0));
        assertEquals(Arrays.asList(old), dao.getOrganizationResponseInBranch(branch, 10, 1));

        // One comment is unlocked for the user; the refresh reads the change, so the comment is no
        // longer hidden.
        assertEquals(1, dao.unlockCommentForUnconfirmedUser(guest.getId()));
        em.refresh(recent);
        assertFalse(recent.isHidden());
    }

    @Test
    public void organizationCardKeepsBusinessInformationCommentAndMarks() {
        Town town = town("Гурьевск");
        RSBranch branch = branch("Гурьевск", town);
        Organization office = office(company("Завод", branch), building(town, "Ленина", "3"));
        em.flush();

        OrganizationBusinessInformationDao information = dao(OrganizationBusinessInformationDao.class);
        assertNull(information.getForOrganization(office.getId()));
        // Before createDefault there is no record; after it, the position is expected to read
        // "директор".
        information.createDefault(office.getId());
        assertEquals("директор", information.getForOrganization(office.getId()).getPosition());

        OrganizationCommentDao comments = dao(OrganizationCommentDao.class);
        comments.saveComment(office.getId(), "звонить после обеда");
        // The second saveComment replaces the first, so the later text is returned.
        comments.saveComment(office.getId(), "звонить утром");
        em.flush();
        assertEquals("звонить утром", comments.getComment(office.getId()));

        // An office without marks has rating 0.
        assertEquals(0, dao(OrganizationMarksDao.class).getRating(office.getId()));
    }

    private Mark mark(int value) {
        Mark mark = new Mark();
        mark.setValue(value);
        return persist(mark);
    }

    @Test
    public void bestRatedOrganizationsOfATagComeFirst() {
        Town town = town("Осинники");
        RSBranch branch = branch("Осинники", town);
        Tag tag = new Tag();
        tag.setName("Кафе");
        persist(tag);
        Organization good = office(company("Хорошее", branch), building(town, "Ленина", "4"));
        Organization unrated = office(company("Новое", branch), building(town, "Ленина", "5"));
        Organization bad = office(company("Плохое", branch), building(town, "Ленина", "6"));
        for (Organization organization : Arrays.asList(good, unrated, bad)) {
            OrganizationTag link = new OrganizationTag();
            link.setOrganization(organization);
            link.setTag(tag);
            persist(link);
        }
        OrganizationMarks goodMarks = new OrganizationMarks();
        goodMarks.setOrganization(good);
        // The good office's marks sum to 9 (5 + 4), which is what getRating returns.
        goodMarks.setMarks(Arrays.asList(mark(5), mark(4)));
        persist(goodMarks);
        OrganizationMarks badMarks = new OrganizationMarks();
        badMarks.setOrganization(bad);
        badMarks.setMarks(Arrays.asList(mark(1)));
        persist(badMarks);
        em.flush();
        // The clear makes the DAO load fresh rows; the results are compared by id.
        em.clear();

        OrganizationMarksDao dao = dao(OrganizationMarksDao.class);
        assertEquals(9, dao.getRating(good.getId()));
        List<Organization> rated = dao.getOrganizationWithHighestRating(Arrays.asList(tag), Arrays.asList(town.getId()));
        // Rated offices come first by rating, 9 then 1, and the unrated one comes last.
        assertEquals(Arrays.asList(good.getId(), bad.getId(), unrated.getId()),
                Arrays.asList(rated.get(0).getId(), rated.get(1).getId(), rated.get(2).getId()));
    }

    /**
     * Each web town is enabled and placed at the given position.
     */
    private WebTown webTown(Town town, String key, int position) {
        WebTown webTown = new WebTown();
        webTown.setTown(town);
        webTown.setKey(key);
        webTown.setEnabled(true);
        webTown.setPosition(position);
        return persist(webTown);
    }

    @Test
    public void branchesAreFoundByNameTownCoordinateAndIp() {
        Town main = town("Кемерово");
        Town suburb = town("Березовский");
        RSBranch branch = branch("Кемерово", main, suburb);
        WebTown site = webTown(main, "kemerovo", 1);
        Organization office = office(company("Театр", branch), building(suburb, "Весенняя", "7"));
        em.flush();
        // The boundary is a 1000 by 1000 square from the origin in SRID 3395. Point (500, 500) is
        // inside and (1500, 500) is outside, and the location's maxX is 1000.
        sql("update rsbranch set bounds = ST_GeomFromText('MULTIPOLYGON(((0 0, 1000 0, 1000 1000, 0 1000, 0 0)))', 3395)"
                + " where id = ?1", branch.getId());
        sql("insert into geoipdb (ip_range, webtown_id) values (ip4r(?1), ?2)", "10.20.0.0/16", site.getId());

        RSBranchDao dao = dao(RSBranchDao.class);
        assertEquals(Arrays.asList(branch), dao.findAllByName("Кемерово"));
        assertEquals(branch, dao.findByTown(suburb.getId()));
        assertEquals(site, dao.findWebTownByIp("10.20.30.40"));
        assertNull(dao.findWebTownByIp("10.21.30.40"));
        assertEquals(branch, dao.findForCoordinate(500, 500));
        assertNull(dao.findForCoordinate(1500, 500));
        // The office in the suburb belongs to the branch because the branch includes that town.
        assertEquals(Arrays.asList(office), dao.findAllOrganizationsInBranch(branch.getId()));
        RSBranchLocation location = null;
        // Picks this branch's location out of all enabled locations.
        for (RSBranchLocation candidate : dao.findAllEnabledRsbranchLocation()) {
            if (candidate.getId().equals(branch.getId())) {
                location = candidate;
            }
        }
        assertEquals(1000.0, location.getMaxX(), 0.001);
    }

    @Test
    public void tagCountOfABranchBindsBranchAndTag() {
        Town town = town("Топки");
        RSBranch branch = branch("Топки", town);
        Tag tag = new Tag();
        tag.setName("Баня");
        persist(tag);
        OrganizationTag link = new OrganizationTag();
        link.setOrganization(office(company("Баня №1", branch), building(town, "Кирова", "8")));
        link.setTag(tag);
        persist(link);
        em.flush();
        em.clear();

        assertEquals(Long.valueOf(1), dao(RSBranchDao.class).getOrganizationCountByBranchAndTag(branch.getId(), tag.getId()));
    }

    @Test
    public void exportLayersAndRemoteContextsAreStored() {
        RSExportLayer layer = new RSExportLayer();
        layer.setLayerName("Дома");
        // The layer and the context are saved through their DAOs, not through persist.
        dao(RSExportLayerDao.class).save(layer);
        RemoteContext context = new RemoteContext();
        context.setName("Пробки");
        dao(RemoteContextDao.class).save(context);
        em.flush();

        assertTrue(dao(RSExportLayerDao.class).findAll().contains(layer));
        assertEquals(context, dao(RemoteContextDao.class).findById(context.getId()));
    }

    @Test
    public void usersAreFoundByExactLoginAndRole() {
        Role admin = new Role();
        admin.setName("test-admin");
        persist(admin);
        // The login with an underscore shows whether the lookup treats it as a wildcard; the test
        // expects it not to match "abxc".
        User underscore = user("ab_c");
        User other = user("abxc");
        other.getRoles().add(admin);
        em.flush();

        UserDao dao = dao(UserDao.class);
        assertEquals(other, dao.findByLogin("ABXC"));
        assertEquals(underscore, dao.findByLogin("ab_c"));
        // "ab%" finds nothing, so the login is matched exactly and only case is ignored.
        assertNull(dao.findByLogin("ab%"));
        // The password is compared with the stored "hash-" value, and the login ignores case.
        assertTrue(dao.checkUser("AB_C", "hash-ab_c"));
        assertFalse(dao.checkUser("ab_c", "hash-abxc"));
        assertEquals(Arrays.asList(other), dao.findWithRole("test-admin"));
    }

    @Test
    public void workTimesAreMatchedWithMissingLunch() {
        WorkTimes noLunch = new WorkTimes();
        noLunch.setBeginWork(9 * 60);
        noLunch.setEndWork(18 * 60);
        persist(noLunch);
        WorkTimes withLunch = new WorkTimes();
        withLunch.setBeginWork(9 * 60);
        withLunch.setEndWork(18 * 60);
        withLunch.setBeginLunch(13 * 60);
        withLunch.setEndLunch(14 * 60);
        persist(withLunch);
        em.flush();

        WorkTimesDao dao = dao(WorkTimesDao.class);
        // Null lunch arguments match the row without a lunch break, not the row with one.
        assertEquals(noLunch, dao.getWorkTimesByTime(9 * 60, 18 * 60, null, null));
        assertEquals(withLunch, dao.getWorkTimesByTime(9 * 60, 18 * 60, 13 * 60, 14 * 60));
    }

    private Photo photo(Building building, double x, double y, boolean accepted) {
        Photo photo = new Photo();
        photo.setGeoObject(building);
        photo.setX(x);
        photo.setY(y);
        photo.setAccepted(accepted);
        return persist(photo);
    }

    @Test
    public void photosAreFoundByObjectPlaceAndBranch() {
        Town town = town("Анжеро-Судженск");
        RSBranch branch = branch("Анжеро-Судженск", town);
        Building building = building(town, "Ленина", "9");
        office(company("Музей", branch), building);
        // Near sits at the test point, far is 500 away in x and unaccepted, and lost is 50 away in
        // y and has no geo object.
        Photo near = photo(building, 4000000, 7000000, true);
        Photo far = photo(building, 4000500, 7000000, false);
        Photo lost = photo(null, 4000000, 7000050, false);
        em.flush();

        PhotoDao dao = dao(PhotoDao.class);
        assertEquals(Arrays.asList(near), dao.findAllForGeoObjectAccepted(building.getId()));
        // A radius of 100 takes in near (0 away) and lost (50 away) but not far (500 away).
        assertEquals(Arrays.asList(near, lost), dao.photosInCircle(4000000, 7000000, 100, 10, 0));
        assertEquals(Arrays.asList(lost), dao.findAllWithoutGeoobject(10, 0));
        assertEquals(Long.valueOf(2), dao.findCountWithNameInBranch(branch, "муз"));
        // Building number "10" does not exist, so the count is zero; the street lookup below
        // ignores case.
        assertEquals(Long.valueOf(0), dao.findCountForBuildingInBranch(branch, "Ленина", "10"));
        assertEquals(2, dao.findAllForBuildingInBranch(branch, "ленина", "9", 10, 0).size());
        Double[] position = dao.getPhotoPosition(near.getId());
        assertEquals(35.93, position[1], 0.01);
        // The creation time is set even though the helper never assigns it.
        assertNotNull(far.getCreatedAt());
    }

    @Test
    public void commentThreadsAreFoundBySubjectAndCountActiveComments() {
        // The subject id is a plain number with no matching row.
        ThemeComments theme = theme(777000001L);
        User guest = user("reader");
        comment(theme, guest, new Date(System.currentTimeMillis() - 2 * HOUR));
        comment(theme, guest, new Date()).setRejected(true);
        em.flush();

        ThemeCommentsDao dao = dao(ThemeCommentsDao.class);
        assertEquals(Arrays.asList(theme), dao.findBySubjectId(777000001L));
        // Only the non-rejected comment counts as active. It is two hours old, so no active
        // comment is newer than one hour ago.
        assertEquals(1, dao.getActivCommentCountByThemeId(theme.getId()));
        assertEquals(0, dao.getActivCommentCountByThemeIdAfterDate(theme.getId(), new Date(System.currentTimeMillis() - HOUR)));
    }
}
