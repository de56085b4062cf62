/*
 * Exports map geometry inside given bounds into a file geometry storage plus an R-tree index file.
 * run reads export layers in z-order and queries a database-backed container per layer for each
 * part of the bounds. It clips and enriches the results and converts them through
 * DesktopGeometryConverter. Glyph layers are then generated from their direction layers, LOD
 * layers are added, the storage is saved, tree roots are written and the file is simplified in
 * place. The result file, data source, entity manager, catalog and bounds must be set before run,
 * and lastGeometryId carries the highest id so generated geometries get new ids.
 */
package ru.cyneza.geo.assembler.copiers;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.geo.geometry.GeoGeometry;
import ru.geo.geometry.GeometryStorage;
import ru.geo.geometry.impl.FileGeometryStorage;
import ru.geo.geometry.impl.GeoGeometryBuilder;
import ru.geo.glyph.creator.GlyphCreator;
import ru.geo.glyph.creator.GlyphCreatorToolkit;
import ru.geo.glyph.creator.LayoutProperites;
import ru.geo.glyph.creator.impl.QuadTreeOverlapController;
import ru.geo.qt.GeometryToolkit;
import ru.geo.rtree.STRtree;
import ru.geo.rtree.io.STRNodeIOUtils;
import ru.geo.simplifier.Simplify;
import ru.geo.tiny.stream.DataOutputStream;
import ru.cyneza.container.GeometryContainer;
import ru.cyneza.container.builder.DatabaseDataSource;
import ru.cyneza.container.builder.PostgressGeometryContainerBuilder;
import ru.cyneza.container.chachestrategy.BasicCahceEnvelopeStrategy;
import ru.cyneza.geo.assembler.utils.AssemblerConst;
import ru.cyneza.geo.assembler.utils.AssemblyDescriptor;
import ru.cyneza.geo.dao.ejb3.EJB3RSExportLayerDao;
import ru.cyneza.geo.geom.Geometry;
import ru.cyneza.geo.geom.Line;
import ru.cyneza.geo.models.RSExportLayer;
import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.render.geom.BridgeGeometryCollection;
import ru.cyneza.geo.render.geom.BridgeLine;
import ru.cyneza.geo.render.geom.DesktopGeometryFactory;
import ru.cyneza.geo.render.geom.Glyph;
import ru.cyneza.geo.render.geom.RailwayGeometryCollection;
import ru.cyneza.geo.render.geom.RailwayLine;
import ru.cyneza.geo.render.geom.TramwayGeometryCollection;
import ru.cyneza.geo.render.geom.TramwayLine;
import ru.cyneza.geo.render.geom.advanced.StationPoint;
import ru.cyneza.geo.utils.GisUtils;

public class GeometryCopierV2 {
	
	/**
	 * Константы для стэйшен лейра.
	 */
	private final static int STATION_DIAMETER = 12;
	/**
	 * Height given to every geometry of a panorama layer in actualize.
	 */
	private final static int DEFAULT_HEIGHT = 12;
	
	/**
	 * Added to a source layer id to form its LOD layer id, e.g. layer 5 gets LOD layer 100005.
	 */
	private static final int LOD_LEVEL_1_PREFIX = 100000;
	private static final int LOD_LEVEL_2_PREFIX = 200_000;
	/**
	 * Gap between the largest loaded id and the glyph ids, so the first glyph id is lastGeometryId
	 * + 1001.
	 */
	private static final int LAST_GEOMETRY_ID_OFFSET = 1000;
	
	private static final String STATION_LAYER = "stationlayer";
	private static final String RAILWAY_LAYER = "railway";
	private static final String FEATURE_LAYER = "featurelayer";
	private static final String BRIDGE_LAYER = "bridges";
	private static final String TRAMWAY_LAYER = "tram_routes";
	private static final String PANORAMA_LAYER = "panorams";
	private static final String GLYPH_LAYER = "glyph";
	/**
	 * Multiplier that turns a building's floor count into a height, e.g. 5 floors give 15.
	 */
	private static final Integer ONE_FLOR_HEIGHT = 3;	

	protected final static Logger LOGGER = LoggerFactory.getLogger(GeometryCopierV2.class);
	
	private static final boolean BUILD_LOD_LEVEL_2 = false;

	/*
	 * Выходной параметр - файл для получаемого файла
	 */
	private File geometryFile;

	
	/**
	 * Used both to load export layers and to look up geo objects for labels and heights.
	 */
	private EntityManager sourceEntityManager;
	private  DataSource geometryDataSource;

