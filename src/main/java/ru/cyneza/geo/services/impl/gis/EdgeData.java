/*
 * Per-edge data attached to Edge2D objects: the source geometry id, label, layer code, and a
 * height halved on construction.
 */
package ru.cyneza.geo.services.impl.gis;

/**
 * Пользовательские данные в ребрах 2D геометрии
 *
 */
public class EdgeData {

  private final static double DEFAULT_HEIGHT = 9;

  private final static double HEIGHT_SCALER = 2;

  private final long geometryId;

  private final Double height;

  private final String label;

  private final String layer;

  public EdgeData(final long geometryId, final Double height, final String label, final String layer) {
    this.geometryId = geometryId;
    this.label = label;
    this.layer = layer;
    // Heights are stored halved: 12.0 becomes 6.0, and a null height uses the default 9, giving
    // 4.5.
    if (height != null) {
      this.height = height / HEIGHT_SCALER;
    } else {
      this.height = DEFAULT_HEIGHT / HEIGHT_SCALER;
    }
  }

  public long getGeometryId() {
    return geometryId;
  }

  /**
   * Returns the already halved value. Both constructor branches assign a non-null value, so
   * unboxing here does not fail.
   */
  public double getHeight() {
    return height;
  }

  public String getLabel() {
    return label;
  }

  public String getLayer() {
    return layer;
  }

  @Override
  public String toString() {

    final StringBuilder builder = new StringBuilder();
    builder.append("geometryId=").append(geometryId).append("\n");
    builder.append("height=").append(height).append("\n");
    builder.append("label=").append(label).append("\n");
    builder.append("layer=").append(layer).append("\n");
    return builder.toString();
  }
}
