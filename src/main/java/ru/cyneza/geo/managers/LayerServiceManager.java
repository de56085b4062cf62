/*
 * Connects the desktop layer manager to a remote layer service reached over Hessian. Each public
 * operation shows a loading message, builds an XML request through the shared ContextFactory
 * (authentication key first, then request tags) and zips it. It then calls the matching
 * LayerService method, unzips the reply, reads it back into that same factory, inspects its
 * "successful" and "information" tags, and hides the message. Because every reply is read into one
 * factory, isSuccess, showError and getLayers see only the tags of the latest read. The context
 * factory, connection manager and DAO factory come from setters and must be set before any
 * operation runs.
 */
package ru.cyneza.geo.managers;

import com.caucho.hessian.client.HessianRuntimeException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.connection.AuthenticationKey;
import ru.cyneza.geo.dao.DaoManagerDesktop;
import ru.cyneza.geo.dao.DaoManagerFactory;
import ru.cyneza.geo.dao.RemoteContextDao;
import ru.cyneza.geo.gui.carcase.messages.DesktopMessageFactory;
import ru.cyneza.geo.gui.layermanager.RemoteElement;
import ru.cyneza.geo.gui.layermanager.RemoteRight;
import ru.cyneza.geo.gui.layermanager.RemoteUserRight;
import ru.cyneza.geo.gui.layermanager.commands.LoadLayers;
import ru.cyneza.geo.gui.style.Style;
import ru.cyneza.geo.layers.Layer;
import ru.cyneza.geo.models.layers.LayerServiceTags;
import ru.cyneza.geo.models.layers.RemoteContextDesktop;
import ru.cyneza.geo.models.layers.context.LayerGroupContext;
import ru.cyneza.geo.models.layers.context.LayersContext;
import ru.cyneza.geo.services.unified.ContextFactory;
import ru.cyneza.geo.services.unified.DefaultDocumentBuilder;
import ru.cyneza.geo.services.unified.DefaultXMLParser;
import ru.cyneza.geo.services.unified.DocumentBuilder;
import ru.cyneza.geo.services.unified.ObjectTag;
import ru.cyneza.geo.services.unified.ObjectTagUtils;
import ru.cyneza.plugin.layerservice.LayerService;
import ru.cyneza.utils.ZipUtils;

public class LayerServiceManager {
	/**
	 * User-facing texts passed to DesktopMessageFactory; ERROR_STRING and CONNECTION_ERROR are
	 * prefixes that get a detail message appended.
	 */
	private static final String NOTHING_TO_SEND = "Среди выбранных элементов нет доступных для отправки";
	private static final String NO_DATA = "-";
	private static final String LAYER_WITHOUT_GROUP = "Без группы";
	private static final String COMMIT_SUCCESS_STRING = "Ваши данные отправленны на сервер";
	private static final String UNKNOWN_ERROR_STRING = "Произошла неизвестная ошибка";
	private static final String ERROR_STRING = "Ошибка: ";
	private static final String CONNECTION_ERROR = "Сервис не доступен: ";
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private static String WAIT_SENDING_LAYERS = "Подождите пожалуйста," + " идет отправка данных о слоях";
	private static String WAIT_UPDATING = "Подождите пожалуйста, идет загрузка слоев";
	private static String WAIT_DELETING = "Подождите пожалуйста, идет удаление";
	private static String WAIT_GET_LIST = "Подождите пожалуйста, получение списка слоев";
	private static String WAIT_SETTING_RIGHT_LAYER = "Подождите пожалуйста, идет обновление прав";
	private static String WAIT_GETTING_RIGHT_LAYER = "Подождите пожалуйста, проверка прав";
	/**
	 * Passed to every loading message so its look matches the desktop style.
	 */
	private Style style;
	/**
	 * Stays null if the constructor could not build the service URL; every operation then only
	 * shows and hides its loading message and returns null or nothing.
	 */
	private LayerService layerService;
	/**
	 * Reused for every request and reply, so tags read from one reply stay visible until the next
	 * read replaces them.
	 */
	private ContextFactory layersContextFactory;
	private ConnectionManager connectionWorker;
	private DaoManagerFactory daoManagerFactory;

