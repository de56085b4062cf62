/*
 * Turns advertisement positions into rows of an output database, one organization at a time. A
 * caller runs createAdvertismentTables first, then for each organization calls begin, then compile
 * once per position, then commit or rollback, and calls close once at the end. compile picks a
 * handler by the position's runtime type. Handlers build images through the image compiler and
 * file saver, record statistics, and put column values into the shared keyValue map. Some handlers
 * also insert banner rows at once or change JPA entities in their own transactions. commit writes
 * one dynamic insert built from keyValue, while close writes the tag and keyword links gathered
 * across all organizations.
 */
package ru.cyneza.geo.assembler.copiers.advertisment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import ru.cyneza.geo.assembler.copiers.advertisment.image.CompiledImage;
import ru.cyneza.geo.assembler.copiers.advertisment.image.ImageCompiler;
import ru.cyneza.geo.assembler.copiers.advertisment.image.impl.ImageIOCompiler;
import ru.cyneza.geo.assembler.copiers.descriptor.DefaultTableDescriptor;
import ru.cyneza.geo.assembler.copiers.descriptor.TagTableDescriptor;
import ru.cyneza.geo.models.Keyword;
import ru.cyneza.geo.models.OffersTag;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.advertisment.position.AdditionalTagPosition;
import ru.cyneza.geo.models.advertisment.position.AdvertismentPosition;
import ru.cyneza.geo.models.advertisment.position.AdvertismentTabPosition;
import ru.cyneza.geo.models.advertisment.position.ArticlePosition;
import ru.cyneza.geo.models.advertisment.position.BannerForOrganizationPosition;
import ru.cyneza.geo.models.advertisment.position.BannerInCardPosition;
import ru.cyneza.geo.models.advertisment.position.BannerInCardPositionN2;
import ru.cyneza.geo.models.advertisment.position.BannerInCardPositionN3;
import ru.cyneza.geo.models.advertisment.position.BannerOnMapPosition;
import ru.cyneza.geo.models.advertisment.position.BannerPosition;
import ru.cyneza.geo.models.advertisment.position.BoldTitlePosition;
import ru.cyneza.geo.models.advertisment.position.BottomSearchBannerPosition;
import ru.cyneza.geo.models.advertisment.position.ColorPlashPosition;
import ru.cyneza.geo.models.advertisment.position.CommentPosition;
import ru.cyneza.geo.models.advertisment.position.CustomTagPosition;
import ru.cyneza.geo.models.advertisment.position.KeywordPosition;
import ru.cyneza.geo.models.advertisment.position.OffersTagConfiguration;
import ru.cyneza.geo.models.advertisment.position.OffersTagPosition;
import ru.cyneza.geo.models.advertisment.position.PanoramaBannerPosition;
import ru.cyneza.geo.models.advertisment.position.SearchExamplePosition;
import ru.cyneza.geo.models.advertisment.position.SearchPriorityPosition;
import ru.cyneza.geo.models.advertisment.position.SearchPriorityPositionN2;
import ru.cyneza.geo.models.advertisment.position.SearchPriorityPositionN3;
import ru.cyneza.geo.models.advertisment.position.SearchPriorityPositionN4;
import ru.cyneza.geo.models.advertisment.position.SearchPriorityPositionN5;
import ru.cyneza.geo.models.advertisment.position.SplashScreenBannerPosition;
import ru.cyneza.geo.models.advertisment.position.StartSearchBannerPosition;
import ru.cyneza.geo.models.advertisment.position.StartSearchBannerPositionDouble;
import ru.cyneza.geo.models.advertisment.position.StartSearchBannerPositionNormal;
import ru.cyneza.geo.models.advertisment.position.StartSearchBannerPositionTriple;
import ru.cyneza.geo.models.advertisment.position.ToolsPanelBannerPosition;

public class AdvertismentPositionCompiler {
	protected static Logger logger = LoggerFactory.getLogger(AdvertismentPositionCompiler.class);

	/**
	 * Public list of the position classes this compiler knows. The order here has no effect on
	 * compile, which checks types through its own instanceof chain.
	 */
	public final static Class<?>[] ADVERTISMENT_POSITION_CLASSES = { AdditionalTagPosition.class, AdvertismentTabPosition.class, ArticlePosition.class, BannerInCardPosition.class, BannerInCardPositionN2.class, BannerInCardPositionN3.class, BannerOnMapPosition.class,
			BoldTitlePosition.class, BottomSearchBannerPosition.class, ColorPlashPosition.class, CommentPosition.class, CustomTagPosition.class, KeywordPosition.class, OffersTagPosition.class, SearchExamplePosition.class, SearchPriorityPosition.class,
			SearchPriorityPositionN2.class, SearchPriorityPositionN3.class, SearchPriorityPositionN4.class, SearchPriorityPositionN5.class, SplashScreenBannerPosition.class, StartSearchBannerPosition.class, StartSearchBannerPositionNormal.class,
			StartSearchBannerPositionDouble.class, StartSearchBannerPositionTriple.class, ToolsPanelBannerPosition.class, PanoramaBannerPosition.class, BannerForOrganizationPosition.class };