	/**
	 * Database name given to the container builder. createGeometryContainerForTable refuses to run
	 * while it is null.
	 */
	private String catalogFromDb; 
	/**
	 * Passed to the builder as the table catalog, defaulting to public.
	 */
	private String tableSchema = "public";
	/**
	 * Highest geometry id so far. It is raised while loading and then advanced by glyph and LOD
	 * creation, so each added geometry gets a new id.
	 */
	private long lastGeometryId = 0;
	
	/**
	 * The parts of its geometry define the query envelopes, and run stops at once if it is
	 * invalid.
	 */
	private GeometryAssemblerBounds bounds;
	
	/**
	 * Sorts layers by ascending z-order, so the lowest z-order is stored first.
	 */
	private Comparator<RSExportLayer> layersComporator = new Comparator<RSExportLayer>() {
		
		@Override
		public int compare(RSExportLayer o1, RSExportLayer o2) {
			return o1.getZorder() - o2.getZorder();
		}
	};
	
	/**
	 * Путь к результирующему файлу.
	 * @param geometryFile путь.
	 */
	public void setResultFile(File geometryFile){
		this.geometryFile = geometryFile;
	}
	
	public void setGeometryDataSource(DataSource dataSource){
		this.geometryDataSource = dataSource;
	}

	public void setEmFrom(EntityManager entityManager) {
		this.sourceEntityManager = entityManager;
	}
	
	/**
	 * Генерация геометрии для таблицы.
	 * @param table таблица к которой принадлежит геометрия.
	 * @return созданная геометрия.
	 * @throws Exception
	 */
		private GeometryContainer createGeometryContainerForTable(RSExportLayer table) throws Exception {

			// catalogFromDb is a precondition. run catches and logs this exception separately for
			// every layer.
			if(this.catalogFromDb == null) {
				throw new IllegalArgumentException("Need catalogFromDb");
			}
			
			String tableName = table.getTableName();
			
			// Returning null tells run to skip this layer.
			if(tableName == null) {
				LOGGER.warn("Need table name from layer [{}], cancel export layer.", table.getLayerName());
				return null;
			}
			
			// Only feature layers ask the container for feature metadata.
			boolean useFeatureMetaData = false;
			if(FEATURE_LAYER.equals(table.getType())){
				useFeatureMetaData = true;
			}
			
			// A new factory per layer keeps the prototypes below limited to this layer's lines and
			// multi-lines.
			DesktopGeometryFactory geometryFactory = new DesktopGeometryFactory(true);
			geometryFactory.setConvexCheck(true);
		    // Railway, bridge and tram layers map LineString and MultiLineString to their own
		    // classes. Other layer types keep the factory defaults.
		    if (RAILWAY_LAYER.equals(table.getType())) {
		        geometryFactory.setPrototype(LineString.class, RailwayLine.class);
		        geometryFactory.setPrototype(MultiLineString.class, RailwayGeometryCollection.class);
		    } 
		    else if (BRIDGE_LAYER.equals(table.getType())) {
		        geometryFactory.setPrototype(LineString.class, BridgeLine.class);
		        geometryFactory.setPrototype(MultiLineString.class, BridgeGeometryCollection.class);
		    }
		    else if (TRAMWAY_LAYER.equals(table.getType())) {
		        geometryFactory.setPrototype(LineString.class, TramwayLine.class);
		        geometryFactory.setPrototype(MultiLineString.class, TramwayGeometryCollection.class);
		    }

			// Builds the container over schema tableSchema in database catalogFromDb. run then
			// queries it by envelope.
			return new PostgressGeometryContainerBuilder(
					new DatabaseDataSource(geometryDataSource, false), geometryFactory)
					.setTableName(tableName)
					.setTableCatalog(tableSchema)
					.setTableDatabase(catalogFromDb)
					.setCahaceStrategy(new BasicCahceEnvelopeStrategy(0.0))
					.setUseFeatureMetaData(useFeatureMetaData)
					.setLayerDescriptor(new AssemblyDescriptor())
					.build();
			
		}
	
		/**
		 * Задание границ вырезки
		 * @param bounds границы.
		 */
		public void setBounds(GeometryAssemblerBounds bounds) {
			this.bounds = bounds;
		}
	
