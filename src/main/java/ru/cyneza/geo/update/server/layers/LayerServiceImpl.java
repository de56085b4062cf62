/*
 * Implements the LayerService calls commit, update, delete, getRight and garantRight over
 * RemoteContext rows. Each public call wraps its work in an Operation and hands it to execute,
 * which parses the request, opens a DaoManager and a transaction, authenticates the caller, runs
 * the operation and writes the reply. Operations refuse by throwing RefusedException, which
 * execute turns into an unsuccessful reply after the work is rolled back; any other exception
 * leaves execute. canAdmin, canModify and canRead each include the stronger right before them.
 */
package ru.cyneza.geo.update.server.layers;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.dao.DaoManagerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManagerFactory;

import org.dom4j.DocumentException;

import ru.cyneza.connection.AuthenticationKey;
import ru.cyneza.geo.dao.GCDescriptorXMLBeanDao;
import ru.cyneza.geo.dao.LayerStyleXMLBeanDao;
import ru.cyneza.geo.dao.RemoteContextDao;
import ru.cyneza.geo.dao.UserDao;
import ru.cyneza.geo.models.layers.GCDescriptorXMLBean;
import ru.cyneza.geo.models.layers.LayerServiceTags;
import ru.cyneza.geo.models.layers.LayerStyleXMLBean;
import ru.cyneza.geo.models.layers.RemoteContext;
import ru.cyneza.geo.models.layers.RemoteContextRight;
import ru.cyneza.geo.models.layers.context.LayerContext;
import ru.cyneza.geo.models.layers.context.LayerGroupContext;
import ru.cyneza.geo.models.layers.context.LayersContext;
import ru.cyneza.plugin.layerservice.LayerService;

/**
 * The server side of the desktop's LayerServiceManager. Each call reads the zipped XML request,
 * checks its "authentificationKey" against the users table, does its work in one transaction and
 * answers with a zipped XML reply whose "successful" tag says whether it was done; when it was
 * not, nothing is changed and "information" says why. A request that can't be read, or a failure
 * of the database, reaches the client as a Hessian fault.
 *
 * A layer is kept as its LayerContext in a RemoteContext, and its style and geometry descriptor
 * XML also as the LayerStyleXMLBean and GCDescriptorXMLBean named "remote-layer-" + its id, where
 * the server's style and descriptor containers find them. The author of a group or layer may do
 * everything with it; others what its public flags and their own rights allow.
 */
public class LayerServiceImpl implements LayerService {
    /**
     * Tag names of the wire format; each must match what the client writes or reads.
     */
    private static final String AUTHENTIFICATION_KEY_TAG = "authentificationKey";
    private static final String LAYERS_CONTEXT_TAG = "layersContext";
    private static final String MODE_TAG = "mode";
    private static final String LIST_MODE = "getList";
    private static final String LAYERS_MODE = "getLayers";
    private static final String REMOTE_ID_TAG = "remoteId";
    private static final String LAYER_TAG = "layer";
    private static final String GROUP_TAG = "group";
    private static final String LAYER_CONTEXT_TAG = "layerContext";
    private static final String RIGHTS_NAME_TAG = "rightsName";
    private static final String RIGHTS_PUBLIC_READ_TAG = "rightsPublicRead";
    private static final String RIGHTS_PUBLIC_MODIFY_TAG = "rightsPublicModify";
    /**
     * The four rightsUser tags carry parallel lists: index i of each list describes the same
     * login.
     */
    private static final String RIGHTS_USER_LOGINS_TAG = "rightsUserLogins";
    private static final String RIGHTS_USER_READS_TAG = "rightsUserReads";
    private static final String RIGHTS_USER_MODIFIES_TAG = "rightsUserModifies";
    private static final String RIGHTS_USER_ADMINS_TAG = "rightsUserAdmins";