	/**
	 * Only style and layerService are filled here; a MalformedURLException is logged rather than
	 * thrown, leaving the object usable but without a service.
	 */
	public LayerServiceManager(HessianServiceManager hessianServiceManager, Style style) {
		this.style = style;
		try {
			layerService = hessianServiceManager.getLayerService();
		} catch (MalformedURLException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns null when nothing is sent or the exchange fails, otherwise the "fakeGroupsId" list
	 * from the server reply.
	 */
	public List<Long> sendContextToServer(final LayersContext layersContext) {
		byte[] context;
		int countLayers = 0;
		// Sums layers over all groups: groups with 0 and 0 layers give 0 and stop the send, while
		// groups with 2 and 0 layers give 2 and proceed.
		for (LayerGroupContext lgContext : layersContext.getListGroupContext()) {
			countLayers += lgContext.getLayersContext().size();
		}
		if (countLayers == 0) {
			DesktopMessageFactory.getInstance().showInfoMessage(
					"Ошибка: " + LayerServiceManager.NOTHING_TO_SEND);
			// Returns before the loading message is created, so there is nothing to hide here.
			return null;
		}
		long uid = DesktopMessageFactory.getInstance().showTemporalLoadingMessage(WAIT_SENDING_LAYERS,
				style);
		if (layerService != null) {
			try {
				ContextFactory contextFactory = getLayersContextFactory();
				byte[] buffer = contextFactory.write(new DefaultXMLParser(new DefaultDocumentBuilder()) {
					@Override
					public Document buildDocument() {
						DocumentBuilder builder = getBuilder();
						// Resolved inside buildDocument, so the key is fetched from the connection
						// manager at the moment the request is written.
						builder.write(new ObjectTag("authentificationKey",
								getAuthKey()));
						builder.write(new ObjectTag("layersContext",
								layersContext));
						return builder.getDocument();
					}
				});
				// Requests and replies travel zipped; the reply must be unzipped before the
				// factory can parse it.
				context = layerService.commit(ZipUtils.zip(buffer));
				buffer = ZipUtils.unZip(context);
				// A reply that cannot be parsed yields false and is reported as an unknown error
				// rather than a server message.
				boolean deSuccess = contextFactory.read(buffer, new DefaultXMLParser(
						new DefaultDocumentBuilder()));
				if (!deSuccess) {
					showUnknowError();
				} else {
					if (this.isSuccess(contextFactory)) {
						DesktopMessageFactory.getInstance().showInfoMessage(
								LayerServiceManager.COMMIT_SUCCESS_STRING);
						// Records the server's local-to-remote id mapping inside one DAO
						// transaction, begun before the first lookup and committed after both maps
						// are processed.
						DaoManagerDesktop daoManagerDesktop = getDaoManagerFactory()
								.createDaoManager();
						RemoteContextDao remoteContextDao = daoManagerDesktop.getRemoteContextDao();
						daoManagerDesktop.begin();
						HashMap<Long, Long> groupId = ObjectTagUtils.findFirstObject("groupsIdHashMap",
								HashMap.class, contextFactory.getObjectTags());
						// Each group entry creates or updates the record for its local id.
						// Example: entry 5 -> 120 with no stored record saves localId 5, remoteId
						// 120, isGroup true; an existing record for 5 is merged with remoteId 120
						// instead.
						for (Long key : groupId.keySet()) {
							RemoteContextDesktop remoteContextDesktop = remoteContextDao
									.findRemoteContexByLocalId(key);
							if (remoteContextDesktop == null) {
								remoteContextDesktop = new RemoteContextDesktop();
								remoteContextDesktop.setLocalId(key);
								remoteContextDesktop.setRemoteId(groupId.get(key));
								remoteContextDesktop.setIsGroup(true);
								remoteContextDao.save(remoteContextDesktop);
							} else {
								remoteContextDesktop.setIsGroup(true);
								remoteContextDesktop.setRemoteId(groupId.get(key));
								remoteContextDao.merge(remoteContextDesktop);
							}
						}
						HashMap<Long, Long> layerId = ObjectTagUtils.findFirstObject("layerIdHashMap",
								HashMap.class, contextFactory.getObjectTags());
						// Same create-or-update step for layers, but the record is marked as not a
						// group; a local id present in both maps ends up with the layer values
						// because this loop runs second.
						for (Long key : layerId.keySet()) {
							RemoteContextDesktop remoteContextDesktop = remoteContextDao
									.findRemoteContexByLocalId(key);
							if (remoteContextDesktop == null) {
								remoteContextDesktop = new RemoteContextDesktop();
								remoteContextDesktop.setLocalId(key);
								remoteContextDesktop.setRemoteId(layerId.get(key));
								remoteContextDesktop.setIsGroup(false);
								remoteContextDao.save(remoteContextDesktop);
							} else {
								remoteContextDesktop.setIsGroup(false);
								remoteContextDesktop.setRemoteId(layerId.get(key));
								remoteContextDao.merge(remoteContextDesktop);
							}
						}
						daoManagerDesktop.commit();
						daoManagerDesktop.close();
						// The loading message is hidden here because this return skips the hide at
						// the end of the method.
						DesktopMessageFactory.getInstance().hideMessage(uid);
						return ObjectTagUtils.findFirstObject("fakeGroupsId", ArrayList.class,
								contextFactory.getObjectTags());
					} else {
						this.showError(contextFactory);
					}
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				showError(e);
			}
		}
		DesktopMessageFactory.getInstance().hideMessage(uid);
		return null;
	}

	/**
	 * Takes the "information" tag from the last reply read into the factory; without it the
	 * generic unknown-error text is shown instead.
	 */
	private void showError(ContextFactory contextFactory) {
		String info = ObjectTagUtils
				.findFirstObject("information", LayerServiceTags.INFORMATION_TAG_CLASS,
						contextFactory.getObjectTags());
		if (info == null) {
			showUnknowError();
			return;
		}
		DesktopMessageFactory.getInstance().showErrorMessage(ERROR_STRING + info);
		logger.error(info);
	}

	/**
	 * Hessian runtime failures are labelled as an unavailable service, all other exceptions get
	 * the general error prefix; both are also logged.
	 */
	private void showError(Exception e) {
		if (e instanceof HessianRuntimeException) {
			DesktopMessageFactory.getInstance().showErrorMessage(CONNECTION_ERROR + e.getMessage());
		} else {
			DesktopMessageFactory.getInstance().showErrorMessage(ERROR_STRING + e.getMessage());
		}
		logger.error(e.getMessage(), e);
	}

	private void showUnknowError() {
		DesktopMessageFactory.getInstance().showErrorMessage(ERROR_STRING + UNKNOWN_ERROR_STRING);
		logger.error(UNKNOWN_ERROR_STRING);
	}

	/**
	 * Reads the "successful" tag from the last parsed reply; a reply without it failed.
	 */
	private Boolean isSuccess(ContextFactory contextFactory) {
		Boolean success = ObjectTagUtils.findFirstObject("successful",
				LayerServiceTags.SUCCESSFUL_TAG_CLASS, contextFactory.getObjectTags());
		return Boolean.TRUE.equals(success);
	}

	/**
	 * Requests the given remote ids in "getLayers" mode. The reply is unzipped and handed to
	 * LoadLayers, which fills the given layers and checks the server's success flag; failures are
	 * only shown.
	 */
	public void updateLayers(final List<Layer> layers, final List<RemoteElement> remoteElements) {
		byte[] context;
		// Hidden at the end whether the call succeeds, fails or throws, since the catch falls
		// through to it.
		long uid = DesktopMessageFactory.getInstance().showTemporalLoadingMessage(WAIT_UPDATING, style);
		if (layerService != null) {
			ContextFactory layersContext = getLayersContextFactory();
			try {
				byte[] buffer = layersContext.write(new DefaultXMLParser(new DefaultDocumentBuilder()) {
					@Override
					public Document buildDocument() {
						DocumentBuilder builder = getBuilder();
						builder.write(new ObjectTag("authentificationKey",
								getAuthKey()));
						builder.write(new ObjectTag("mode",
								"getLayers"));
						// Writes one remoteId tag per element in list order; an empty list sends
						// only the key and the mode.
						for (RemoteElement re : remoteElements) {
							builder.write(new ObjectTag("remoteId", re
									.getRemoteId()));
						}
						return builder.getDocument();
					}
				});
				// The unzipped reply is not read into the shared factory here, so its tags stay as
				// left by the previous read.
				context = ZipUtils.unZip(layerService.update(ZipUtils.zip(buffer)));
				LoadLayers.LoadLayersFromArray loadLayersFromArray = new LoadLayers.LoadLayersFromArray(
						layers, context);
				LoadLayers loadLayers = new LoadLayers();
				loadLayers.execute(loadLayersFromArray);
			} catch (Exception e) {
				showError(e);
			}
		}
		DesktopMessageFactory.getInstance().hideMessage(uid);
	}

	/**
	 * Sends one remoteId tag per element. A server-side failure shows the server's information
	 * text.
	 */
	public void delete(final List<RemoteElement> remoteElements) {
		long uid = DesktopMessageFactory.getInstance()
				.showTemporalLoadingMessage(WAIT_DELETING, style);
		if (layerService != null) {
			ContextFactory layersContext = getLayersContextFactory();
			try {
				// Unlike the other requests this one carries no mode tag, only the key and the
				// ids.
				byte[] buffer = layersContext.write(new DefaultXMLParser(new DefaultDocumentBuilder()) {
					@Override
					public Document buildDocument() {
						DocumentBuilder builder = getBuilder();
						builder.write(new ObjectTag("authentificationKey",
								getAuthKey()));
						for (RemoteElement re : remoteElements) {
							builder.write(new ObjectTag("remoteId", re
									.getRemoteId()));
						}
						return builder.getDocument();
					}
				});
				buffer = ZipUtils.unZip(layerService.delete(ZipUtils.zip(buffer)));
				// The && short-circuits: an unparseable reply shows nothing, and only a parsed
				// reply lacking success shows the server's information text.
				if (layersContext.read(buffer, new DefaultXMLParser(new DefaultDocumentBuilder()))
						&& !this.isSuccess(layersContext)) {
					this.showError(layersContext);
				}
			} catch (Exception e) {
				showError(e);
			}
		}
		DesktopMessageFactory.getInstance().hideMessage(uid);
	}

	/**
	 * Uses the same update endpoint as updateLayers but in "getList" mode; returns the grouped
	 * list or null on any failure.
	 */
	public List<RemoteElement> getAvailableLayers() {
		byte[] context;
		long uid = DesktopMessageFactory.getInstance().showTemporalLoadingMessage(WAIT_GET_LIST, style);
		if (layerService != null) {
			ContextFactory layersContext = getLayersContextFactory();
			try {
				byte[] buffer = layersContext.write(new DefaultXMLParser(new DefaultDocumentBuilder()) {
					@Override
					public Document buildDocument() {
						DocumentBuilder builder = getBuilder();
						builder.write(new ObjectTag("authentificationKey",
								getAuthKey()));
						builder.write(new ObjectTag("mode",
								"getList"));
						return builder.getDocument();
					}
				});
				context = layerService.update(ZipUtils.zip(buffer));
				buffer = ZipUtils.unZip(context);
				boolean deSuccess = layersContext.read(buffer, new DefaultXMLParser(
						new DefaultDocumentBuilder()));
				// A reply that fails to parse falls through silently to the final hide and returns
				// null.
				if (deSuccess) {
					if (this.isSuccess(layersContext)) {
						DesktopMessageFactory.getInstance().hideMessage(uid);
						return getLayers(layersContext);
					} else {
						this.showError(layersContext);
					}
				}
			} catch (Exception e) {
				showError(e);
			}
		}
		DesktopMessageFactory.getInstance().hideMessage(uid);
		return null;
	}

	/**
	 * Returns null on any failure; on success builds a RemoteRight whose user entries come from
	 * four parallel lists in the reply.
	 */
	public RemoteRight getRightFor(final RemoteElement remoteElement) {
		byte[] context;
		long uid = DesktopMessageFactory.getInstance().showTemporalLoadingMessage(
				WAIT_GETTING_RIGHT_LAYER, style);
		if (layerService != null) {
			ContextFactory layersContext = getLayersContextFactory();
			try {
				byte[] buffer = layersContext.write(new DefaultXMLParser(new DefaultDocumentBuilder()) {
					@Override
					public Document buildDocument() {
						DocumentBuilder builder = getBuilder();
						builder.write(new ObjectTag("authentificationKey",
								getAuthKey()));
						builder.write(new ObjectTag("remoteId", remoteElement
								.getRemoteId()));
						return builder.getDocument();
					}
				});
				context = layerService.getRight(ZipUtils.zip(buffer));
				buffer = ZipUtils.unZip(context);
				boolean deSuccess = layersContext.read(buffer, new DefaultXMLParser(
						new DefaultDocumentBuilder()));
				if (deSuccess) {
					if (this.isSuccess(layersContext)) {
						Long remoteId = ObjectTagUtils.findFirstObject(
								"remoteId", Long.class,
								layersContext.getObjectTags());
						String name = ObjectTagUtils.findFirstObject(
								"rightsName", String.class,
								layersContext.getObjectTags());
						Boolean publicRead = ObjectTagUtils.findFirstObject(
								"rightsPublicRead", Boolean.class,
								layersContext.getObjectTags());
						Boolean publicModify = ObjectTagUtils.findFirstObject(
								"rightsPublicModify", Boolean.class,
								layersContext.getObjectTags());
						ArrayList<String> logins = ObjectTagUtils.findFirstObject(
								"rightsUserLogins", ArrayList.class,
								layersContext.getObjectTags());
						ArrayList<Boolean> reads = ObjectTagUtils.findFirstObject(
								"rightsUserReads", ArrayList.class,
								layersContext.getObjectTags());
						ArrayList<Boolean> modifies = ObjectTagUtils.findFirstObject(
								"rightsUserModifies", ArrayList.class,
								layersContext.getObjectTags());
						ArrayList<Boolean> admins = ObjectTagUtils.findFirstObject(
								"rightsUserAdmins", ArrayList.class,
								layersContext.getObjectTags());
						RemoteRight rr = new RemoteRight();
						rr.setRemoteId(remoteId);
						rr.setElementName(name);
						rr.setPublicRead(publicRead);
						rr.setPublicModify(publicModify);
						// Index i pairs each login with the entries at the same position in the
						// read, modify and admin lists. Example: logins [a, b], reads [true,
						// false] gives user a with read true and user b with read false.
						int i = 0;
						for (String l : logins) {
							rr.getUsersRight().add(
									new RemoteUserRight(l, reads.get(i), modifies.get(i), admins.get(i)));
							i++;
						}
						// Hidden here because the return bypasses the hide at the end of the
						// method.
						DesktopMessageFactory.getInstance().hideMessage(uid);
						return rr;
					} else {
						this.showError(layersContext);
					}
				}
			} catch (Exception e) {
				showError(e);
			}
		}
		DesktopMessageFactory.getInstance().hideMessage(uid);
		return null;
	}

	/**
	 * Sends the public flags and per-user rights in the same parallel-list form that getRightFor
	 * reads back; only a failed reply is reported.
	 */
	public void garantRightFor(final RemoteRight remoteRight) {
		byte[] context;
		long uid = DesktopMessageFactory.getInstance().showTemporalLoadingMessage(
				WAIT_SETTING_RIGHT_LAYER, style);
		if (layerService != null) {
			ContextFactory layersContext = getLayersContextFactory();
			try {
				byte[] buffer = layersContext.write(new DefaultXMLParser(new DefaultDocumentBuilder()) {
					@Override
					public Document buildDocument() {
						DocumentBuilder builder = getBuilder();
						builder.write(new ObjectTag("authentificationKey",
								getAuthKey()));
						builder.write(new ObjectTag("remoteId", remoteRight
								.getRemoteId()));
						ArrayList<String> logins = new ArrayList<String>();
						ArrayList<Boolean> reads = new ArrayList<Boolean>();
						ArrayList<Boolean> modifies = new ArrayList<Boolean>();
						ArrayList<Boolean> admins = new ArrayList<Boolean>();
						// Flattens the user rights into four lists so that position i in each list
						// belongs to the same user.
						extractRights(remoteRight, logins, reads, modifies, admins);
						builder.write(new ObjectTag("rightsPublicRead",
								remoteRight.isPublicRead()));
						builder.write(new ObjectTag("rightsPublicModify",
								remoteRight.isPublicModify()));
						builder.write(new ObjectTag("rightsUserLogins", logins));
						builder.write(new ObjectTag("rightsUserReads", reads));
						builder.write(new ObjectTag("rightsUserModifies", modifies));
						builder.write(new ObjectTag("rightsUserAdmins", admins));
						return builder.getDocument();
					}
				});
				context = layerService.garantRight(ZipUtils.zip(buffer));
				buffer = ZipUtils.unZip(context);
				boolean deSuccess = layersContext.read(buffer, new DefaultXMLParser(
						new DefaultDocumentBuilder()));
				if (deSuccess) {
					// A successful reply is silent; the caller gets no result either way.
					if (!this.isSuccess(layersContext)) {
						this.showError(layersContext);
					}
				}
			} catch (Exception e) {
				showError(e);
			}
		}
		DesktopMessageFactory.getInstance().hideMessage(uid);
	}

	/**
	 * Appends rather than replaces, so the lists must start empty for positions to line up with
	 * the users; the order follows getUsersRight.
	 */
	protected void extractRights(RemoteRight remoteRight, ArrayList<String> logins,
			ArrayList<Boolean> reads, ArrayList<Boolean> modifies, ArrayList<Boolean> admins) {
		for (RemoteUserRight ur : remoteRight.getUsersRight()) {
			logins.add(ur.getLogin());
			reads.add(ur.isCanRead());
			modifies.add(ur.isCanModify());
			admins.add(ur.isAdmin());
		}
	}

	/**
	 * Works in two passes over the last reply's tags: first all "layer" tags become childless
	 * elements, then each "group" tag moves its referenced layers out of that pool into its own
	 * child list.
	 */
	private List<RemoteElement> getLayers(ContextFactory layersContext) {
		List<RemoteElement> allLayers = new ArrayList<RemoteElement>();
		for (ObjectTag tag : layersContext.getObjectTags()) {
			if ("layer".equals(tag.getTag())) {
				HashMap<String, Object> attributes = (HashMap<String, Object>) tag.getObject();
				allLayers.add(new RemoteElement((Long) attributes.get("remoteId"),
						(String) attributes.get("name"), (String) attributes
								.get("author"), (String) attributes
								.get("commiter"), (String) attributes
								.get("type"), (Date) attributes
								.get("lastupdate"), null, (Boolean) attributes
								.get("canAdmin"), (Boolean) attributes
								.get("canModify")));
			}
		}
		List<RemoteElement> groupLayers = new ArrayList<RemoteElement>();
		for (ObjectTag tag : layersContext.getObjectTags()) {
			if ("group".equals(tag.getTag())) {
				HashMap<String, Object> attributes = (HashMap<String, Object>) tag.getObject();
				// A group's "layers" attribute holds remote ids. Example: pool 1, 2, 3 and a group
				// listing 1, 3, 7 gives the group layers 1 and 3; 7 is skipped because no layer
				// has it, and 2 stays in the pool.
				List<RemoteElement> layers = new ArrayList<RemoteElement>();
				ArrayList<Long> layersId = (ArrayList<Long>) attributes
						.get("layers");
				for (Long remoteId : layersId) {
					int index = findByIndex(remoteId, allLayers);
					if (index != -1) {
						layers.add(allLayers.get(index));
						// Removal means a layer listed by two groups appears only in the first
						// group that lists it; the later lookup returns -1.
						allLayers.remove(index);
					}
				}
				groupLayers.add(new RemoteElement((Long) attributes.get("remoteId"),
						(String) attributes.get("name"), (String) attributes
								.get("author"), (String) attributes
								.get("commiter"), (String) attributes
								.get("type"), (Date) attributes
								.get("lastupdate"), layers, (Boolean) attributes
								.get("canAdmin"), (Boolean) attributes
								.get("canModify")));
			}
		}
		// layers not referenced by any group go into a pseudo-group with id -1
		if (allLayers.size() > 0) {
			// The pseudo-group carries placeholder texts, the current time and no admin or modify
			// rights.
			groupLayers.add(new RemoteElement(Long.valueOf(-1L), LAYER_WITHOUT_GROUP,
					NO_DATA, NO_DATA, NO_DATA, Calendar.getInstance().getTime(), allLayers, false, false));
		}
		return groupLayers;
	}

	/**
	 * Linear search returning the first position whose remote id equals the given one by value, or
	 * -1; the given id must not be null since equals is called on it.
	 */
	private int findByIndex(Long remoteId, List<RemoteElement> allLayers) {
		for (int i = 0; i < allLayers.size(); i++) {
			if (remoteId.equals(allLayers.get(i).getRemoteId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Requires connectionWorker to have been set; the key is read fresh on each request.
	 */
	private AuthenticationKey getAuthKey() {
		return getConnectionWorker().getAuthenticationKey();
	}

	public ContextFactory getLayersContextFactory() {
		return layersContextFactory;
	}

	public void setLayersContextFactory(ContextFactory layersContextFactory) {
		this.layersContextFactory = layersContextFactory;
	}

	public ConnectionManager getConnectionWorker() {
		return connectionWorker;
	}

	public void setConnectionWorker(ConnectionManager connectionWorker) {
		this.connectionWorker = connectionWorker;
	}

	public LayerService getLayerService() {
		return layerService;
	}

	public void setLayerService(LayerService layerService) {
		this.layerService = layerService;
	}

	public DaoManagerFactory getDaoManagerFactory() {
		return daoManagerFactory;
	}

	public void setDaoManagerFactory(DaoManagerFactory daoManagerFactory) {
		this.daoManagerFactory = daoManagerFactory;
	}

}
