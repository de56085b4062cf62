/*
 * Entity describing one export layer: its source table, the layer name, its kind, its drawing
 * order, whether pseudo-3D is allowed, its style XML and an optional direction layer id.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * A layer the assembler exports to the desktop data: source table, layer name, kind and drawing order.
 */
@Entity
public class RSExportLayer extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Drawing order as a plain int, 0 when unset; the class only stores it, and whoever reads the
     * layers applies the ordering.
     */
    private int zorder;

    private String tableName;

    private String layerName;

    private String type;

    /**
     * The column name ispseudo3dallowed is given explicitly, because the default name derived from
     * pseudo3DAllowed would differ.
     */
    @Column(name = "ispseudo3dallowed")
    private boolean pseudo3DAllowed;

    /** The layer's desktop style (a Style as XStream XML), read by DesktopStyleConverter. */
    @Column(length = 8092)
    private String styleXml;

    /**
     * direction and directionLayerId are independent fields; nothing in this class ties the flag
     * to whether the id is set.
     */
    private boolean direction;

    /**
     * A raw id, not a mapped relation, so JPA loads nothing for it and it may be null.
     */
    private Long directionLayerId;

    public int getZorder() {
        return zorder;
    }

    public void setZorder(int zorder) {
        this.zorder = zorder;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isPseudo3DAllowed() {
        return pseudo3DAllowed;
    }

    public void setPseudo3DAllowed(boolean pseudo3DAllowed) {
        this.pseudo3DAllowed = pseudo3DAllowed;
    }

    public boolean isDirection() {
        return direction;
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    public Long getDirectionLayerId() {
        return directionLayerId;
    }

    public void setDirectionLayerId(Long directionLayerId) {
        this.directionLayerId = directionLayerId;
    }
}
