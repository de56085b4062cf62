package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.social.Photo;

/**
 * 
 * Интерфейс для работы с фотографиями.
 *
 */
public interface PhotoDao extends Dao<Photo> {

    /**
     * Get photo for geoobject
     *
     * @param geoobjectId identifier of geoobjec, for which photo is required
     * @return photo
     */
    public Photo findForGeoObject(long geoobjectId);

    /**
     * Возвращает последнюю добавленную фотографию объекта.
     */
    public Photo findLastForGeoObject(long geoobjectId);

    /**
     * Возвращает список фотографий для объекта.
     *
     * @param geoobjectId объект. 
     *
     * @return список фотографий.
     */
    public List<Photo> findAllForGeoObject(long geoobjectId);

    /**
     * Возвращает список фотографий, принятых для объекта.
     *
     * @param geoobjectId объект.
     *
     * @return список фотографий.
     */
    public List<Photo> findAllForGeoObjectAccepted(long geoobjectId);

    /**
     * Возвращает список фотографий, принятых для объекта c сортировкой по ордер рейт.
     *
     * @param geoobjectId объект.
     *
     * @return список фотографий.
     */
    public List<Photo> findAllForGeoobjectAcceptedOrderRate(long geoobjectId);

    /**
     * Возвращает все фотографии, не привязанные к геообъекту.
     */
    public List<Photo> findAllWithoutGeoobject(int limit, int offset);

    /**
     * Возвращает количество фотографий, не привязанных к геообъекту.
     */
    public Long findCountWithoutGeoobject();

    /**
     * Возвращает количество фотографий, выходящих за границы городов (по данным геолокации).
     */
    public Long findCountOutsideBranches();

    /**
     * Возвращает все фотографии, выходящих за границы городов (по данным геолокации).
     */
    public List<Photo> findAllOutsideBranches(int limit, int offset);


    /**
     * Возвращает список фотографий в передаваемой области
     *
     * @param x координата x центра
     * @param y координата y центра
     * @param radius радиус области
     *
     * @return список фотографий
     */
    public List<Photo> photosInCircle(float x, float y, Integer radius, int limit, int offset);

    /**
     * Возвращает список фотографий в области
     *
     * @param x1 координата x1
     * @param y1 координата y1
     * @param x2 координата x2
     * @param y2 координата y2
     *
     * @return список фотографий
     */
    public List<Photo> photosInRectangle(float x1, float y1, float x2, float y2, int limit, int offset);

    /**
     * Возвращает список фотографий, принадлежащих объекту
     *
     * @param geoObjectId идентификатор объекта
     *
     * @return список фотографий
     */
    public List<Photo> photosOfGeoobject(Long geoObjectId, int limit, int offset);

    /**
     * Возвращает список фотографий, принадлежащих геообъекту, принадлежащему инфраструктуре.
     *
     * @param infrastructureId идентификатор инфраструктуры
     *
     * @return список фотографий
     */
    public List<Photo> findByInfrastructure(Long infrastructureId, int limit, int offset);

    /**
     * Возвращает координаты фотографии
     *
     * @param id идентификатор фотографии
     *
     * @return массив (широта, долгота), или null
     */
    public Double[] getPhotoPosition(long id);

    /**
     * Возвращает список фотографий организации, принадлежащей филиалу.
     *
     * @param branch филиал
     *
     * @return список фотографий
     */
    List<Photo> findAllInBranch(RSBranch branch, int limit, Integer offset);

    /**
     * Возвращает количество фотографий организаций, принадлежащей филиалу.
     *
     * @param branch филиал
     *
     * @return количество фотографий
     */
    Long findCountInBranch(RSBranch branch);

    /**
     * Возвращает список фотографий организации, принадлежащей филиалу
     *
     * @param branch филиал
     * @param name часть строки, которая должна содержаться в названии организации, которой принадлежит фотография
     *
     * @return список фотографий
     */
    List<Photo> findAllWithNameInBranch(RSBranch branch, String name, int limit, Integer offset);

    /**
     * Возвращает количество фотографий организации, принадлежащей филиалу.
     *
     * @param branch филиал
     * @param name часть строки, которая должна содержаться в названии организации, которой принадлежит фотография
     *
     * @return количество фотографий
     */
    Long findCountWithNameInBranch(RSBranch branch, String name);

    /**
     * Возвращает список фотографий организации, принадлежащей заданному зданию, находящемуся на заданной улице.
     *
     * @param branch филиал
     * @param street часть строки, которая должна содержаться в названии улицы, на которой находится здание
     * @param building часть строки, которая должна содержаться в названии здания, которому принадлежит фотография
     *
     * @return список фотографий
     */
    List<Photo> findAllForBuildingInBranch(RSBranch branch, String street, String building, int limit, Integer offset);

    /**
     * Возвращает количество фотографий организаций, принадлежащей заданному зданию, находящемуся на заданной улице.
     *
     * @param branch филиал
     * @param street часть строки, которая должна содержаться в названии улицы, на которой находится здание
     * @param building часть строки, которая должна содержаться в названии здания, которому принадлежит фотография
     *
     * @return количество фотографий
     */
    Long findCountForBuildingInBranch(RSBranch branch, String street, String building);
}
