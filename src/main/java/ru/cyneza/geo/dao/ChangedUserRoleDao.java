package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.ChangedUserRole;

/**
 * Для получения информации о ролях.
 */
public interface ChangedUserRoleDao extends com.googlecode.daosupport.dao.Dao<Long, ChangedUserRole> {

    /**
     * Возвращает записи о смене ролью пользователя по его идентификатору.
     *
     * @return записи о смене ролью.
     */
    List<ChangedUserRole> findWithUserById(long idUser);
}
