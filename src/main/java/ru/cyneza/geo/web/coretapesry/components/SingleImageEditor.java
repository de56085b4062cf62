/*
 * Form component that edits one stored image entity (ImageInFS). On submit, a newly uploaded image
 * replaces the old one, which is removed unless saveOldImage is set. The new entity is saved and
 * its bytes are stored under its id, then value points to it. The delete action removes the image
 * the same way and clears value. The small and large image types are only passed through for the
 * template.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.annotations.Transactional;

import javax.annotation.Resource;

import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;

import ru.cyneza.geo.models.ImageInFS;
import ru.cyneza.geo.services.ImageService;
import ru.cyneza.geo.web.coretapesry.base.FormComponentPostSubmitProcessor;

public class SingleImageEditor extends FormComponentPostSubmitProcessor {
    @Resource
    private DaoManager daoManager;
    @Resource
    private ImageService imageService;
    @Parameter(required = true)
    @Property
    private ImageInFS value;
    @Property
    private ImageInFS newImage;

    @Parameter
    private String smallImageType;

    @Parameter
    private String largeImageType;

    @Parameter
    private boolean saveOldImage;


    @Transactional
    public void onActionFromDeleteImage(){
        removeImage();
        value = null;
    }

    @Override
    protected void processSubmission() {
        if (newImage != null){
            removeImage();

            // The entity is saved before createImage reads its id, since the stored file is keyed
            // by that id.
            daoManager.getGenericDao().save(newImage);
            imageService.createImage(newImage.getId(), newImage.getBytes());
            value = newImage;
        }
    }

    private void removeImage() {
        // With saveOldImage set, nothing is deleted; the old image stays in storage and only value
        // changes.
        if (!saveOldImage){
            if (value != null){
                imageService.removeImage(value.getId());
                daoManager.getGenericDao().remove(value);
            }
        }
    }

    public String getSmallImageType() {
        return smallImageType;
    }

    public String getLargeImageType() {
        return largeImageType;
    }
}