    /**
     * Attributes of a LayerContext: localId is the client's id, remoteId the id of the server's
     * RemoteContext.
     */
    private static final String LOCAL_ID_ATTRIBUTE = "localId";
    private static final String REMOTE_ID_ATTRIBUTE = "remoteId";
    /** The layer flags LayerContext takes from its descriptor; a commit replaces them. */
    private static final String[] LAYER_FLAG_ATTRIBUTES = {"selectable", "active", "direction", "directionLayerId"};
    /**
     * Example: layer 42 has its beans named remote-layer-42.
     */
    private static final String XML_BEAN_NAME_PREFIX = "remote-layer-";

    private final DaoManagerFactory daoManagerFactory;
    private final EntityManagerFactory entityManagerFactory;

    public LayerServiceImpl(DaoManagerFactory daoManagerFactory, EntityManagerFactory entityManagerFactory) {
        this.daoManagerFactory = daoManagerFactory;
        this.entityManagerFactory = entityManagerFactory;
    }

    /**
     * One call's work. It runs inside execute's transaction, writes into reply, and refuses by
     * throwing RefusedException.
     */
    private interface Operation {
        void run(TagDocument request, String login, DaoManager daoManager, TagDocument reply);
    }

    /**
     * What the user may not do; the reply carries the message.
     */
    private static class RefusedException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        RefusedException(String message) {
            super(message);
        }
    }

    @Override
    public byte[] commit(byte[] request) {
        // The LayersContext tag may be absent; commit refuses a null.
        return execute(request, new Operation() {
            public void run(TagDocument request, String login, DaoManager daoManager, TagDocument reply) {
                commit(request.getFirst(LAYERS_CONTEXT_TAG, LayersContext.class), login, daoManager, reply);
            }
        });
    }

    @Override
    public byte[] update(byte[] request) {
        return execute(request, new Operation() {
            public void run(TagDocument request, String login, DaoManager daoManager, TagDocument reply) {
                // mode picks the work: getList lists what the user may read, and getLayers sends
                // the stored contexts of the ids given.
                String mode = request.getFirst(MODE_TAG, String.class);
                if (LIST_MODE.equals(mode)) {
                    list(login, daoManager, reply);
                } else if (LAYERS_MODE.equals(mode)) {
                    for (Long remoteId : request.getAll(REMOTE_ID_TAG, Long.class)) {
                        // A missing id refuses the whole request, not just that id, since the
                        // reply is replaced.
                        RemoteContext layer = find(remoteId, daoManager);
                        // A group id is refused here even when it is readable: only layers have a
                        // stored context.
                        if (layer.isGroup() || !canRead(layer, login)) {
                            throw new RefusedException("Нет прав на чтение: " + layer.getName());
                        }
                        // The stored XML is turned back into an object, so the reply holds it as a
                        // value rather than as text.
                        reply.add(LAYER_CONTEXT_TAG, TagDocument.fromXml(layer.getLayerContextXml()));
                    }
                } else {
                    throw new RefusedException("Неизвестный режим: " + mode);
                }
            }
        });
    }

    /**
     * Removing a group removes its layers too. Ids that are gone already are passed over.
     */
    @Override
    public byte[] delete(byte[] request) {
        return execute(request, new Operation() {
            public void run(TagDocument request, String login, DaoManager daoManager, TagDocument reply) {
                RemoteContextDao remoteContextDao = daoManager.getDao(RemoteContextDao.class);
                for (Long remoteId : request.getAll(REMOTE_ID_TAG, Long.class)) {
                    // findById rather than find, so a missing id is skipped instead of refusing.
                    RemoteContext element = remoteContextDao.findById(remoteId);
                    if (element == null) {
                        continue;
                    }
                    if (element.isGroup()) {
                        // Scans every element and compares the group by instance, not by id.
                        for (RemoteContext layer : remoteContextDao.findAll()) {
                            if (layer.getGroupContext() == element) {
                                // Layers are removed before their group. If the user can't
                                // administer one of them, the refusal rolls back everything, the
                                // group and earlier layers included.
                                remove(layer, login, daoManager);
                            }
                        }
                    }
                    remove(element, login, daoManager);
                }
            }
        });
    }

    @Override
    public byte[] getRight(byte[] request) {
        return execute(request, new Operation() {
            public void run(TagDocument request, String login, DaoManager daoManager, TagDocument reply) {
                // Only a user who may administer the element may see its rights.
                RemoteContext element = findToAdmin(request.getFirst(REMOTE_ID_TAG, Long.class), login, daoManager);
                ArrayList<String> logins = new ArrayList<String>();
                ArrayList<Boolean> reads = new ArrayList<Boolean>();
                ArrayList<Boolean> modifies = new ArrayList<Boolean>();
                ArrayList<Boolean> admins = new ArrayList<Boolean>();
                // The rights are split into four index-aligned lists, which is the form
                // garantRight reads them back in.
                for (RemoteContextRight right : element.getRights()) {
                    logins.add(right.getLogin());
                    reads.add(right.isCanRead());
                    modifies.add(right.isCanModify());
                    admins.add(right.isAdmin());
                }
                // Example: rights [a: read, b: admin] reply with logins [a, b], reads [true,
                // false] and admins [false, true].
                reply.add(REMOTE_ID_TAG, element.getId()).add(RIGHTS_NAME_TAG, element.getName())
                        .add(RIGHTS_PUBLIC_READ_TAG, element.isPublicRead())
                        .add(RIGHTS_PUBLIC_MODIFY_TAG, element.isPublicModify())
                        .add(RIGHTS_USER_LOGINS_TAG, logins).add(RIGHTS_USER_READS_TAG, reads)
                        .add(RIGHTS_USER_MODIFIES_TAG, modifies).add(RIGHTS_USER_ADMINS_TAG, admins);
            }
        });
    }

    /**
     * The rights sent replace the element's rights; every login must be a user's.
     */
    @Override
    public byte[] garantRight(byte[] request) {
        return execute(request, new Operation() {
            @SuppressWarnings("unchecked")
            public void run(TagDocument request, String login, DaoManager daoManager, TagDocument reply) {
                RemoteContext element = findToAdmin(request.getFirst(REMOTE_ID_TAG, Long.class), login, daoManager);
                // The lists arrive as plain List values; the casts are unchecked, so element types
                // are only seen when an element is used.
                List<String> logins = request.getFirst(RIGHTS_USER_LOGINS_TAG, List.class);
                List<Boolean> reads = request.getFirst(RIGHTS_USER_READS_TAG, List.class);
                List<Boolean> modifies = request.getFirst(RIGHTS_USER_MODIFIES_TAG, List.class);
                List<Boolean> admins = request.getFirst(RIGHTS_USER_ADMINS_TAG, List.class);
                // A missing or false flag turns the public right off, so leaving a flag out
                // revokes it.
                element.setPublicRead(Boolean.TRUE.equals(request.getFirst(RIGHTS_PUBLIC_READ_TAG, Boolean.class)));
                element.setPublicModify(Boolean.TRUE.equals(request.getFirst(RIGHTS_PUBLIC_MODIFY_TAG, Boolean.class)));
                // Rights are replaced, not merged; if a later login is unknown, the refusal rolls
                // the clearing back.
                element.getRights().clear();
                UserDao userDao = daoManager.getDao(UserDao.class);
                // A null login list leaves the element with no per-user rights; each login takes
                // the flags at the same index, and null counts as false.
                for (int i = 0; logins != null && i < logins.size(); i++) {
                    if (userDao.findByLogin(logins.get(i)) == null) {
                        throw new RefusedException("Неизвестный пользователь: " + logins.get(i));
                    }
                    element.getRights().add(new RemoteContextRight(logins.get(i), Boolean.TRUE.equals(reads.get(i)),
                            Boolean.TRUE.equals(modifies.get(i)), Boolean.TRUE.equals(admins.get(i))));
                }
                daoManager.getDao(RemoteContextDao.class).merge(element);
            }
        });
    }

    /**
     * Order matters: the request is parsed before any database work, the transaction begins before
     * authenticate queries the users, and commit is reached only when the operation returns
     * normally.
     */
    private byte[] execute(byte[] request, Operation operation) {
        TagDocument requestTags;
        try {
            requestTags = TagDocument.read(request);
        } catch (IOException e) {
            // An unparseable request becomes an IllegalArgumentException, so the client gets a
            // fault rather than an unsuccessful reply.
            throw new IllegalArgumentException("Unreadable request: " + e.getMessage(), e);
        } catch (DocumentException e) {
            throw new IllegalArgumentException("Unreadable request: " + e.getMessage(), e);
        }
        // The reply starts as successful; operations only add to it.
        TagDocument reply = new TagDocument().add(LayerServiceTags.SUCCESSFUL_TAG, true);
        DaoManager daoManager = daoManagerFactory.createDaoManager(entityManagerFactory.createEntityManager());
        try {
            daoManager.begin();
            String login = authenticate(requestTags.getFirst(AUTHENTIFICATION_KEY_TAG, AuthenticationKey.class), daoManager);
            operation.run(requestTags, login, daoManager, reply);
            daoManager.commit();
        } catch (RefusedException e) {
            // The partial reply is dropped for a fresh one with successful set to false and the
            // refusal text as information.
            reply = new TagDocument().add(LayerServiceTags.SUCCESSFUL_TAG, false)
                    .add(LayerServiceTags.INFORMATION_TAG, e.getMessage());
        } finally {
            // rolls back what was not committed
            daoManager.close();
        }
        try {
            // Written after close, so a refused call still gets an answer; a write failure becomes
            // an IllegalStateException.
            return reply.write();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The login of the user whose key it is.
     */
    private String authenticate(AuthenticationKey key, DaoManager daoManager) {
        // A missing key, a missing login or key part, or a pair that UserDao.checkUser rejects all
        // refuse the same way.
        if (key == null || key.getLogin() == null || key.getKey() == null
                || !daoManager.getDao(UserDao.class).checkUser(key.getLogin(), key.getKey())) {
            throw new RefusedException("Неверный ключ авторизации");
        }
        return key.getLogin();
    }

    /**
     * A group whose client id is negative or missing is no group: its id goes back in
     * "fakeGroupsId" and its layers are kept without a group. A group or layer with a remote id
     * that is gone from the server is made anew. A layer without a client id ("localId") gets no
     * entry in "layerIdHashMap".
     */
    private void commit(LayersContext layersContext, String login, DaoManager daoManager, TagDocument reply) {
        if (layersContext == null) {
            throw new RefusedException("Нет слоёв для отправки");
        }
        // groupIds maps each client group id to its server id, and layerIds each localId to the
        // layer's server id; both are sent back.
        HashMap<Long, Long> groupIds = new HashMap<Long, Long>();
        HashMap<Long, Long> layerIds = new HashMap<Long, Long>();
        ArrayList<Long> fakeGroupIds = new ArrayList<Long>();
        Date now = new Date();
        // Example: group id 3 with no remoteId makes a new group, say server id 17, and sends back
        // {3=17}; group id -1 is sent back in fakeGroupsId and its layers get no group.
        for (LayerGroupContext groupContext : layersContext.getListGroupContext()) {
            RemoteContext group = null;
            if (groupContext.getId() == null || groupContext.getId() < 0) {
                fakeGroupIds.add(groupContext.getId());
            } else {
                // A group is committed before its layers, so they can be linked to it.
                group = findToCommit(groupContext.getRemoteId(), true, groupContext.getName(), login, now, daoManager);
                groupIds.put(groupContext.getId(), group.getId());
            }
            for (LayerContext layerContext : groupContext.getLayersContext()) {
                RemoteContext layer = findToCommit((Long) layerContext.getAttribute(REMOTE_ID_ATTRIBUTE), false,
                        layerContext.getName(), login, now, daoManager);
                // This also clears a layer's former group when the layer now comes under a fake
                // group.
                layer.setGroupContext(group);
                LayerContext stored = layerContext;
                // A layer seen before starts from its stored context: the incoming one is merged
                // into it, then the flag attributes are copied over, so a flag the client leaves
                // unset is stored as null.
                if (layer.getLayerContextXml() != null) {
                    stored = (LayerContext) TagDocument.fromXml(layer.getLayerContextXml());
                    stored.merge(layerContext);
                    for (String flag : LAYER_FLAG_ATTRIBUTES) {
                        stored.setAttribute(flag, layerContext.getAttribute(flag));
                    }
                }
                // The server id is put into the stored context, so the contexts that getLayers
                // returns carry it.
                stored.setAttribute(REMOTE_ID_ATTRIBUTE, layer.getId());
                layer.setLayerContextXml(TagDocument.toXml(stored));
                // The style and descriptor beans are refreshed from the stored context after
                // merging, not from the incoming one.
                saveXmlBeans(layer.getId(), stored, daoManager);
                if (layerContext.getAttribute(LOCAL_ID_ATTRIBUTE) != null) {
                    layerIds.put((Long) layerContext.getAttribute(LOCAL_ID_ATTRIBUTE), layer.getId());
                }
            }
        }
        reply.add("groupsIdHashMap", groupIds).add("layerIdHashMap", layerIds).add("fakeGroupsId", fakeGroupIds);
    }

    private RemoteContext findToCommit(Long remoteId, boolean isGroup, String name, String login, Date now,
            DaoManager daoManager) {
        RemoteContextDao remoteContextDao = daoManager.getDao(RemoteContextDao.class);
        RemoteContext element = remoteId == null ? null : remoteContextDao.findById(remoteId);
        // A new element is saved before its name and dates are set; it needs no rights check
        // because its author is the caller.
        if (element == null) {
            element = new RemoteContext();
            element.setIsGroup(isGroup);
            element.setAuthor(login);
            remoteContextDao.save(element);
        } else if (element.isGroup() != isGroup || !canModify(element, login)) {
            throw new RefusedException("Нет прав на изменение: " + element.getName());
        }
        // Both branches end here: name, commiter and lastUpdate always come from this commit,
        // while the author stays the creator.
        element.setName(name);
        element.setCommiter(login);
        element.setLastUpdate(now);
        return element;
    }

    private void saveXmlBeans(Long layerId, LayerContext layerContext, DaoManager daoManager) {
        // One upsert per bean kind, keyed by name; a null XML leaves any stored bean as it was.
        String name = XML_BEAN_NAME_PREFIX + layerId;
        if (layerContext.getStyleXml() != null) {
            LayerStyleXMLBeanDao styleDao = daoManager.getDao(LayerStyleXMLBeanDao.class);
            LayerStyleXMLBean style = styleDao.findByName(name);
            if (style == null) {
                style = new LayerStyleXMLBean();
                style.setStyleName(name);
                style.setXml(layerContext.getStyleXml());
                styleDao.save(style);
            } else {
                style.setXml(layerContext.getStyleXml());
                styleDao.merge(style);
            }
        }
        if (layerContext.getGeometryDescriptorXml() != null) {
            GCDescriptorXMLBeanDao descriptorDao = daoManager.getDao(GCDescriptorXMLBeanDao.class);
            GCDescriptorXMLBean descriptor = descriptorDao.findByName(name);
            if (descriptor == null) {
                descriptor = new GCDescriptorXMLBean();
                descriptor.setName(name);
                descriptor.setXml(layerContext.getGeometryDescriptorXml());
                descriptorDao.save(descriptor);
            } else {
                descriptor.setXml(layerContext.getGeometryDescriptorXml());
                descriptorDao.merge(descriptor);
            }
        }
    }

    /**
     * The groups and layers the user may read, as attribute maps; a group lists the ids of its
     * layers that the user may read.
     */
    private void list(String login, DaoManager daoManager, TagDocument reply) {
        // One findAll serves both passes; layers are added first, then groups.
        List<RemoteContext> all = daoManager.getDao(RemoteContextDao.class).findAll();
        for (RemoteContext layer : all) {
            if (!layer.isGroup() && canRead(layer, login)) {
                reply.add(LAYER_TAG, describe(layer, login));
            }
        }
        for (RemoteContext group : all) {
            if (group.isGroup() && canRead(group, login)) {
                ArrayList<Long> layers = new ArrayList<Long>();
                for (RemoteContext layer : all) {
                    // A group is listed when it is readable, even if none of its layers is; its
                    // layers list is then empty.
                    if (layer.getGroupContext() == group && canRead(layer, login)) {
                        layers.add(layer.getId());
                    }
                }
                HashMap<String, Object> attributes = describe(group, login);
                // Example: group 5 holding readable layers 7 and 9 gets layers [7, 9] besides its
                // other attributes.
                attributes.put("layers", layers);
                reply.add(GROUP_TAG, attributes);
            }
        }
    }

    private HashMap<String, Object> describe(RemoteContext element, String login) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("remoteId", element.getId());
        attributes.put("name", element.getName());
        attributes.put("author", element.getAuthor());
        attributes.put("commiter", element.getCommiter());
        attributes.put("type", element.isGroup() ? GROUP_TAG : LAYER_TAG);
        // A new java.util.Date built from the milliseconds, whatever Date subclass the entity
        // holds.
        attributes.put("lastupdate", new Date(element.getLastUpdate().getTime()));
        // The rights flags are computed for the calling user, so two users listing the same
        // element can see different values.
        attributes.put("canAdmin", canAdmin(element, login));
        attributes.put("canModify", canModify(element, login));
        return attributes;
    }

    private void remove(RemoteContext element, String login, DaoManager daoManager) {
        // Deleting needs the admin right, not merely the modify right.
        if (!canAdmin(element, login)) {
            throw new RefusedException("Нет прав на удаление: " + element.getName());
        }
        // Only layers have beans named remote-layer- plus their id.
        if (!element.isGroup()) {
            String name = XML_BEAN_NAME_PREFIX + element.getId();
            LayerStyleXMLBeanDao styleDao = daoManager.getDao(LayerStyleXMLBeanDao.class);
            styleDao.remove(styleDao.findByName(name));
            GCDescriptorXMLBeanDao descriptorDao = daoManager.getDao(GCDescriptorXMLBeanDao.class);
            descriptorDao.remove(descriptorDao.findByName(name));
        }
        daoManager.getDao(RemoteContextDao.class).remove(element);
    }

    private RemoteContext find(Long remoteId, DaoManager daoManager) {
        // Used for reads and admin checks: a null id or a missing row refuses, unlike delete,
        // which skips it.
        RemoteContext element = remoteId == null ? null : daoManager.getDao(RemoteContextDao.class).findById(remoteId);
        if (element == null) {
            throw new RefusedException("Не найден элемент с id " + remoteId);
        }
        return element;
    }

    private RemoteContext findToAdmin(Long remoteId, String login, DaoManager daoManager) {
        RemoteContext element = find(remoteId, daoManager);
        if (!canAdmin(element, login)) {
            throw new RefusedException("Нет прав на управление: " + element.getName());
        }
        return element;
    }

    private RemoteContextRight rightOf(RemoteContext element, String login) {
        for (RemoteContextRight right : element.getRights()) {
            // Logins match ignoring case, and the first matching right wins.
            if (right.getLogin().equalsIgnoreCase(login)) {
                return right;
            }
        }
        return null;
    }

    private boolean canAdmin(RemoteContext element, String login) {
        RemoteContextRight right = rightOf(element, login);
        // The author always administers, matched ignoring case as in rightOf.
        return element.getAuthor().equalsIgnoreCase(login) || (right != null && right.isAdmin());
    }

    private boolean canModify(RemoteContext element, String login) {
        RemoteContextRight right = rightOf(element, login);
        // Each right includes the one above it: admin implies modify, and modify implies read. So
        // a user with only a read right on a publicModify element may modify it.
        return canAdmin(element, login) || element.isPublicModify() || (right != null && right.isCanModify());
    }

    private boolean canRead(RemoteContext element, String login) {
        RemoteContextRight right = rightOf(element, login);
        // Example: a user who is not the author and has no right entry, on an element with
        // publicRead true, may read only; canModify stays false.
        return canModify(element, login) || element.isPublicRead() || (right != null && right.isCanRead());
    }
}
