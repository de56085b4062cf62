/*
 * Describes how a map layer is drawn: fill, label and stroke colors, line thickness, font settings
 * and generalization level thresholds. Colors are stored as packed ARGB ints, and those ints are
 * the state that gets persisted and serialized. The java.awt Color and BasicStroke objects are
 * transient caches, rebuilt on the first get from those ints and from thikness. Setters keep the
 * two sides in step: a Color setter also writes the int, an int setter clears the cached Color,
 * and setThikness clears the cached stroke. Font size and font scaling are nullable and fall back
 * to defaults while unset.
 */
package ru.cyneza.geo.layers;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.Serializable;

import javax.persistence.Entity;

import ru.cyneza.geo.models.layers.Style;

@SuppressWarnings("unchecked")
@Entity
public class DesktopStyle extends EntityBeanSeq implements Style, Serializable {
	
	/**
	 * getFontSize and isScaleFontSize return these defaults while the stored value is null.
	 */
	private static final boolean DEFAULT_SCALE_FONT_SIZE = true;
	private static final float DEFAULT_FONT_SIZE = 12f;

	/**
     * <pre>
     * Тип заливки, который задается для отображения фигур:
	 * 0 – без заливки
	 * 1 – сплошная заливка ColorFill
     * </pre>
     */
    private int fillStyle;
    /**
     * <pre>
     * Размер линии в пикселях
     * </pre>
     */
    private float thikness;

	private boolean canOptimizeColorForAll;
	
	private boolean generalizationEnabled;

	private boolean generalizationLabelEnabled;
	
	private boolean labelingPolygons;
	
    /**
     * These bounds are nullable, and nothing here checks that a minimum is below its maximum.
     */
    private Double maxGeneralizationLevel;

    private Double minGeneralizationLevel;

    private Double maxGeneralizationLabelLevel;
    
    private Double minGeneralizationLabelLevel;
    
    private Double maxGeneralizationPseudo3DLevel;
    
    private Float fontSize;
	
    /**
     * Packed as Color.getRGB returns them: alpha in bits 24-31, then red, green and blue. For
     * example, opaque red is 0xFFFF0000. The default 0 yields fully transparent black.
     */
    private int colorFillRGBA;
    private int colorLabelRGBA;
    private int colorStrokeRGBA;
    
    /**
     * The transient fields are neither serialized nor persisted, so after loading they are null
     * and the getters rebuild them from the int fields.
     */
    private transient Color colorFill;// Цвет фона для отображения фигур
	private transient Color colorLabel;// Цвет шрифта для отображения текста
	private transient Color colorStroke;// Цвет контура для отображения фигур (толщина контура определяется размером Thikness)
	/**
	 * Built from thikness on demand, so only thikness needs to be stored.
	 */
	private transient BasicStroke stroke;
	
	private boolean generalizationPseudo3DLevelEnabled;
	
	private String styleName;
	
	/**
	 * Stays null until set, because there is no setter here. isScaleFontSize then reports true.
	 */
	private Boolean scaleFontSize;

	public Color getColorFill() {
		if (colorFill == null) {
			// The true flag keeps the alpha byte from bits 24-31. With false, the color would
			// always be opaque.
			colorFill = new Color(colorFillRGBA, true);
		}
		return colorFill;
	}

	public void setColorFill(Color colorFill) {
		this.colorFill = colorFill;
		// Precondition: colorFill must not be null, because getRGB is called on it.
		this.colorFillRGBA = colorFill.getRGB();
	}

	public Color getColorLabel() {
		if (colorLabel == null) {
			colorLabel = new Color(colorLabelRGBA, true);
		}
		return colorLabel;
	}

	public void setColorLabel(Color colorLabel) {
		this.colorLabel = colorLabel;
		this.colorLabelRGBA = colorLabel.getRGB();
	}

	public Color getColorStroke() {
		if (colorStroke == null) {
			colorStroke = new Color(colorStrokeRGBA, true);
		}
		return colorStroke;
	}

	public void setColorStroke(Color colorStroke) {
		this.colorStroke = colorStroke;
		this.colorStrokeRGBA = colorStroke.getRGB();
	}

	public int getFillStyle() {
		return fillStyle;
	}

	public void setFillStyle(int fillStyle) {
		this.fillStyle = fillStyle;
	}

	public float getThikness() {
		return thikness;
	}

	public void setThikness(float thikness) {
		// Dropping the cached stroke makes getStroke rebuild it with the new width. Without this
		// step, the old width would keep being used.
		this.stroke = null;
		this.thikness = thikness;
	}

