package ru.cyneza.geo.orm.restrictions;

/**
 * Разрешение краткого имени свойства к полному пути. <br>
 */
public interface PropertyResolver {

	/**
	 * Разрешение имени свойства
	 * 
	 * @param name
	 *            свойства
	 * @return полный путь к свойству
	 */
	public String resolve(String name);
}
