/*
 * Form component for the ImageInFS list bound to value. An AjaxListHolder, persisted across
 * requests, keeps the upload rows that the Ajax add and remove events change. After submission
 * processSubmission saves each row that carries bytes, stores the file through ImageService and
 * appends it to value. Deleting an existing image removes its file, its list entry and its row in
 * one explicit transaction.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.log.LoggerFactory;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.ArrayUtils;
import org.apache.tapestry5.ValueEncoder;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.annotations.SetupRender;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.services.TypeCoercer;
import org.slf4j.Logger;

import ru.cyneza.geo.models.ImageInFS;
import ru.cyneza.geo.services.ImageService;
import ru.cyneza.geo.web.coretapesry.base.FormComponentPostSubmitProcessor;
import ru.cyneza.geo.web.utils.tapestry.AjaxListHolder;
import ru.cyneza.geo.web.utils.tapestry.InputHolder;

public class ImagesEditor extends FormComponentPostSubmitProcessor {

    private static final Logger logger = LoggerFactory.make();

    @Resource
    private DaoManager daoManager;

    @Resource
    private ImageService imageService;

    @Parameter(required = true, principal = true, autoconnect = true)
    @Property
    private List<ImageInFS> value;

    @Persist
    @Property
    private AjaxListHolder<ImageInFS> holder;

    @Property
    private InputHolder<ImageInFS> varHolder;

    @Property
    private ImageInFS varImage;

    @Inject
    private TypeCoercer typeCoercer;

    InputHolder<ImageInFS> onAddRow() {
        return holder.addRow();
    }

    void onRemoveRow(InputHolder<ImageInFS> fromForm) {
        holder.removeRow(fromForm);
    }

    /**
     * The image is loaded by id first because the file, the list entry and the database row are
     * all removed through that object; commit is reached only if every step succeeds.
     */
    public void onActionFromDeleteImage(Long id) {
        daoManager.begin();
        ImageInFS forDelete = daoManager.getGenericDao().findById(ImageInFS.class, id);
        imageService.removeImage(forDelete.getId());
        value.remove(forDelete);

        daoManager.getGenericDao().remove(forDelete);

        daoManager.commit();
    }

    /**
     * Creates the holder on demand when the encoder is asked for before SetupRender has run.
     */
    public ValueEncoder<?> getEncoder() {
        if (holder == null) {
            initHolder();
        }
        return holder.getEncoder();
    }

    /**
     * Each render starts with a new holder holding one empty row, replacing whatever rows were
     * persisted before.
     */
    @SetupRender
    void initHolder() {
        this.holder = new AjaxListHolder<ImageInFS>(typeCoercer, ImageInFS.class);
        this.holder.addRow();
    }

    /**
     * Rows without bytes, such as empty upload fields, are skipped; the save gives the image its
     * id before the file is written under it. An exception stops the loop and is only logged, so
     * images handled before it stay saved and in value.
     */
    protected void processSubmission() {
        try {
            for (ImageInFS image : holder.getResultList()) {
                if (!ArrayUtils.isEmpty(image.getBytes())) {
                    daoManager.getGenericDao().save(image);
                    imageService.createImage(image.getId(), image.getBytes());
                    value.add(image);
                }
            }
        } catch (Exception e) {
            logger.warn("Error saving image: {}", e.getMessage());
            logger.debug("Error saving image. Exception", e);
        }
    }

    /**
     * True while at most one upload row exists.
     */
    public boolean getLastInput() {
        return holder.getList().size() <= 1;
    }
}