	/**
	 * Schema of the per-organization row. commit builds its column list from keyValue keys, so
	 * every key a handler puts must match a column here. No column is declared NOT NULL, so
	 * columns no position set stay null.
	 */
	private static final String sqlite3_sqlCreateAdvertismentTable = "create table organizationAdvertisment ("
			+ "organization_id bigint,"
			+ "advertismenttextpath varchar(255),"
			+ "bannerbottom varchar(255),"
			+ "bannerincard varchar(255),"
			+ "bannerininstrumentpanel varchar(255),"
			+ "bannerinstartworksearch varchar(255),"
			+ "bannerinstartworkposition int,"
			+ "boldtitle int2,"
			+ "commentincard varchar(500),"
			+ "commentincardshowalways int2,"
			+ "searchexample varchar(255),"
			+ "searchpriority bigint,"
			+ "selectcolor int,"
			+ "bannersplash varchar(255),"
			+ "splashnumber int,"
			+ "banneronmap varchar(255),"
			+ "banneronmapX real,"
			+ "banneronmapY real,"
			+ "tab varchar(255),"
			+ "tabtag bigint,"
			+ "taburl varchar(255),"
			+ "panoramaBannerSmall varchar(255),"
			+ "panoramaBannerBig varchar(255),"
			+ "panoramaBannerX real,"
			+ "panoramaBannerY real,"
			+ "bannerForOrganization varchar(255),"
			+ "bannerForOrganizationX real,"
			+ "bannerForOrganizationY real)";

	/**
	 * The banner tables with coordinates are filled by their handlers during compile rather than
	 * at commit. Their rows therefore exist even when the organization is later rolled back or
	 * commit finds nothing to insert.
	 */
	private static final String sqlite_sqlCreatePanoramaBannerTable = "create table advertisment_PanoramaBanner (organization_id bigint, bannerSmall varchar(255), bannerBig varchar(255), bannerX real, bannerY real);";

	private static final String sqlite_sqlInsertPanoramaBanner = "insert into advertisment_PanoramaBanner (organization_id, bannerSmall, bannerBig, bannerX, bannerY) values (?, ?, ?, ?, ?);";

	private static final String sqlite_sqlCreateBannerOnMapTable = "create table advertisment_BannerOnMap (organization_id bigint, banner varchar(255), bannerX real, bannerY real);";

	private static final String sqlite_sqlInsertBannerOnMap = "insert into advertisment_BannerOnMap (organization_id, banner, bannerX, bannerY) values (?, ?, ?, ?);";

	private static final String sqlite_sqlCreateBannerForOrganizationTable = "create table advertisment_BannerForOrganization (organization_id bigint, banner varchar(255),bannerX real,bannerY real);";

	private static final String sqlite_sqlInsertBannerForOrganization = "insert into advertisment_BannerForOrganization (organization_id, banner, bannerX, bannerY) values (?, ?, ?, ?);";

	/**
	 * Adds advertisement columns straight onto the organization table. createAdvertismentTables
	 * runs these only when legacySupport is true, and commit then copies the legacyColumns subset
	 * into them.
	 */
	private static final String[] sqlite3_sqlLeagcyAlterTable = { "alter table organization add column advertismenttextpath varchar(255)",
			"alter table organization add column bannerbottom varchar(255)", "alter table organization add column bannerincard varchar(255)", "alter table organization add column bannerininstrumentpanel varchar(255)",
			"alter table organization add column bannerinstartworksearch varchar(255)", "alter table organization add column boldtitle int2", "alter table organization add column commentincard varchar(500)",
			"alter table organization add column commentincardshowalways int2", "alter table organization add column searchexample varchar(255)", "alter table organization add column searchpriority bigint",
			"alter table organization add column selectcolor int", "alter table organization add column bannersplash varchar(255)", "alter table organization add column splashnumber int",
			"alter table organization add column logoonmap int" };

	/**
	 * The two link tables are filled only by close, from the additionalKeywords and additionalTags
	 * maps.
	 */
	private static final String sqlite_sqlCreateAdvertismentKeywordsTable = "create table advertisment_keywords(keyword_id bigint, organization_id bigint);";
	private static final String sqlite_sqlCreateAdvertismentTagsTable = "create table advertisment_tags(tag_id bigint, organization_id bigint);";

