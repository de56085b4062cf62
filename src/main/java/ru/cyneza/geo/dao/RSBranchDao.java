package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.RSBranchLocation;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.playbill.WebTown;

/**
 * Extends the project's own Dao, not the daosupport Dao with a Long key.
 */
public interface RSBranchDao extends Dao<RSBranch> {

    /**
     * Вернуть все филиалы, чие имя начинтся с этой строки
     */
    List<RSBranch> findAllByNameStartWith(String name);

    /**
     * Вернуть все филиалы, чие имя совпдадает с этим
     */
    List<RSBranch> findAllByName(String name);

    /**
     * Вернуть филиалы с этими ИД.
     */
    List<RSBranch> findAllByIds(List<Long> ids);

    /**
     * Поиск города среди городов вебсайта. Вернет филиал город которого первый в списке.
     */
    RSBranch findForTown(List<String> townRusNames);

    /**
     * Поиск филиала, которому принадлежит данный основной раен.
     */
    RSBranch findByMainTown(long townId);

    /**
     * Поиск филиала, которому принадлежит данный город.
     */
    RSBranch findByTown(long townId);

    /**
     * Поиск филиалов, которым принадлежат данные города.
     */
    List<RSBranch> findAllByTownIds(List<Long> townId);

    /**
     * Поиск филиала, которому принадлежат данные координаты
     */
    RSBranch findForCoordinate(double longitude, double latitude);

    /**
     * Поиск города вебсайта по его базовому городу.
     */
    WebTown findWebTownByTown(long townId);

    /**
     * Поиск городаа вебсайта по ключу
     */
    WebTown findWebTownByKey(String key);

    /**
     * Возвращает список всех пользователей определенного филиала.
     * @param branchId идентификатор филиала
     * @return список всех пользователей определенного филиала.
     */
    List<User> findAllInBranch(long branchId);

    /**
     * Возвращает список всех пользователей определенного филиала и заданной роли.
     * @param branchId идентификатор филиала.
     * @param role роль пользователей.
     * @return список всех пользователей определенного филиала и заданной роли.
     */
    List<User> findAllInBranchWithRole(long branchId, long role);

    /**
     * Возвращает список всех организаций определенного филиала.
     * @param branchId - идентификатор филиала.
     * @return список все организаций определенного филиала.
     */
    List<Organization> findAllOrganizationsInBranch(Long branchId);

    /**
     * Возвращает список городов для которых включен вебсайт
     * @return список городов
     */
    List<WebTown> findAllEnabled();

    /**
     * Возвращает список всех включеных филиалов.
     *
     * @return список включеных филиалов
     */
    List<RSBranchLocation> findAllEnabledRsbranchLocation();

    /**
     * Returns RSBranch entities; findAllEnabled returns WebTown and findAllEnabledRsbranchLocation
     * returns RSBranchLocation, so pick the method by the type needed.
     */
    List<RSBranch> findAllEnabledBranch();

    /**
     * Возвращает количество организаций переданного филиала с заданным тегом.
     * @param branchId филиал
     * @param tagId тег
     * @return количество организаций переданного филиала с заданным тегом.
     */
    Long getOrganizationCountByBranchAndTag(Long branchId, Long tagId);

    /**
     * Searches towns, not branches, by name within one branch; for branches by name use
     * findAllByName or findAllByNameStartWith.
     */
    List<Town> findByNameLike(RSBranch branch, String name);

    int getIpBaseCount();

    /**
     * The ip is passed as a String.
     */
    WebTown findWebTownByIp(String ip);

    /**
     * Returns only the branch id for an infrastructure, not the RSBranch entity; load the branch
     * separately if needed.
     */
    Long findRsBranchIdByInfrastructure(Long infrastructureId);

}