		/**
		 * Запуск процесса экспорта.
		 */
		public void run() {
			
			
			// Invalid bounds end the job before anything is read or written.
			if(!bounds.isValid()){
				LOGGER.error("Assembly bounds is invalid");
				return;
			}
			
			LOGGER.info("Geometry copier new job " + geometryFile);
			
			List<Geometry<?>> geometry3D = new ArrayList<Geometry<?>>();
			
			// If loading or sorting the layers fails, the job returns before any storage is
			// created.
			List<RSExportLayer> allLayers = new ArrayList<>();
			try{
				EJB3RSExportLayerDao exportLayerDao = new EJB3RSExportLayerDao(sourceEntityManager);
				allLayers = exportLayerDao.findAll();
				
				Collections.sort(allLayers, layersComporator);
			}catch(Exception e){
				LOGGER.error(e.getMessage(), e);
				return;
			}
			

			// This storage receives every layer, glyph and LOD geometry before it is saved.
			FileGeometryStorage storage = new FileGeometryStorage(geometryFile, AssemblerConst.INSTANCE.getGeometryVersion());
			//globalscale для vectortile
			System.setProperty("4geo.globalScale","0.577586207");
			
			// Layers whose table name matches this pattern are skipped. Layers without a table
			// name are not tested.
			String excludeLayersRegExp = AssemblerConst.INSTANCE.getExcludeLayersRegExp();
			List<RSExportLayer> glyphLayers = new ArrayList<>(); 
			lves:for(RSExportLayer layer : allLayers){
				
					if(layer.getTableName() != null && layer.getTableName().matches(excludeLayersRegExp)){
						continue lves;
					}
							
					// Glyph layers are only collected here, because their glyphs are built from
					// direction layers that must already be stored.
					if(GLYPH_LAYER.equals(layer.getType())){
						glyphLayers.add(layer);
						continue lves;
					}
						
						try {
							// Gathers the layer's geometries from all bounds parts. As a set, it
							// drops entries that are equal by equals and hashCode.
							Set<Geometry<?>> quered = new HashSet<>();
					
							try {
								GeometryContainer geometryContainer = createGeometryContainerForTable(layer);
								
								if(geometryContainer == null){
									continue lves;
								}
								
								// Each part of the bounds is queried by its envelope, and
								// clipLayer cuts the results to that rectangle, not to the part's
								// exact shape.
								com.vividsolutions.jts.geom.Geometry geometryUnion = bounds.getGeometry();
								
								for(int i = 0; i < geometryUnion.getNumGeometries(); i++){
									Envelope e = geometryUnion.getGeometryN(i).getEnvelopeInternal();
									Polygon queryPolygon = GisUtils.createPolygon(e);
									List<Geometry<?>> query = geometryContainer.query(e);	
									clipLayer(queryPolygon, query);
									
									for(Geometry<?> g : query){
										
										// Every loaded id raises lastGeometryId, so ids generated
										// later start above it.
										lastGeometryId = Math.max(g.getId(), lastGeometryId);
										actualize(g, layer, geometryContainer);
										
										quered.add(g);
									}
								}
								
								
								if(layer.isPseudo3DAllowed()){
									geometry3D.addAll(quered);
								}
								
								LOGGER.info("For layer {}, loaded polygon count {}", layer.getTableName(), quered.size());
							} catch (Exception e) {
								LOGGER.error(e.getMessage());
								LOGGER.debug(e.getMessage(), e);
							}
							
							
							for(Geometry<?> g : quered){
								GeoGeometry geoGeometry;
								
								// Station layers are stored as a StationPoint at the centroid with
								// diameter STATION_DIAMETER, after the geo fields are copied onto
								// it.
								if(STATION_LAYER.equals(layer.getType())) {
									
									StationPoint point = new StationPoint(g.getJtsGeometry().getCentroid(), STATION_DIAMETER);									
									g.copyGeoFields(point);
									geoGeometry = DesktopGeometryConverter.convert(point);
								} else {
									geoGeometry = DesktopGeometryConverter.convert(g);
								}
								
								// Geometries are stored under the export layer's id, which is also
								// the key of that layer's index.
								storage.addGeometry(layer.getId(), geoGeometry);
							}
							
						} catch (Exception e) {
							// A conversion or storage error stops the rest of this layer only, and
							// the loop goes on with the next layer.
							LOGGER.error(e.getMessage(), e);
						}
					
			}

			LOGGER.info("Createing glyphs, lastGeometryId = " + lastGeometryId);
			// Glyph ids start LAST_GEOMETRY_ID_OFFSET above the highest loaded id. After this
			// call, lastGeometryId holds the last glyph id.
			createGlyphs(glyphLayers, storage, lastGeometryId + LAST_GEOMETRY_ID_OFFSET);
			
			LOGGER.info("Making LOD level 1");

            // The area simplifier is used for layers 5, 8 and 43, the river simplifier for layer
            // 7.
            GeometryLODSimplifier areaSimplifier = new GeometryLODSimplifier(1000, 6);
            GeometryLODSimplifier riverSimplifier = new GeometryLODSimplifier(500, 0);

			// Each call reads a layer that is already stored and adds its LOD under id + 100000,
			// so these calls must follow loading and glyphs. Their exceptions are not caught and
			// end run before save.
			buildLOD(5, storage, areaSimplifier, LOD_LEVEL_1_PREFIX);
            buildLOD(7, storage, riverSimplifier, LOD_LEVEL_1_PREFIX);
            buildLOD(8, storage, areaSimplifier, LOD_LEVEL_1_PREFIX);
            buildLOD(43, storage, areaSimplifier, LOD_LEVEL_1_PREFIX);

			LOGGER.info("Save geometry");
			
			// A failed save is only logged, and the index is still written and the file still
			// simplified.
			try {
				storage.save();
			} catch (IOException e) {
				LOGGER.error(e.getMessage(), e);
			}
			
			LOGGER.info("Write rtree index file");
			try{
				
				Map<Long, STRtree> indexes = storage.getIndexes();
				// The .tree file holds, for each layer, the layer id as an int followed by the
				// serialized root of its R-tree, in getIndexes' key order.
				DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(geometryFile.toString() + ".tree"), false);

				for (Long layerId : indexes.keySet()){
					outputStream.writeInt(layerId.intValue());
					
					STRtree index = indexes.get(layerId);
					STRNodeIOUtils.writeBoundable(index.getRoot(), outputStream);
				}
				
				outputStream.close();
	
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				// Unlike a failed save, an index failure is rethrown and stops the job.
				throw new RuntimeException(e);
			}
			
