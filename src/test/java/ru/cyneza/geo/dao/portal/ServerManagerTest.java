/*
 * Checks the DaoManagerServer that the registry hands out. Its DAOs share the test's EntityManager
 * em, so rows saved through one DAO are found through another after em.flush(). The second test
 * writes navigation rows through persist and lets NavigationMessageDao.updateModuleCard commit
 * them together with the card. It then reads them back after em.clear(), so the answers come from
 * the database and not from the persistence context. Its finally block deletes those committed
 * rows in a transaction of its own.
 */
package ru.cyneza.geo.dao.portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import ru.cyneza.geo.dao.DaoManagerServer;
import ru.cyneza.geo.dao.NavigationMessageDao;
import ru.cyneza.geo.models.BinaryFileInDb;
import ru.cyneza.geo.models.PageHelp;
import ru.cyneza.geo.models.navigation.Module;
import ru.cyneza.geo.models.navigation.ModuleCardConfig;
import ru.cyneza.geo.models.navigation.NaviModuleParam;
import ru.cyneza.geo.models.navigation.NaviXMLTempletAnalogParam;
import ru.cyneza.geo.models.navigation.NaviXMLTempletDigitalParam;

/**
 * The server's DAO manager as the registry builds it for a request.
 */
public class ServerManagerTest extends PortalDaoTestBase {

    /**
     * Looks the manager up in the registry of PortalDaoTestBase, so each test works with what the
     * registry returns for its request.
     */
    private DaoManagerServer manager() throws Exception {
        return registry().getService(DaoManagerServer.class);
    }

    @Test
    public void handsOutServerDaosOnTheRequestEntityManager() throws Exception {
        DaoManagerServer manager = manager();
        // The test requires two calls to return the same UserDao instance, so the manager keeps
        // one DAO rather than building a new one per call.
        assertSame(manager.getUserDao(), manager.getUserDao());
        BinaryFileInDb file = new BinaryFileInDb();
        file.setBytes(new byte[] { 1, 2, 3 });
        file.setContentType("image/png");
        manager.getBinaryFileInDbDao().save(file);
        PageHelp help = new PageHelp();
        help.setPage("organization-edit");
        manager.getPageHelpDao().save(help);
        // Flush writes both inserts before the queries below run, so findById and the property
        // search read rows that are in the database.
        em.flush();

        assertArrayEquals(new byte[] { 1, 2, 3 }, manager.findById(BinaryFileInDb.class, file.getId()).getBytes());
        // A prefix search on the page property: "organization-edit" starts with "organization",
        // and the test expects exactly the help just saved.
        assertEquals(Arrays.asList(help), manager.getGenericDao().findAllByPropertyStartWith(PageHelp.class, "page", "organization"));
        // Relies on a user with this login that the base class's user() provides; the lookup by
        // login must return an equal entity.
        assertEquals(user("server-user"), manager.getUserDao().findByLogin("server-user"));
    }

    @Test
    public void navigationModuleCardsAreSavedAsXmlAndParamsFoundByKind() throws Exception {
        DaoManagerServer manager = manager();
        Module module = new Module();
        module.setName("Трекер");
        NaviXMLTempletAnalogParam analog = new NaviXMLTempletAnalogParam();
        analog.setName("test-voltage");
        analog.setBean(new ModuleCardConfig());
        NaviXMLTempletDigitalParam digital = new NaviXMLTempletDigitalParam();
        digital.setName("test-door");
        digital.setBean(new ModuleCardConfig());
        NaviModuleParam voltage = new NaviModuleParam();
        voltage.setModule(module);
        voltage.setTempletParam(analog);
        voltage.setValue("12.6");
        ModuleCardConfig card = new ModuleCardConfig();
        card.setTitle("Автобус 12");
        NavigationMessageDao dao = manager.getNavigationMessageDao();
        // The try starts before any persist so the cleanup in finally runs even if saving fails
        // midway; it deletes by module id and by the test- name prefix.
        try {
            persist(module);
            persist(analog);
            persist(digital);
            persist(voltage);
            // The manager commits the card, and the rows above with it.
            dao.updateModuleCard(card, module);
            // Detaching everything forces the finds below to load from the database, so they prove
            // the card and param were committed and not just cached.
            em.clear();

            assertEquals("Автобус 12", dao.findModuleCard(module.getId()).getBean().getTitle());
            // Only the analog voltage param belongs to the module, so the first analog result must
            // carry voltage's id; the digital template has no NaviModuleParam, so the digital list
            // is empty.
            assertEquals(Arrays.asList(voltage.getId()), Arrays.asList(dao.findModuleAnalogParams(module.getId()).get(0).getId()));
            assertTrue(dao.findModuleDigitalParams(module.getId()).isEmpty());
        } finally {
            em.clear();
            // Bulk JPQL deletes through executeUpdate need an active transaction, so the cleanup
            // runs between manager.begin() and manager.commit().
            manager.begin();
            // Rows are deleted child first: cards and params refer to the module through
            // module.id, so Module goes last.
            em.createQuery("delete from NaviXMLCardConfig where module.id = :id").setParameter("id", module.getId()).executeUpdate();
            em.createQuery("delete from NaviModuleParam where module.id = :id").setParameter("id", module.getId()).executeUpdate();
            // Template params have no module link and are found by the test- prefix that both of
            // them got above.
            em.createQuery("delete from NaviXMLTempletParam where name like 'test-%'").executeUpdate();
            em.createQuery("delete from Module where id = :id").setParameter("id", module.getId()).executeUpdate();
            manager.commit();
        }
    }
}