	public boolean isCanOptimizeColorForAll() {
		return canOptimizeColorForAll;
	}

	public void setCanOptimizeColorForAll(boolean canOptimizeColorForAll) {
		this.canOptimizeColorForAll = canOptimizeColorForAll;
	}

	public boolean isGeneralizationEnabled() {
		return generalizationEnabled;
	}

	public void setGeneralizationEnabled(boolean generalizationEnabled) {
		this.generalizationEnabled = generalizationEnabled;
	}

	public boolean isGeneralizationLabelEnabled() {
		return generalizationLabelEnabled;
	}

	public void setGeneralizationLabelEnabled(boolean generalizationLabelEnabled) {
		this.generalizationLabelEnabled = generalizationLabelEnabled;
	}

	public boolean isLabelingPolygons() {
		return labelingPolygons;
	}

	public void setLabelingPolygons(boolean labelingPolygons) {
		this.labelingPolygons = labelingPolygons;
	}

	public Double getMaxGeneralizationLevel() {
		return maxGeneralizationLevel;
	}

	public void setMaxGeneralizationLevel(Double maxGeneralizationLevel) {
		this.maxGeneralizationLevel = maxGeneralizationLevel;
	}

	public Double getMinGeneralizationLevel() {
		return minGeneralizationLevel;
	}

	public void setMinGeneralizationLevel(Double minGeneralizationLevel) {
		this.minGeneralizationLevel = minGeneralizationLevel;
	}

	public Double getMaxGeneralizationLabelLevel() {
		return maxGeneralizationLabelLevel;
	}

	public void setMaxGeneralizationLabelLevel(Double maxGeneralizationLabelLevel) {
		this.maxGeneralizationLabelLevel = maxGeneralizationLabelLevel;
	}

	public Double getMinGeneralizationLabelLevel() {
		return minGeneralizationLabelLevel;
	}

	public void setMinGeneralizationLabelLevel(Double minGeneralizationLabelLevel) {
		this.minGeneralizationLabelLevel = minGeneralizationLabelLevel;
	}

	/**
	 * A stroke set here is not reflected in thikness. It stays in use until setThikness clears it
	 * or the object is deserialized.
	 */
	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}

	public BasicStroke getStroke() {
		if (stroke == null) {
			// The one-argument BasicStroke uses the default square caps and miter joins.
			stroke = new BasicStroke(getThikness());
		}
		return stroke;
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String name) {
		this.styleName = name;
	}

	public Double getMaxGeneralizationPseudo3DLevel() {
		return maxGeneralizationPseudo3DLevel;
	}

	public void setMaxGeneralizationPseudo3DLevel(Double level) {
		this.maxGeneralizationPseudo3DLevel = level;
	}

	public boolean isGeneralizationPseudo3DEnabled() {
		return generalizationPseudo3DLevelEnabled;
	}

	public void setGeneralizationPseudo3DEnabled(
			boolean generalizationPseudo3DLevelEnabled) {
		this.generalizationPseudo3DLevelEnabled = generalizationPseudo3DLevelEnabled;
	}

	/**
	 * Passing null to setFontSize restores the default of 12.
	 */
	public Float getFontSize() {
		if (this.fontSize == null) {
			return DEFAULT_FONT_SIZE;
		}
		return this.fontSize;
	}

	public void setFontSize(Float fontSize) {
		this.fontSize = fontSize;
	}

	public Boolean isScaleFontSize() {
		if (this.scaleFontSize == null) {
			return DEFAULT_SCALE_FONT_SIZE;
		}
		return this.scaleFontSize;
	}

	public int getColorFillRGBA() {
		return colorFillRGBA;
	}

	public int getColorLabelRGBA() {
		return colorLabelRGBA;
	}

	public int getColorStrokeRGBA() {
		return colorStrokeRGBA;
	}

	/**
	 * Clearing the cached Color makes the next getter rebuild it from the new int. For example,
	 * 0x80000000 gives half-transparent black.
	 */
	public void setColorFillRGBA(int colorFillRGBA) {
		this.colorFillRGBA = colorFillRGBA;
		this.colorFill = null;
	}

	public void setColorLabelRGBA(int colorLabelRGBA) {
		this.colorLabelRGBA = colorLabelRGBA;
		this.colorLabel = null;
	}

	public void setColorStrokeRGBA(int colorStrokeRGBA) {
		this.colorStrokeRGBA = colorStrokeRGBA;
		this.colorStroke = null;
	}
    
}
