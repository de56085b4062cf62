/*
 * Checks the organization DAOs (tags, localized tags, organization lookups and their filters,
 * Lucene search, cards, short info and business geometry) on data each test builds. place() must
 * run before organization(), because organization() reads the branch and building fields that
 * place() fills. tag() links a new tag to any number of organizations. Tests flush before
 * querying, and the search test writes its own Lucene index at the configured path before it
 * queries the organization DAO.
 */
package ru.cyneza.geo.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.lucene.analysis.ru.RussianAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.store.FSDirectory;
import org.junit.Test;

import ru.cyneza.geo.dao.ejb3.EJB3CardDao;
import ru.cyneza.geo.dao.ejb3.EJB3LuceneOrganizationDao;
import ru.cyneza.geo.dao.ejb3.EJB3OrganizationInfoDao;
import ru.cyneza.geo.dao.ejb3.EJB3TagDao;
import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.Card;
import ru.cyneza.geo.models.LocaleTag;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationBusinessGeometry;
import ru.cyneza.geo.models.OrganizationCards;
import ru.cyneza.geo.models.OrganizationShortInfo;
import ru.cyneza.geo.models.OrganizationTag;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.RestrictTag;
import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.search.LuceneInteractor;

public class OrganizationDaoTest extends DaoTestBase {

    /**
     * The fields below are set by place() and stay null in tests that don't call it.
     */
    private RSBranch branch;
    private Town town;
    private Building building;

    /** A branch with a town, a street and one building in it. */
    private void place() {
        town = new Town();
        town.setName("Тестоград");
        persist(town);
        branch = new RSBranch();
        branch.setName("Тестоградский филиал");
        branch.setTowns(Arrays.asList(town));
        persist(branch);
        Street street = new Street();
        street.setName("Ленина");
        street.setTown(town);
        persist(street);
        building = new Building();
        building.setTown(town);
        building.setStreet(street);
        building.setNumber("12");
        persist(building);
    }

    /**
     * Each call makes its own AbstractOrganization in the branch, and a non-archived Organization
     * in the building; parentId may be null.
     */
    private Organization organization(Long parentId) {
        AbstractOrganization abstractOrganization = new AbstractOrganization();
        abstractOrganization.setRsBranch(branch);
        persist(abstractOrganization);
        Organization organization = new Organization();
        organization.setAbstractOrganization(abstractOrganization);
        organization.setBuilding(building);
        organization.setArchive(false);
        organization.setParentId(parentId);
        return persist(organization);
    }

    /**
     * With no organizations given, the tag is persisted without any OrganizationTag link.
     */
    private Tag tag(String name, Organization... organizations) {
        Tag tag = new Tag();
        tag.setName(name);
        persist(tag);
        for (Organization organization : organizations) {
            OrganizationTag link = new OrganizationTag();
            link.setOrganization(organization);
            link.setTag(tag);
            persist(link);
        }
        return tag;
    }

    @Test
    public void findsTagsAndTheirUse() {
        place();
        Organization cafe = organization(null);
        Organization bar = organization(null);
        Tag cafes = tag("Кафе тестовые", cafe, bar);
        Tag bars = tag("Бары тестовые", bar);
        RestrictTag restricted = new RestrictTag();
        restricted.setBranch(branch);
        restricted.setTag(bars);
        persist(restricted);
        em.flush();

        TagDao tags = daoManager.getDao(TagDao.class);
        assertSame(cafes, tags.findExactName("КАФЕ ТЕСТОВЫЕ"));
        assertEquals(Arrays.asList(bars), ((EJB3TagDao) tags).findByNamePattern("Бары"));
        // Both cafe and bar carry the cafes tag within this branch, hence 2.
        assertEquals(2, tags.getCountUseTagInRSBranch(cafes.getId(), branch.getId()));
        // cafes, linked to two organizations, is expected before bars, linked to one.
        assertEquals(Arrays.asList(cafes, bars), tags.getTopTagsByOrganizationsId(Arrays.asList(cafe.getId(), bar.getId()), 5));
        // Both tag names contain "тестовые", yet only cafes is expected; bars is the tag held by
        // the branch's RestrictTag.
        assertEquals(Arrays.asList(cafes.getId()), tags.getTagIdsByRsbranchId(branch.getId(), "тестовые"));
        // From the bars id, only cafes is expected: it shares the organization bar with bars, and
        // bars itself is not returned.
        assertEquals(Arrays.asList(cafes), tags.findPossibleTags(branch.getId(), Arrays.asList(bars.getId()), 5));
    }