			try {
				LOGGER.info("Start geometry simplifier with threshlod 1");
				// Simplifies the saved file in place, reading and writing the same file with
				// threshold 1.0.
				Simplify.simplify(geometryFile, geometryFile, 1.0);
			} catch (IOException e) {
				LOGGER.error(e.getMessage(), e);
				throw new RuntimeException(e);
			}
			
			 LOGGER.info("Geometry copier job done " + geometryFile);
		}

    /**
     * Recursively unpacks nested collections and appends only their non-collection leaves, in
     * order. For example, a MultiPolygon of two polygons adds both polygons.
     */
    private void flatten(com.vividsolutions.jts.geom.Geometry geometry, Collection<com.vividsolutions.jts.geom.Geometry> container) {
        if (geometry instanceof GeometryCollection) {
            int num = geometry.getNumGeometries();
            for (int i = 0; i < num; i++) {
                com.vividsolutions.jts.geom.Geometry geo = geometry.getGeometryN(i);
                flatten(geo, container);
            }
        } else {
            container.add(geometry);
        }
    }

    /**
     * Flattens all geometries of a stored layer, simplifies them and stores the results as layer
     * srcLayerId + lodOffset, with ids taken from ++lastGeometryId. The cast requires a
     * FileGeometryStorage.
     */
    private void buildLOD(long srcLayerId, GeometryStorage storage, GeometryLODSimplifier simplifier, long lodOffset) {
        FileGeometryStorage fileStorage = (FileGeometryStorage) storage;
        List<GeoGeometry> geos = fileStorage.getLayer(srcLayerId);
        List<com.vividsolutions.jts.geom.Geometry> geometries = new ArrayList<>();
        for (GeoGeometry geoGeometry : geos) {
            flatten(geoGeometry.getGeometry(), geometries);
        }
        long lodLayerId = srcLayerId + lodOffset;

        List<com.vividsolutions.jts.geom.Geometry> lod = simplifier.lod(geometries);
        LOGGER.info("Lod " + srcLayerId + " -> " + lodLayerId + ", geometries count " + geometries.size() + "->" + lod.size());
        // The simplifier must not return more geometries than it was given, or the job fails.
        if (lod.size() > geometries.size()) {
            throw new IllegalStateException("LOD geometry count > original count");
        }

        for (com.vividsolutions.jts.geom.Geometry geometry : lod) {
            // Only polygon results are accepted, and their convexity is recomputed from the
            // coordinates. Any other type stops the job.
            if (geometry instanceof Polygon) {
                GeoGeometry geoGeometry = GeoGeometryBuilder.polygon(++lastGeometryId, (Polygon) geometry, GeometryToolkit.isConvex(geometry.getCoordinates())).geometry();
                fileStorage.addGeometry(lodLayerId, geoGeometry);
            } else {
                throw new IllegalStateException("Unsupported geometry type " + geometry.getClass().getName());
            }
        }
    }

    /**
     * Builds label glyphs along each glyph layer's direction layer and stores them in the glyph
     * layer, with ids counting up from the passed lastGeometryId.
     */
    private void createGlyphs(List<RSExportLayer> glyphLayersEnties, GeometryStorage storage, long lastGeometryId) {
        // getLayer from FileGeometryStorage is needed to read the direction layers.
        if (!(storage instanceof FileGeometryStorage)) {
            throw new IllegalStateException("GeometryStorage must be an FileGeometryStorage instance, but was: " + storage.getClass().getCanonicalName());
        }

        FileGeometryStorage fileStorage = (FileGeometryStorage) storage;

        // One controller and creator serve all glyph layers, so any overlap state the controller
        // keeps spans every layer.
        QuadTreeOverlapController overlapController = new QuadTreeOverlapController();
        GlyphCreator glyphCreator = new GlyphCreator(overlapController);
        
		// Walks from last to first, which is highest z-order first given run's sort.
		for(int i = glyphLayersEnties.size() - 1; i >= 0; --i) {
			
	        Long layerId = glyphLayersEnties.get(i).getId();
	        Long directionLayerId = glyphLayersEnties.get(i).getDirectionLayerId();
	        // A glyph layer without a direction layer stops the job, because run does not catch
	        // this exception.
	        if (directionLayerId == null) {
	            throw new IllegalArgumentException("Glyph layer with id# " + layerId + " have null directionLayerId");
	        }
	
	        List<GeoGeometry> directionLayer = fileStorage.getLayer(directionLayerId);
	        List<Glyph> generated = new ArrayList<>();
	        for (GeoGeometry geoGeometry : directionLayer) {
	            // Only the line parts of each direction geometry are used, and its label becomes
	            // the glyph text.
	            Collection<Glyph> glyphs = glyphCreator.create(GlyphCreatorToolkit.onlyLines(geoGeometry.getGeometry()), geoGeometry.getLabel());
	            for (Glyph glyph : glyphs) {
	                glyph.setId(++lastGeometryId);
	            }
	            generated.addAll(glyphs);
	        }
	
	        for (Glyph glyph : generated) {
	            // The line string is built with the layout font before conversion, because
	            // DesktopGeometryConverter reads it for glyphs.
	            glyph.createGlyphLineString(LayoutProperites.getFont(), LayoutProperites.getFontrendercontext());
	            storage.addGeometry(layerId, DesktopGeometryConverter.convert(glyph));
	        }
	        LOGGER.info("Saved glyph layer id#" + layerId + ", glyph count: " + generated.size());
		}
		// LOD ids continue after the last glyph id.
		this.lastGeometryId = lastGeometryId;
    }
    
    /**
     * Sets label and height from the linked geo object. For direction and bridge layers the width
     * attribute then overrides the height, and panorama layers always get DEFAULT_HEIGHT. The
     * later step wins.
     */
    private void actualize(Geometry<?> g, RSExportLayer layer, GeometryContainer geometryContainer){
    	
    	// Geometries without a geo object id keep their own label and height.
    	if(g.getGeoObjectId() != null){
			GeoObject geoObject;
			
			geoObject = sourceEntityManager.find(GeoObject.class, g.getGeoObjectId());

			if(geoObject != null){
				g.setLabelString(geoObject.getMapLabel());
				
				// An explicit object height wins. Otherwise a building's floor count times
				// ONE_FLOR_HEIGHT is used, e.g. 9 floors give 27.
				if(geoObject.getObjectHeight() != null) {
					g.setGeometryHeight(geoObject.getObjectHeight());
				}
				else if(geoObject instanceof Building) {
					
					Building building = (Building) geoObject;
					if(building.getFloor() != null) {
						g.setGeometryHeight(building.getFloor() * ONE_FLOR_HEIGHT);
					}
				}
			}
		}
		
    	if(isDirectionLayer(layer) || BRIDGE_LAYER.equals(layer.getType())){
    		
			Object width;
			try{
				// The width becomes the geometry height whatever its boxed numeric type. A null
				// width ends up in the catch below and is logged as a warning.
				width = geometryContainer.getAttributeValue(g.getId(), "width");
				
				if (width instanceof Double) {
					g.setGeometryHeight((double)width);
				} 
				else if (width instanceof Integer) {
					g.setGeometryHeight((int)width);
				}
				else if (width instanceof Long) {
					g.setGeometryHeight((long)width);
				}
				else if (width instanceof Float) {
					g.setGeometryHeight((float)width);
				}
				else {
					LOGGER.warn("Unknown class for line width: " + width.getClass().getCanonicalName());
				}
			} 
			catch(Throwable e){
				LOGGER.warn("Can`t get line width for geometry id# " + g.getId() + ", " + e.getMessage());
			}
		}

    	if(PANORAMA_LAYER.equals(layer.getType())){
    		g.setGeometryHeight((double) DEFAULT_HEIGHT);
    	}
    }
    
    private boolean isDirectionLayer(RSExportLayer layer){
    	return layer.isDirection();
    }
    
    /**
     * Cuts each geometry to the query rectangle in place. It removes geometries outside the
     * rectangle, and polygons or lines whose clipped shape changes kind.
     */
    private static void clipLayer(Polygon queryPolygon, List<Geometry<?>> geometries) {
    	Iterator<Geometry<?>> iterator = geometries.iterator();
		while (iterator.hasNext()) {
		    Geometry<?> g = iterator.next();
			
			try {

				// Fully covered geometries stay unchanged. Other wrapper types that only partly
				// intersect are kept unclipped.
				if (!queryPolygon.covers(g.getJtsGeometry())) {

					if (queryPolygon.intersects(g.getJtsGeometry()) == false) {
						iterator.remove();
					} else if (g instanceof ru.cyneza.geo.geom.Polygon) {
						
						// A polygon whose intersection is not a single Polygon, for example one
						// split into a MultiPolygon, is removed. init is rerun after each
						// replacement.
						com.vividsolutions.jts.geom.Geometry intersection = g.getJtsGeometry().intersection(queryPolygon);
						
						if (intersection instanceof Polygon) {
							((ru.cyneza.geo.geom.Polygon) g).setJtsGeometry((Polygon) intersection);
							
							g.init();
						} else {
							iterator.remove();
						}
		
					} else if (g instanceof Line) {
						
						// A line cut into several pieces yields a MultiLineString, which is not a
						// LineString, so the line is dropped.
						com.vividsolutions.jts.geom.Geometry intersection = g.getJtsGeometry().intersection(queryPolygon);
						
						if (intersection instanceof LineString) {
							((Line) g).setJtsGeometry((LineString) intersection);
							
							g.init();
						} else {
							iterator.remove();
						}
					} else if(g instanceof ru.cyneza.geo.geom.GeometryCollection){
						
						// Collections always keep their result. A non-collection intersection,
						// such as a single Polygon, is wrapped in a one-element
						// GeometryCollection.
						com.vividsolutions.jts.geom.Geometry intersection = g.getJtsGeometry().intersection(queryPolygon);
						
						if (intersection instanceof GeometryCollection) {
							((ru.cyneza.geo.geom.GeometryCollection) g).setJtsGeometry((GeometryCollection) intersection);
							
							g.init();
						} else {
							
							GeometryCollection intersectionGeometryColection = GisUtils.getGeometryFactory().createGeometryCollection(new com.vividsolutions.jts.geom.Geometry[]{intersection});
							
							((ru.cyneza.geo.geom.GeometryCollection) g).setJtsGeometry(intersectionGeometryColection);
							
							g.init();
						
						}
					}
				}
				} catch (Exception e) {
					// A failing geometry operation is logged and that geometry stays in the list.
					LOGGER.error("Cliplayer exception :{}", e.getMessage());
					LOGGER.debug(e.getMessage(), e);
				}
		}
	}
	
	/**
	 * Сортировка объектов по 3д не поддерживается, значение игнорируется.
	 * @param sort3D
	 */
	public void setSort3D(boolean sort3D) {}

	/**
	 * Задание исходной базы.
	 * @param catalogFromDb
	 */
	public void setCatalogFrom(String catalogFromDb) {
		this.catalogFromDb = catalogFromDb;
	}

	public String getTableSchema() {
		return tableSchema;
	}

	public void setTableSchema(String tableSchema) {
		this.tableSchema = tableSchema;
	}
}
