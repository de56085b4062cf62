/*
 * Photo gallery component that shows one main photo from the source list and swaps it through Ajax
 * updates of mainPhotoZone. It also takes votes on the photo and serves the "web" size for
 * download. mainPhoto is kept in the session, so event requests and the zone render that follows
 * see the same photo, while index holds its 1-based position and is recomputed on each event.
 * setupRender resets to the first photo on every full render and records a view. The event
 * handlers set mainPhoto first and then return the zone, so only that region re-renders.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.models.EntityBean;
import com.googlecode.tapestry5commons.utils.HttpException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.IncludeJavaScriptLibrary;
import org.apache.tapestry5.annotations.InjectComponent;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Zone;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.social.Viewable;
import ru.cyneza.geo.models.social2.Votable;
import ru.cyneza.geo.models.social2.Vote;
import ru.cyneza.geo.services.ImageService;
import ru.cyneza.geo.services.UserService;
import ru.cyneza.geo.services.VoteService2;
import ru.cyneza.geo.services.filestorage.FileStorageService;
import ru.cyneza.geo.services.imaging.Dimenssion;
import ru.cyneza.geo.services.impl.ViewsService;
import ru.cyneza.geo.services.impl.utils.Metadata;
import ru.cyneza.geo.web.utils.tapestry.CostomizableAttachmentResponse;

@IncludeJavaScriptLibrary("classpath:portal/etc/carousel/dist/carousel.packed.js")
public class PhotosView {

    private static final Logger LOG = LoggerFactory.getLogger(PhotosView.class);

    /**
     * One size key shared by the existence check, the download, the dimensions text and showType's
     * default.
     */
    private static final String IMAGE_SIZE = "web";
    /**
     * Only these values are accepted as votes; the last one, 10, also drives getImgRatingIcon.
     */
    private static final int[] RATINGS_VALUES = {1, 2, 3, 4, 5, 10};

    @InjectComponent
    private Zone mainPhotoZone;

    @Property
    @Persist
    private EntityBean<Long> mainPhoto;

    @Property
    @Parameter(required = true, allowNull = false)
    private List<EntityBean<Long>> source;

    /**
     * 1-based position of mainPhoto in source, e.g. the third photo has index 3.
     */
    @Property
    private Integer index;

    @Inject
    private DaoManager daoManager;

    @Inject
    private ViewsService viewsService;

    @Inject
    private UserService userService;

    @Property
    private EntityBean<Long> personPhoto;

    @Property
    private int varRatingValue;

    @Inject
    private VoteService2 voteService;

    @Parameter(required = true, allowNull = false)
    private ImageService imageService;

    @Inject
    private ComponentResources resources;

    @Inject
    private FileStorageService fileStorageService;

    @Parameter(defaultPrefix = BindingConstants.LITERAL, value = IMAGE_SIZE)
    @Property
    private String showType;

    @Parameter(allowNull = false, required = true)
    private Class<EntityBean<Long>> photoClass;

    /**
     * An empty source clears mainPhoto and leaves index unset; otherwise the first photo is shown
     * and, if it is Viewable, a view is recorded for the current user.
     */
    void setupRender() {
        if (source.size() > 0) {
            mainPhoto = source.get(0);
            if (mainPhoto instanceof Viewable) {
                final Viewable<Long> viewable = (Viewable<Long>) mainPhoto;
                viewsService.view(viewable, userService.getCurrentUser());
            }
            index = 1;
        } else {
            mainPhoto = null;
        }
    }

    /**
     * Reloads the photo by id through photoClass, so the shown entity comes from the DAO rather
     * than from source.
     */
    Zone onActionFromLoader(Long id) {
        mainPhoto = findPhoto(id);
        updateIndexVariable();

        return mainPhotoZone;
    }

    private EntityBean<Long> findPhoto(Long id) {
        return daoManager.getGenericDao().findById(photoClass, id);
    }

    /**
     * Scans the whole list without stopping, so if several items are equal to mainPhoto the last
     * one sets the index; with no match, index keeps its previous value.
     */
    private void updateIndexVariable() {
        for (int i = 0; i < source.size(); i++) {
            if (this.mainPhoto.equals(source.get(i))) {
                this.index = i + 1;
            }
        }
    }

    public Zone onActionFromShowPhoto1(Integer index) {
        this.index = index;
        // Converts the 1-based index to a list position, e.g. index 3 shows source.get(2).
        this.mainPhoto = source.get(index - 1);

        return mainPhotoZone;
    }

    public Zone onActionFromShowPhoto2(Integer index) {
        return onActionFromShowPhoto1(index);
    }

    public List<EntityBean<Long>> getPhotosForAlbum() {
        return source;
    }

    public int[] getRatingsValues() {
        return RATINGS_VALUES;
    }

    /**
     * The photo is reloaded before any checks, so the zone shows it even when no vote is cast. An
     * anonymous user just gets the re-render, a value outside RATINGS_VALUES gives HTTP 400, and a
     * user who already has a vote on this photo is not counted twice.
     */
    Zone onActionFromRatingUp(Long photoId, int value) {
        mainPhoto = findPhoto(photoId);
        updateIndexVariable();

        final User user = userService.getCurrentUser();
        if (user == null) {

            return mainPhotoZone;
        }
        if (!ArrayUtils.contains(RATINGS_VALUES, value)) {
            throw new HttpException(400);
        }

        // Requires the loaded photo to implement Votable, otherwise the cast throws.
        final Votable<Long> votable = (Votable<Long>) mainPhoto;
        for (Vote vote : votable.getVotes()) {
            if (vote.getUser().equals(user)) {

                return mainPhotoZone;
            }
        }

        int newRaiting = voteService.vote(votable, userService.getCurrentUser(), value);
        // The vote service returns the recalculated rating, which is stored on the entity so the
        // zone shows it straight away.
        votable.setRating(newRaiting);

        return mainPhotoZone;
    }

    public int getRating() {
        // Also yields 0 when mainPhoto is null, since instanceof is false for null.
        if (getWithRating()) {
            final Votable<Long> votable = (Votable<Long>) mainPhoto;
            return votable.getRating();
        } else {

            return 0;
        }
    }

    public boolean getWithRating() {

        return mainPhoto instanceof Votable;
    }

    public boolean isHasOriginal() {
        if (mainPhoto != null) {

            return imageService.isExistsImage(mainPhoto.getId(), IMAGE_SIZE);
        }

        return false;
    }

    public String getDownloadLink() {

        // Builds a link to the downloadImage event carrying the photo id, handled by
        // onDownloadImage; mainPhoto must be non-null here.
        return resources.createEventLink("downloadImage", new Object[]{mainPhoto.getId()}).toURI();
    }

    /**
     * Reads the stored bytes at the "web" size URL into memory, and turns any read failure into a
     * logged FileNotFoundException. The attachment is named by id with the metadata format
     * lowercased, e.g. id 42 and format "JPEG" give "42" and "jpeg".
     */
    public StreamResponse onDownloadImage(Long id) throws FileNotFoundException {
        String url = imageService.getURL(id, IMAGE_SIZE);
        InputStream is;
        try {
            is = new ByteArrayInputStream(fileStorageService.read(url));
        } catch (Exception e) {
            LOG.error(e.getMessage());
            throw new FileNotFoundException();
        }
        Metadata metadata = imageService.getMetadata(id, IMAGE_SIZE);
        CostomizableAttachmentResponse response = new CostomizableAttachmentResponse(is, "image/*", id.toString(), metadata.getFormat().toLowerCase());

        return response;
    }

    public String getPhotoURL(EntityBean<Long> photo, String type) {

        return imageService.getURL(photo.getId(), type);
    }

    public String getImageSize() {
        Dimenssion size = imageService.getSize(mainPhoto.getId(), IMAGE_SIZE);

        // Width and height joined by a multiplication sign, e.g. 800 and 600 give "800×600".
        return String.format("%s×%s", size.getWidth(), size.getHeight());
    }

    public Boolean getImgRatingIcon() {

        // True only while the loop variable holds the top rating value, 10.
        return varRatingValue == RATINGS_VALUES[RATINGS_VALUES.length - 1];

    }

}
