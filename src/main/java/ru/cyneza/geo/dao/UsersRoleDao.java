package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.UserRole;

/**
 * ДАО для работы с ролью пользователей.
 * 
 *
 */
public interface UsersRoleDao extends com.googlecode.daosupport.dao.Dao<Long, UserRole> {
	
	/**
	 * Возвращает роль пользователей для определенного пользователя или роли.
	 * 
	 * @param userId идентификатор пользователя.
	 * @param roleName имя роли.
	 * 
	 * @return роли пользователей для определенного пользователя или роли.
	 */
	public List<UserRole> findByUserAndRoleName(Long userId, String roleName);
}
