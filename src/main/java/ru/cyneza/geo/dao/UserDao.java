package ru.cyneza.geo.dao;

import java.util.Date;
import java.util.List;

import ru.cyneza.geo.models.User;

/**
 * Extends the project's own Dao, not the daosupport Dao with a Long key. findByLogin returns null
 * when no user has the login. checkUser is given a password hash, never the plain password, and is
 * true only when the login and hash pair already exists.
 */
public interface UserDao extends Dao<User> {

	/**
	 * Возращает пользователя по имени.
	 * @param login логин пользователя.
	 * @return пользователь, если пользователь не найден - null.
	 */
	public User findByLogin(String login);

	/**
	 * Возвращает заблокированных пользователей.
	 */
	public List<User> findLocked();

	/**
	 * Возвращает пользователей заданной роли.
	 * 
	 * @param roleName роль для которой необходимо найти всех пользователей.
	 * @return пользователи с заданной ролью
	 */
	List<User> findWithRole(String roleName);

	/**
	 * Возвращает пользователей заданной роли в конкретном филиале.
	 * 
	 * @param roleName роль для которой необходимо найти всех пользователей.
	 * @return пользователи с заданной ролью
	 */
	List<User> findWithRole(String roleName, Long branchId);

	/**
	 * Возвращает пользователей заданной роли в конкретном филиале.
	 * 
	 * @param roleId роль для которой необходимо найти всех пользователей.
	 * @return пользователи с заданной ролью.
	 */
	List<User> findWithRole(Long roleId, Long branchId);

	/**
	 * Возвращает пользоавителей с заданной ролью.
	 * @param role роль дл япоиска.
	 * @return пользоавтели с заданной ролью.
	 */
	public List<User> findWithRoleById(long role);

	/**
	 * Возвращает количество новых зарегистрированных пользователей в текущем или заданном месяце.
	 * @param yearMonth заданный месяц для поиска количества новых пользователей.
	 * @return количество новых пользователей.
	 */
	long findNewUserCount(Date yearMonth);

	/**
	 * Проверяет использование логина и пароля другим пользователем.
	 * 
	 * @param login логин пользователя.
	 * @param passwordHash хэш пароля пользователя.
	 * @return истина если пользователь с такой парой логин-пароль уже существуют.
	 */
	boolean checkUser(String login, String passwordHash);
}