	/**
	 * Keys that commit also writes to the organization table when legacySupport is on. A key not
	 * in this list is written only to organizationAdvertisment.
	 */
	private final List<String> legacyColumns = Arrays.asList("advertismenttextpath", "bannerbottom", "bannerincard", "bannerininstrumentpanel", "bannerinstartworksearch", "boldtitle", "commentincard",
			"commentincardshowalways", "searchexample", "searchpriority", "selectcolor", "bannersplash", "splashnumber");

	private final AdvertismentPosition.FileSaver fileSaver;
	private final ImageCompiler imageCompiler;
	private final EntityManager em;
	private final JdbcTemplate jt;

	private final boolean legacySupport;

	/**
	 * Column name mapped to value for the organization being compiled. It holds organization_id
	 * from begin onward, and a non-empty map is what makes begin refuse to start another
	 * organization. A later put to the same key overwrites an earlier one.
	 */
	private final Map<String, Object> keyValue;
	/**
	 * Replaced on each begin and null before the first one, so every handler that records
	 * statistics needs begin to have run.
	 */
	private AdvertismentStatisitcs statistics;

	/**
	 * Both maps collect entries across all organizations and are never cleared by commit or
	 * rollback; close writes them out.
	 */
	private final Map<Long, List<Keyword>> additionalKeywords;
	private final Map<Long, List<Long>> additionalTags;

	private final List<DefaultTableDescriptor> descriptors;

	/**
	 * Classes that compile could not handle. Being a set, each class is logged once per
	 * organization by resetTransaction.
	 */
	private final Set<Class<? extends AdvertismentPosition>> unsupportedPositions;
	/**
	 * Id taken from the last begin. getBannerPositionOrganization falls back to it when a banner
	 * position names no organization.
	 */
	private Long organization;

	/**
	 * The image compiler is always an ImageIOCompiler created here, and the descriptor list is
	 * kept as passed.
	 */
	public AdvertismentPositionCompiler(final AdvertismentPosition.FileSaver fs, final EntityManager em, final JdbcTemplate jt, final boolean legacySupport, final List<DefaultTableDescriptor> descriptors) {
		this.fileSaver = fs;
		this.imageCompiler = new ImageIOCompiler();
		this.em = em;
		this.jt = jt;
		this.legacySupport = legacySupport;
		this.keyValue = new HashMap<>();
		this.additionalKeywords = new HashMap<>();
		this.additionalTags = new HashMap<>();
		this.descriptors = descriptors;

		this.unsupportedPositions = new HashSet<>();
	}

	/**
	 * Static, so it can run before any instance exists. The exception message quotes the
	 * organizationAdvertisment statement whichever of the six creates failed, and the cause is
	 * attached. Plain create table statements fail if the tables already exist.
	 */
	public static void createAdvertismentTables(final JdbcTemplate jt, final boolean legacySupport) {
		String sqlCreateAdvertismentTable = sqlite3_sqlCreateAdvertismentTable;
		try {
			jt.update(sqlCreateAdvertismentTable);
			jt.update(sqlite_sqlCreateAdvertismentKeywordsTable);
			jt.update(sqlite_sqlCreateAdvertismentTagsTable);
			jt.update(sqlite_sqlCreateBannerOnMapTable);
			jt.update(sqlite_sqlCreateBannerForOrganizationTable);
			jt.update(sqlite_sqlCreatePanoramaBannerTable);
		}
		catch(DataAccessException e) {
			throw new IllegalStateException("Unable to create organizationAdvertisment table, with: " + sqlCreateAdvertismentTable, e);
		}

		String[] sqlLeagcyAlterTable = sqlite3_sqlLeagcyAlterTable;
		// With legacy support off the array is swapped for an empty one, so the loop below runs no
		// statements.
		if(!legacySupport) {
			sqlLeagcyAlterTable = new String[] {};
		}
		// Each alter gets its own try, so the message names the exact statement that failed; the
		// first failure stops the rest.
		for(String alterSql : sqlLeagcyAlterTable) {
			try {
				jt.update(alterSql);
			}
			catch(DataAccessException e) {
				throw new IllegalStateException("Unable to add column, with: " + alterSql, e);
			}
		}
	}