    @Test
    public void findsLocalizedTags() {
        Tag cafes = tag("Кафе тестовые");
        Tag bars = tag("Бары тестовые");
        LocaleTag english = new LocaleTag();
        // The localized tag takes the id of cafes, and the lookups by tag id find it through that
        // shared id.
        english.setId(cafes.getId());
        english.setLocale("en-US");
        english.setName("Test cafes");
        persist(english);
        em.flush();

        LocaleTagDao localeTags = daoManager.getDao(LocaleTagDao.class);
        Locale en = Locale.forLanguageTag("en-US");
        assertTrue(localeTags.isTagLocalized(cafes.getId(), en));
        assertFalse(localeTags.isTagLocalized(bars.getId(), en));
        // A tag localized for en-US doesn't count as localized for ru-RU.
        assertFalse(localeTags.isTagLocalized(cafes.getId(), Locale.forLanguageTag("ru-RU")));
        assertEquals(Arrays.asList(english), localeTags.findByTagIds(Arrays.asList(cafes.getId(), bars.getId()), en));
        // The localized name is matched without regard to case: "TEST CAFES" finds "Test cafes".
        assertEquals(Arrays.asList(english), localeTags.findTagIdsByNameAndBranchIdIgnoreCase(-1L, "TEST CAFES", en));
    }

    @Test
    public void findsTheTagsOfAnOrganization() {
        place();
        Organization organization = organization(null);
        tag("Кафе тестовые", organization);
        tag("Бары тестовые", organization);
        em.flush();

        List<OrganizationTag> links = daoManager.getDao(OrganizationTagDao.class).findByOrganization(organization);
        assertEquals(2, links.size());
        // The order of the links is not fixed, so the tag names are compared as sets.
        assertEquals(new HashSet<String>(Arrays.asList("Кафе тестовые", "Бары тестовые")),
                new HashSet<String>(Arrays.asList(links.get(0).getTag().getName(), links.get(1).getTag().getName())));
    }

    @Test
    public void findsOrganizationsByTownTagAndParent() {
        place();
        Organization head = organization(null);
        Organization branchOffice = organization(null);
        Organization archived = organization(null);
        // The archived organization stays in the same building and town but carries no tag.
        archived.setArchive(true);
        Tag cafes = tag("Кафе тестовые", head, branchOffice);
        em.flush();
        branchOffice.setParentId(head.getId());
        // The second flush writes the parent link set after the first flush.
        em.flush();
        // Only head gets an alias row, inserted natively for its abstract organization.
        em.createNativeQuery("insert into pp_alias (abstractorganization_id, name) values (:id, :name)")
                .setParameter("id", head.getAbstractOrganization().getId()).setParameter("name", "test-cafe").executeUpdate();

        OrganizationDao organizations = daoManager.getDao(OrganizationDao.class);
        // Three organizations lie in the town, and 2 are counted; the archived one is left out.
        assertEquals(2, organizations.getOrganizationCount(Arrays.asList(town.getId())));
        assertEquals("test-cafe", organizations.getOrganizationAlias(head.getId()).getAlias());
        // branchOffice has no alias row, and its alias is expected to be its abstract organization
        // id as text.
        assertEquals(String.valueOf(branchOffice.getAbstractOrganization().getId()),
                organizations.getOrganizationsAliases(Arrays.asList(branchOffice.getId())).get(0).getAlias());

        EJB3LuceneOrganizationDao dao = (EJB3LuceneOrganizationDao) organizations;
        assertEquals(new HashSet<Organization>(Arrays.asList(head, branchOffice)), new HashSet<Organization>(dao.findAllByTagId(cafes.getId())));
        dao.setOnlyParent(true);
        // Once onlyParent is set, branchOffice, which has a parent, is left out.
        assertEquals(Arrays.asList(head), dao.findAllByTagId(cafes.getId()));
        dao.setOnlyNotArchive(true);
        // With both flags on, findAllByTown leaves out the archived organization and branchOffice.
        assertEquals(Arrays.asList(head), dao.findAllByTown(town.getId()));
        // findByBuilding still returns head and branchOffice despite the onlyParent flag, and it
        // leaves out the archived organization.
        assertEquals(new HashSet<Organization>(Arrays.asList(head, branchOffice)), new HashSet<Organization>(dao.findByBuilding(building)));
    }

    /**
     * The type is indexed but not stored; the id is stored so that a hit can be turned back into
     * an organization.
     */
    private static Document document(String type, long id) {
        Document document = new Document();
        document.add(new StringField(LuceneInteractor.FIELD_TYPE, type, Store.NO));
        document.add(new StringField(LuceneInteractor.FIELD_ID, String.valueOf(id), Store.YES));
        return document;
    }

