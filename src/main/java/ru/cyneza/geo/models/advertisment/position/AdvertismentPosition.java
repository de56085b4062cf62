/*
 * Base entity for every advertising position bought within an order, with a price. Single-table
 * inheritance stores all subclasses in one table, and getPositions enumerates the concrete
 * position classes. Each subclass gets its own logger named after its runtime class.
 */
package ru.cyneza.geo.models.advertisment.position;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.models.advertisment.AdvertismentOrder;
import ru.cyneza.geo.models.advertisment.position.portal.NewsRubricBannerPosition;
import ru.cyneza.geo.models.advertisment.position.portal.SelectedNewsPosition;

/**
 * Абстрактная рекламная позиция.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public abstract class AdvertismentPosition extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so it is not persisted; getClass() names the logger after the concrete subclass.
     */
    protected transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * @return Список возможных реклaмных позиций.
     */
    public static List<Class<? extends AdvertismentPosition>> getPositions() {
        List<Class<? extends AdvertismentPosition>> result = new ArrayList<>();
        result.add(ArticlePosition.class);
        result.add(AdvertismentTabPosition.class);

        result.add(BannerInCardPosition.class);
        result.add(BannerForOrganizationPosition.class);
        result.add(BannerOnMapPosition.class);
        result.add(PanoramaBannerPosition.class);
        result.add(SplashScreenBannerPosition.class);
        result.add(StartSearchBannerPosition.class);
        result.add(ToolsPanelBannerPosition.class);
        result.add(BottomSearchBannerPosition.class);

        result.add(BoldTitlePosition.class);
        result.add(ColorPlashPosition.class);
        result.add(CommentPosition.class);
        result.add(SearchPriorityPosition.class);
        result.add(SearchExamplePosition.class);

        result.add(AdditionalTagPosition.class);
        result.add(CustomTagPosition.class);
        result.add(KeywordPosition.class);
        result.add(OffersTagPosition.class);

        result.add(SelectedNewsPosition.class);
        result.add(NewsRubricBannerPosition.class);
        return result;
    }

    /**
     * Callback for storing binary data; both variants return a String, one also taking an
     * extension.
     */
    public interface FileSaver {

        String saveFile(byte[] data);

        String saveFile(byte[] data, String extension);
    }

    /**
     * Mandatory association; a position cannot be stored without its order.
     */
    @ManyToOne(optional = false)
    private AdvertismentOrder order;
    private BigDecimal price;

    public AdvertismentOrder getOrder() {
        return order;
    }

    public void setOrder(AdvertismentOrder order) {
        this.order = order;
    }

    /**
     * Drops any fraction of the stored decimal, so 12.75 is returned as 12.
     */
    public BigInteger getPrice() {
        return price.toBigInteger();
    }

    /**
     * Stores the integer as a decimal with scale zero.
     */
    public void setPrice(BigInteger price) {
        this.price = new BigDecimal(price);
    }

    @Override
    public String toString() {
        return String.format("AdvertismentPosition(id: %s, class: %s)", getId(), getClass().getSimpleName());
    }
}