	/**
	 * The first matching branch wins. Handlers that write the same key overwrite each other in
	 * order of compilation. For example, ColorPlashPosition followed by OffersTagPosition leaves
	 * selectcolor as OFFERS_COLOR, and the reverse order leaves the plash color.
	 */
	public void compile(final Organization organization, final AdvertismentPosition position) throws IOException {
		if(position instanceof AdditionalTagPosition) {
			compileAdditionalTagPosition(organization, (AdditionalTagPosition)position);
		}
		else if(position instanceof AdvertismentTabPosition) {
			compileAdvertismentTabPosition((AdvertismentTabPosition)position);
		}
		else if(position instanceof ArticlePosition) {
			compileArticlePosition((ArticlePosition)position);
		}
		else if(position instanceof BannerInCardPosition || position instanceof BannerInCardPositionN2 || position instanceof BannerInCardPositionN3) {
			// The three card-banner variants share the bannerincard column, so if several are
			// compiled the last one's file is kept.
			compileBannerInCardPosition((BannerPosition)position);
		}
		else if(position instanceof BannerOnMapPosition) {
			compileBannerOnMapPosition((BannerOnMapPosition)position);
		}
		else if(position instanceof BoldTitlePosition) {
			compileBoldTitlePosition((BoldTitlePosition)position);
		}
		else if(position instanceof BottomSearchBannerPosition) {
			compileBottomSearchBannerPosition((BottomSearchBannerPosition)position);
		}
		else if(position instanceof ColorPlashPosition) {
			compileColorPlashPosition((ColorPlashPosition)position);
		}
		else if(position instanceof CommentPosition) {
			compileCommentPosition((CommentPosition)position);
		}
		else if(position instanceof CustomTagPosition) {
			compileCustomTagPosition(organization, (CustomTagPosition)position);
		}
		else if(position instanceof KeywordPosition) {
			compileKeywordPosition(organization, (KeywordPosition)position);
		}
		else if(position instanceof OffersTagPosition) {
			compileOffersTagPosition(organization, (OffersTagPosition)position);
		}
		else if(position instanceof SearchExamplePosition) {
			compileSearchExamplePosition((SearchExamplePosition)position);
		}
		else if(position instanceof SearchPriorityPosition) {
			compileSearchPriorityPosition((SearchPriorityPosition)position);
		}
		else if(position instanceof SplashScreenBannerPosition) {
			compileSplashScreenBannerPosition((SplashScreenBannerPosition)position);
		}
		else if(position instanceof StartSearchBannerPosition) {
			compileStartSearchBannerPosition((StartSearchBannerPosition)position);
		}
		else if(position instanceof ToolsPanelBannerPosition) {
			compileToolsPanelBannerPosition((ToolsPanelBannerPosition)position);
		}
		else if(position instanceof PanoramaBannerPosition) {
			compilePanoramaBannerPosition((PanoramaBannerPosition)position);
		}
		else if(position instanceof BannerForOrganizationPosition) {
			compileBannerForOrganizationPosition((BannerForOrganizationPosition)position);
		}
		else {
			// Types no branch matches are collected instead of thrown, so the organization still
			// commits. They are logged in resetTransaction.
			unsupportedPositions.add(position.getClass());
		}
	}

	/**
	 * Flat key/value pairs with the key at each even index, e.g. {"image-file", path, "width",
	 * "120", ...}. Numbers are turned into strings by concatenation.
	 */
	private String[] imageAttributes(final CompiledImage compiledImage) {
		return new String[] { "image-file", compiledImage.file(), "width", compiledImage.width() + "", "heigth", compiledImage.height() + "", "size", compiledImage.size() + "" };
	}

	/**
	 * Concatenates a1 then a2. For lengths 8 and 2 the result has 10 entries, with a2 at indices 8
	 * and 9. Key/value pairing holds as long as both inputs have even length.
	 */
	private String[] apply(final String[] a1, final String[] a2) {
		String[] a = new String[a1.length + a2.length];
		for(int i = 0; i < a1.length; i++) {
			a[i] = a1[i];
		}
		for(int i = 0; i < a2.length; i++) {
			a[i + a1.length] = a2[i];
		}
		return a;
	}

	/**
	 * Maps a null coordinate to 0.0 so the map and the SQL insert always get a primitive value.
	 */
	private double flat(final Double value) {
		return value == null ? 0d : value;
	}

	/**
	 * Maps null to 0, so a start-search banner with no position is stored at position 0.
	 */
	private long flat(final Long value) {
		return value == null ? 0l : value;
	}