    @Test
    public void searchesOrganizationsInTheIndex() throws Exception {
        place();
        Organization pizzeria = organization(null);
        Organization bakery = organization(null);
        em.flush();
        // The index directory comes from the "paths.index" setting that the DAO is expected to
        // read, and OpenMode.CREATE replaces any index already there.
        String index = registry().getService(Configuration.class).get(String.class, "paths.index");
        // Closing the writer at the end of the try block commits the documents before the DAO
        // searches them.
        try (IndexWriter writer = new IndexWriter(FSDirectory.open(new File(index).toPath()),
                new IndexWriterConfig(new RussianAnalyzer()).setOpenMode(OpenMode.CREATE))) {
            Document document = document(LuceneInteractor.TYPE_ORGANIZATION, pizzeria.getId());
            document.add(new TextField(LuceneInteractor.FIELD_NAME, "Пиццерия Итальянские пиццы", Store.NO));
            // The full name is indexed lowercased as a single untokenized term, which is what
            // findByNameStartWith is expected to match against.
            document.add(new StringField(LuceneInteractor.FIELD_FULL_NAME, "пиццерия итальянские пиццы", Store.NO));
            document.add(new TextField(LuceneInteractor.FIELD_KEYWORDS, "пицца доставка", Store.NO));
            document.add(new TextField(LuceneInteractor.FIELD_STREET, "Ленина", Store.NO));
            document.add(new StringField(LuceneInteractor.FIELD_BUILDING, "12", Store.NO));
            document.add(new StringField(LuceneInteractor.FIELD_CONTACT, "83843123456", Store.NO));
            writer.addDocument(document);
            document = document(LuceneInteractor.TYPE_ORGANIZATION, bakery.getId());
            document.add(new TextField(LuceneInteractor.FIELD_NAME, "Пекарня", Store.NO));
            document.add(new StringField(LuceneInteractor.FIELD_FULL_NAME, "пекарня", Store.NO));
            document.add(new TextField(LuceneInteractor.FIELD_KEYWORDS, "хлеб доставка", Store.NO));
            writer.addDocument(document);
        }

        // The DaoModule listener hands the organization DAO its index.
        EJB3LuceneOrganizationDao organizations = (EJB3LuceneOrganizationDao) daoManager.getDao(OrganizationDao.class);
        // Neither query word appears in this form in the name; the match is expected through
        // shared word roots, the index having been written with RussianAnalyzer.
        assertEquals(Arrays.asList(pizzeria), organizations.findByNameRoot("итальянская пицца"));
        assertEquals(Arrays.asList(pizzeria), organizations.findByNameStartWith("Пиццерия ит"));
        assertEquals(Arrays.asList(pizzeria), organizations.findByContactValue("83843123456"));
        // "доставки" is another form of the indexed keyword "доставка", and the street and
        // building must match as well.
        assertEquals(Arrays.asList(pizzeria), organizations.findByKeywordsRootAndPosition(new String[] {"доставки"}, "ленина", "12"));
        assertEquals(Arrays.asList(pizzeria), organizations.findAdvanced("Ленина", "12", null, null));
        // Both documents carry "доставка" among their keywords, so the root search finds both.
        assertEquals(2, organizations.findByKeywordRoot("доставкой").size());
        // A towns filter holding only -1, not the id of the town from place(), removes both hits
        // from the same search.
        organizations.setTownsFilter(Arrays.asList(-1L));
        assertTrue(organizations.findByKeywordRoot("доставкой").isEmpty());
    }

    @Test
    public void findsCardsOfOrganizations() {
        place();
        Organization organization = organization(null);
        Card visa = new Card();
        visa.setName("Test Visa");
        persist(visa);
        OrganizationCards container = new OrganizationCards();
        container.setOrganization(organization);
        container.setCards(Arrays.asList(visa));
        persist(container);
        em.flush();

        EJB3CardDao cards = (EJB3CardDao) daoManager.getDao(CardDao.class);
        // The card container is found through the organization id.
        assertSame(container, cards.findContainer(organization.getId()));
        assertEquals(Arrays.asList(visa), cards.getForOrganization(organization.getId()));
        // An organization id with no container gives an empty list rather than null.
        assertTrue(cards.getForOrganization(-1L).isEmpty());
        assertSame(visa, cards.findByName("Test Visa"));
        // These lookups run the other way, from the card back to its containers and organizations.
        assertEquals(Arrays.asList(container), cards.findAllContainer(visa.getId()));
        assertEquals(Arrays.asList(organization), cards.findAllOrganization(visa.getId()));
    }

    @Test
    public void findsShortInfoAndBusinessGeometryOfOrganizations() {
        place();
        Organization organization = organization(null);
        OrganizationShortInfo info = new OrganizationShortInfo();
        info.setAbout("Пекарня на Ленина");
        info.setAbstractOrganization(organization.getAbstractOrganization());
        persist(info);
        OrganizationBusinessGeometry zone = new OrganizationBusinessGeometry();
        zone.setOrganization(organization);
        zone.setType(2);
        persist(zone);
        em.flush();

        EJB3OrganizationInfoDao infos = (EJB3OrganizationInfoDao) daoManager.getDao(OrganizationShortInfoDao.class);
        Long abstractId = organization.getAbstractOrganization().getId();
        // With a single id the method returns one entity; with a list it returns a list, in which
        // -1 simply matches nothing.
        assertSame(info, infos.findByAbstractOrganizations(abstractId));
        assertEquals(Arrays.asList(info), infos.findByAbstractOrganizations(Arrays.asList(abstractId, -1L)));
        OrganizationBusinessGeometryDao zones = daoManager.getDao(OrganizationBusinessGeometryDao.class);
        assertEquals(Arrays.asList(zone), zones.findAllBuisnessGeometry(organization, 2));
        // Business geometry is filtered by type, so asking for type 1 finds nothing for a zone of
        // type 2.
        assertTrue(zones.findAllBuisnessGeometry(organization, 1).isEmpty());
    }
}
