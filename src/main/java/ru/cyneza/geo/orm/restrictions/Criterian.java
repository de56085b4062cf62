package ru.cyneza.geo.orm.restrictions;

/**
 * Интерфейс описывающий критерий репозитория. <br>
 */

public interface Criterian {

	/**
	 * Генерация строкового представления условия
	 * 
	 * @param resolver
	 *            метод для разрешения имени свойства в полное имя
	 * @return строка для вставки в условие WHERE
	 */
	public String render(PropertyResolver resolver);
}