	/**
	 * Writes the banner both to the three keyValue columns and, right away, to
	 * advertisment_BannerForOrganization. The row's organization comes from the position itself
	 * when it has one.
	 */
	private void compileBannerForOrganizationPosition(final BannerForOrganizationPosition position) throws IOException {
		CompiledImage compiledImage = imageCompiler.compile(position.getFile().getBytes(), fileSaver, position);
		String banner = compiledImage.file();
		double bannerX = flat(position.getX());
		double bannerY = flat(position.getY());

		keyValue.put("bannerForOrganization", banner);
		keyValue.put("bannerForOrganizationX", bannerX);
		keyValue.put("bannerForOrganizationY", bannerY);

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), imageAttributes(compiledImage)));

		jt.update(sqlite_sqlInsertBannerForOrganization, new Object[] { getBannerPositionOrganization(position), banner, bannerX, bannerY });
	}

	/**
	 * Compiles two images from one position, the small file and the panorama file, through the
	 * same file saver. Statistics are the 8 image entries of the small image plus 12 panorama
	 * entries, 20 in all.
	 */
	private void compilePanoramaBannerPosition(final PanoramaBannerPosition position) throws IOException {
		CompiledImage small = imageCompiler.compile(position.getFile().getBytes(), fileSaver, position);
		CompiledImage big = imageCompiler.compile(position.getPanoramaFile().getBytes(), fileSaver, position);

		String bannerSmall = small.file();
		String bannerBig = big.file();
		double bannerX = flat(position.getX());
		double bannerY = flat(position.getY());

		keyValue.put("panoramaBannerSmall", bannerSmall);
		keyValue.put("panoramaBannerBig", bannerBig);
		keyValue.put("panoramaBannerX", bannerX);
		keyValue.put("panoramaBannerY", bannerY);

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), apply(imageAttributes(small), new String[] { "panorama-file", bannerBig, "panorama-width", big.width() + "",
				"panorama-heigth", big.height() + "", "panorama-size", big.size() + "", "panorama-x", bannerX + "", "panorama-y", bannerY + "" })));

		jt.update(sqlite_sqlInsertPanoramaBanner, new Object[] { getBannerPositionOrganization(position), bannerSmall, bannerBig, bannerX, bannerY });
	}

	/**
	 * Stores only the compiled file path; the image's size and dimensions go only to statistics.
	 */
	private void compileToolsPanelBannerPosition(final ToolsPanelBannerPosition position) throws IOException {
		CompiledImage banner = imageCompiler.compile(position.getFile().getBytes(), fileSaver, position);
		keyValue.put("bannerininstrumentpanel", banner.file());

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), imageAttributes(banner)));
	}

	private void compileStartSearchBannerPosition(final StartSearchBannerPosition position) throws IOException {
		CompiledImage banner = imageCompiler.compile(position.getFile().getBytes(), fileSaver, position);
		keyValue.put("bannerinstartworksearch", banner.file());
		// flat turns a null position into 0 before it is stored.
		keyValue.put("bannerinstartworkposition", flat(position.getPosition()));

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), imageAttributes(banner)));
	}

	private void compileSplashScreenBannerPosition(final SplashScreenBannerPosition position) throws IOException {
		CompiledImage banner = imageCompiler.compile(position.getFile().getBytes(), fileSaver, position);
		keyValue.put("bannersplash", banner.file());
		// buildSplashBanner later calls longValue on this value, so a splash banner whose order is
		// null fails there.
		keyValue.put("splashnumber", position.getBannerOrder());

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), apply(imageAttributes(banner), new String[] { "splash-number", position.getBannerOrder() + "" })));
	}

	private void compileSearchPriorityPosition(final SearchPriorityPosition position) {
		// With no rate the position leaves no trace: no column and no statistics. The rate is
		// narrowed with intValue before storage.
		if(position.getPriorityRate() != null) {
			keyValue.put("searchpriority", position.getPriorityRate().intValue());

			statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), new String[] { "priority-rate", position.getPriorityRate().intValue() + "" }));
		}
	}

	private void compileSearchExamplePosition(final SearchExamplePosition position) {
		keyValue.put("searchexample", position.getText());

		// Concatenating with "" shows a null text as "null" in statistics, while the column itself
		// receives null.
		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), new String[] { "search-example", position.getText() + "" }));
	}

	/**
	 * Keeps a single OffersTag entity: the first result of the query is reused, otherwise a new
	 * one is made. Each call overwrites its article with a freshly saved file and its tag id with
	 * the configured tag. It runs inside the transaction its caller opened. The returned object is
	 * the one passed to merge, and the caller reads only its tag id.
	 */
	private OffersTag processOffersTag(final OffersTagConfiguration configuration) {
		List<?> found = em.createQuery("from OffersTag").getResultList();
		OffersTag result = found.isEmpty() ? null : (OffersTag)found.get(0);
		if(result == null) {
			result = new OffersTag();
		}

		result.setArticle(fileSaver.saveFile(configuration.getArticle()));
		result.setTagId(configuration.getTag().getId());

		em.merge(result);

		return result;
	}

	/**
	 * In one transaction, this updates the OffersTag record and adds the organization to that
	 * tag's organizations. It then sets selectcolor to the offers color and registers the tag so
	 * close writes an advertisment_tags row.
	 */
	private void compileOffersTagPosition(final Organization organization, final OffersTagPosition position) {
		em.getTransaction().begin();
		OffersTag offersTag = processOffersTag(position.getConfiguration());

		Tag tag = em.find(Tag.class, offersTag.getTagId());
		tag.getOrganizations().add(organization);
		em.getTransaction().commit();

		keyValue.put("selectcolor", OffersTagPosition.OFFERS_COLOR);

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), new String[] { "tag-name", tag.getName(), "tag-id", tag.getId() + "" }));

		registerAdditionalTag(organization.getId(), tag.getId());
	}

	/**
	 * Splits the text on commas, trims each part and lowercases it, and skips parts that end up
	 * empty. For example " Pizza, ,Sushi " yields "pizza" and "sushi". A new Keyword entity is
	 * persisted for each name, even when one with that name already exists.
	 */
	private void compileKeywordPosition(final Organization organization, final KeywordPosition position) {
		List<Keyword> addedKeywords = new ArrayList<Keyword>();

		em.getTransaction().begin();
		for(String name : position.getText().split(",")) {
			name = name.trim().toLowerCase();
			if(StringUtils.isEmpty(name)) {
				continue;
			}
			Keyword keyword = new Keyword();
			keyword.setName(name);
			em.persist(keyword);
			addedKeywords.add(keyword);
		}
		// Committing here flushes the new keywords and gives them their generated ids, which
		// compileAdditionalKeywords requires. The second transaction then attaches them to the
		// organization.
		em.getTransaction().commit();

		em.getTransaction().begin();
		organization.getKeywords().addAll(addedKeywords);
		em.getTransaction().commit();

		// A second KeywordPosition for the same organization adds to the list of the first.
		if(additionalKeywords.containsKey(organization.getId())) {
			additionalKeywords.get(organization.getId()).addAll(addedKeywords);
		}
		else {
			additionalKeywords.put(organization.getId(), addedKeywords);
		}

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), new String[] { "keywords", position.getText() }));
	}

	/**
	 * Creates a new Tag named from the position on every call and links it to the organization.
	 * The id assigned by persistence goes into statistics and is registered for advertisment_tags.
	 */
	private void compileCustomTagPosition(final Organization organization, final CustomTagPosition position) {
		Tag tagTo = new Tag();
		tagTo.setName(position.getTag());

		em.getTransaction().begin();
		em.persist(tagTo);
		tagTo.getOrganizations().add(organization);
		em.getTransaction().commit();

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), new String[] { "tag-name", tagTo.getName(), "tag-id", tagTo.getId() + "" }));

		registerAdditionalTag(organization.getId(), tagTo.getId());
	}

	/**
	 * Creates the organization's list on first use. Duplicates are kept, so the same tag
	 * registered twice produces two rows in close.
	 */
	private void registerAdditionalTag(final Long organizationId, final Long tagId) {
		if(!additionalTags.containsKey(organizationId)) {
			additionalTags.put(organizationId, new ArrayList<Long>());
		}
		additionalTags.get(organizationId).add(tagId);
	}

	private void compileCommentPosition(final CommentPosition position) {
		// A null flag counts as false, stored as 0; true is stored as 1 in the int2 column.
		boolean showAlways = position.getShowAlways() == null ? false : position.getShowAlways();

		keyValue.put("commentincard", position.getComment());
		keyValue.put("commentincardshowalways", showAlways ? 1 : 0);

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), new String[] { "comment", position.getComment(), "show-always", showAlways + "" }));
	}

	private void compileColorPlashPosition(final ColorPlashPosition position) {
		// Stores the color's key, not the color object, in selectcolor.
		keyValue.put("selectcolor", position.getColor().getKey());

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), new String[] { "color", position.getColor().getKey() + "" }));
	}

	private void compileBottomSearchBannerPosition(final BottomSearchBannerPosition position) throws IOException {
		CompiledImage banner = imageCompiler.compile(position.getFile().getBytes(), fileSaver, position);
		keyValue.put("bannerbottom", banner.file());

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), imageAttributes(banner)));
	}

	private void compileBoldTitlePosition(final BoldTitlePosition position) {
		// Sets boldtitle to the constant 1; without this position the column stays null.
		keyValue.put("boldtitle", 1);

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), new String[] { "boldtitle", "1" }));
	}

	/**
	 * Like the organization banner, this fills keyValue and inserts into advertisment_BannerOnMap
	 * at once, with null coordinates stored as 0.0.
	 */
	private void compileBannerOnMapPosition(final BannerOnMapPosition position) throws IOException {
		CompiledImage compiledBanner = imageCompiler.compile(position.getFile().getBytes(), fileSaver, position);
		String banner = compiledBanner.file();

		double bannerX = flat(position.getX());
		double bannerY = flat(position.getY());

		keyValue.put("banneronmap", banner);
		keyValue.put("banneronmapX", bannerX);
		keyValue.put("banneronmapY", bannerY);

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), imageAttributes(compiledBanner)));

		jt.update(sqlite_sqlInsertBannerOnMap, new Object[] { getBannerPositionOrganization(position), banner, bannerX, bannerY });
	}

	private void compileBannerInCardPosition(final BannerPosition position) throws IOException {
		CompiledImage banner = imageCompiler.compile(position.getFile().getBytes(), fileSaver, position);
		keyValue.put("bannerincard", banner.file());

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), imageAttributes(banner)));
	}

	private void compileArticlePosition(final ArticlePosition position) {
		// The article is saved as a raw file through the file saver, without the image compiler.
		// Statistics give its size in whole KiB, rounded down, so 3000 bytes shows as "2".
		String path = fileSaver.saveFile(position.getFile().getBytes());
		keyValue.put("advertismenttextpath", path);

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), new String[] { "article", path, "size", (position.getFile().getBytes().length / 1024) + "" }));
	}

	private void compileAdvertismentTabPosition(final AdvertismentTabPosition position) throws IOException {
		CompiledImage tab = imageCompiler.compile(position.getFile().getBytes(), fileSaver, position);
		keyValue.put("tab", tab.file());

		// A tag with an id takes precedence and only tabtag is set. The url is used only when
		// there is no tag or the tag's id is null, and at most one of the two columns is filled.
		if(position.getTag() != null && position.getTag().getId() != null) {
			keyValue.put("tabtag", position.getTag().getId());
		}
		else if(position.getUrl() != null) {
			keyValue.put("taburl", position.getUrl());
		}

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), imageAttributes(tab)));
	}

	private void compileAdditionalTagPosition(final Organization organization, final AdditionalTagPosition position) {
		// A position with no tag is logged and skipped without recording statistics.
		if(position.getTag() == null) {
			logger.warn("Null tag in AdditionalTagPosition");
			return;
		}
		// Loads the existing tag by id and adds the organization in one transaction, then
		// registers the tag for advertisment_tags.
		em.getTransaction().begin();

		Tag tagTo = em.find(Tag.class, position.getTag().getId());
		tagTo.getOrganizations().add(organization);

		em.getTransaction().commit();

		statistics.addPosition(new PositionStatistics(position.getClass().getCanonicalName(), new String[] { "tag-name", tagTo.getName(), "tag-id", tagTo.getId() + "" }));

		registerAdditionalTag(organization.getId(), tagTo.getId());
	}

	/**
	 * Refuses to start while keyValue still holds the previous organization's data, so every begin
	 * must be followed by a successful commit or a rollback. Statistics are replaced here, and
	 * organization_id becomes the first key.
	 */
	public void begin(final Organization organization) {
		if(keyValue.size() > 0) {
			throw new IllegalStateException("You must commit before begin");
		}
		this.organization = organization.getId();

		statistics = new AdvertismentStatisitcs(organization);

		keyValue.put("organization_id", this.organization);
	}

	public AdvertismentStatisitcs commit() {
		// The keys are copied into a list once, so the column names and the argument values below
		// are read in the same order from the unordered HashMap.
		List<String> keySet = new ArrayList<>(keyValue.keySet());

		StringBuilder compiledInfo = new StringBuilder("Compiled: ");
		for(String key : keySet) {
			compiledInfo.append(key).append(" = ").append(keyValue.get(key)).append(", ");
		}
		logger.info(compiledInfo.toString());

		// Only organization_id present means no position produced a column, so no row is written.
		// This path clears keyValue directly, without resetTransaction, so unsupported classes are
		// not logged here.
		if(keyValue.size() < 2) { // organization_id + 1 value 
			keyValue.clear();
			logger.warn("Empty advetisment position (nothing to insert into database)");
			return statistics;
		}

		StringBuilder insert = new StringBuilder();
		// With keys organization_id, boldtitle and searchexample, "?, " is repeated 2 times and a
		// final "?" is added. That gives columns (organization_id, boldtitle, searchexample) with
		// values(?, ?, ?).
		insert.append("insert into organizationAdvertisment(").append(StringUtils.join(keySet, ", "));
		insert.append(") values(").append(StringUtils.repeat("?, ", keyValue.size() - 1)).append("?)");

		String sql = insert.toString();
		List<Object> args = new ArrayList<Object>();
		for(String key : keySet) {
			args.add(keyValue.get(key));
		}

		try {
			jt.update(sql, args.toArray());
		}
		catch(DataAccessException e) {
			throw new IllegalStateException("Unable to insert advertisment, sql: " + sql + " args: " + StringUtils.join(args, ", "), e);
		}

		// Issues one update per legacy column present. For example, keys boldtitle and
		// searchexample give two updates on the organization row whose id equals organization_id.
		if(legacySupport) {
			for(String column : keySet) {
				if(legacyColumns.contains(column)) {
					String updateSql = "update organization set " + column + "=? where id = ?";
					try {
						jt.update(updateSql, keyValue.get(column), keyValue.get("organization_id"));
					}
					catch(DataAccessException e) {
						throw new IllegalStateException("Unable to update organization table, sql: " + updateSql + " args: " + StringUtils.join(new Object[] { keyValue.get("organization_id"), keyValue.get(column) }, ", "), e);
					}
				}
			}
		}

		// Reached only after every write succeeded, which clears the map for the next begin.
		resetTransaction();

		return statistics;
	}

	/**
	 * Discards only the collected columns and reports unsupported classes. Banner rows already
	 * inserted, committed JPA changes, and queued tags and keywords all remain.
	 */
	public void rollback() {
		resetTransaction();
	}

	private void resetTransaction() {
		keyValue.clear();

		for(Class<?> cls : unsupportedPositions) {
			logger.warn("Unsupported advertisment position class: '" + cls.getCanonicalName() + "'");
		}
		unsupportedPositions.clear();
	}

	/**
	 * Must be called before commit, because commit clears keyValue. Returns null when no splash
	 * position was compiled; the article path is null if no article position was compiled.
	 */
	public OrganizationSplashBanner buildSplashBanner() {
		if(keyValue.containsKey("bannersplash")) {
			return new OrganizationSplashBanner((String)keyValue.get("bannersplash"), ((Number)keyValue.get("splashnumber")).longValue(), (String)keyValue.get("advertismenttextpath"),
					((Number)keyValue.get("organization_id")).longValue());
		}
		return null;
	}

	/**
	 * Writes the link rows for every organization gathered since construction. The maps are not
	 * cleared, so a second call inserts the same rows again.
	 */
	public void close() {
		compileAdditionalTags();
		compileAdditionalKeywords();
	}

	private void compileAdditionalTags() {
		logger.info("Additional tags count: " + additionalTags.size());
		if(additionalTags.size() == 0) {
			return;
		}

		// Inserts one row per organization and tag pair, in map iteration order.
		for(Map.Entry<Long, List<Long>> entry : additionalTags.entrySet()) {
			Long organizationId = entry.getKey();

			for(Long tagId : entry.getValue()) {
				jt.update("insert into advertisment_tags(tag_id, organization_id) values(?, ?)", tagId, organizationId);
			}

		}
	}

	private void compileAdditionalKeywords() {
		logger.info("Additional keywords count: " + additionalKeywords.size());
		if(additionalKeywords.size() == 0) {
			return;
		}

		// A null organization id or keyword id throws midway, after the rows inserted before it
		// were already written through the JdbcTemplate.
		for(Long org_id : additionalKeywords.keySet()) {
			if(org_id == null) {
				throw new IllegalStateException("Additional keyword organization_id is null");
			}

			for(Keyword kw : additionalKeywords.get(org_id)) {
				if(kw.getId() == null) {
					throw new IllegalStateException("Additional keyword key_id is null");
				}

				jt.update("insert into advertisment_keywords(keyword_id, organization_id) values(?, ?)", kw.getId(), org_id);
			}
		}
	}

	private TagTableDescriptor getTagTableDescriptor() {
		for(DefaultTableDescriptor d : descriptors) {
			if(d instanceof TagTableDescriptor) {
				return (TagTableDescriptor)d;
			}
		}
		throw new IllegalStateException("Tag table descripor not found");
	}

	private void compileSpecialTags() {
		Set<Long> specialTags = getTagTableDescriptor().getSpecialTags();

		logger.info("Special tags count: " + specialTags.size());
		if(specialTags.size() == 0) {
			return;
		}

		jt.update("insert into taggroup(id, name, parent_id) values(-1, 'Дополнительные рубрики', null)");
		for(Long id : specialTags) {
			if(id == null) {
				throw new IllegalStateException("Special tag id is null");
			}
			jt.update("insert into taggroup_tag(taggroup_id, tags_id) values(-1, ?)", id);
		}
	}

	/**
	 * The position's own organization wins; otherwise the id from the last begin is used, which is
	 * null if begin never ran.
	 */
	private Long getBannerPositionOrganization(final BannerPosition position) {
		if(position.getOrganization() == null) {
			return organization;
		}

		return position.getOrganization().getId();
	}
}
