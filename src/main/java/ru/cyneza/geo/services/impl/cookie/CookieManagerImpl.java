package ru.cyneza.geo.services.impl.cookie;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.tapestry5.internal.services.CookieSink;
import org.apache.tapestry5.services.Cookies;
import org.apache.tapestry5.services.RequestGlobals;

import ru.cyneza.geo.services.cookie.CookieManager;
import ru.cyneza.geo.services.portal.SubdomainService;

/**
 * Класс для менеджмента куков
 * 
 */
public class CookieManagerImpl implements CookieManager {

  /** Ключ для идентификации населенных пунктов */
  private static final String TOWN_KEY_NAME = "townId";

  /** Ключ для идентификации сессии в куках */
  private static final String SESSION_KEY_NAME = "sessionId";

  /**
   * Any host whose subdomain-stripped name ends with this value is collapsed to it, so all such
   * hosts share one cookie domain.
   */
  private static final String DEFAULT_DOMAIN = "cityportal.example";

  /** Домен куков */
  private String domain;

  /** Сервис для работы с куками */
  private Cookies cookies;

  /** Вспомогательный сервис для оперирования с куками */
  private CookieSink cookieSink;

  /** Локальный кеш для кукок, позволяет избежать чтения кукок два раза */
  private Map<String, String> currentCookieMap;

  /**
   * Конструктор класса
   * 
   * @param cookies стандартный сервис для работы с куками
   * @param requestGlobals сервис для работы с реквестом
   * @param subdomainService сервис для работы с поддоменами
   * @param cookieSink вспомогательный сервис для работы с куками
   */
  public CookieManagerImpl(final Cookies cookies, RequestGlobals requestGlobals, final SubdomainService subdomainService,
      CookieSink cookieSink) {
    this.cookies = cookies;
    this.currentCookieMap = new HashMap<>();
    this.cookieSink = cookieSink;

    // The domain is computed once, from the request's server name, and every later write and
    // delete uses it.
    final String requestUrl = requestGlobals.getHTTPServletRequest().getServerName();
    this.domain = subdomainService.removeSubdomainFromUrl(requestUrl);

    // Example: a stripped name of "north.cityportal.example" becomes "cityportal.example".
    if (this.domain.endsWith(DEFAULT_DOMAIN)) {
      this.domain = DEFAULT_DOMAIN;
    }
  }

  /**
   * Получен идентификатор населенного пункта, указанный пользователем
   * 
   * @return идентификатор населенного пункта
   */
  @Override
  public Long getTownId() {
    // A missing cookie and a non-numeric value both give null, so no parse exception leaves this
    // method.
    final String townId = getCookieValue(TOWN_KEY_NAME);
    if (townId != null) {
      try {
        return Long.parseLong(townId);
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Установить идентификатор выбранного пользователем населенного пункта в куках
   * 
   * @param townId - идентификатор выбранного населенного пункта
   */
  @Override
  public void setTownId(long townId) {
    setCookieValue(TOWN_KEY_NAME, String.valueOf(townId));
  }

  /**
   * Получить идентификатор сессии
   * 
   * @return строка с идентификатором сессии
   */
  @Override
  public String getSessionId() {
    return getCookieValue(SESSION_KEY_NAME);
  }

  /**
   * Установить идентификатор сессии
   * 
   * @param sessionId идентификатор сессии
   */
  @Override
  public void setSessionId(String sessionId) {
    setCookieValue(SESSION_KEY_NAME, sessionId);
  }

  /**
   * Удалить идентификатор сессии
   */
  @Override
  public void removeSessionId() {
    removeCookieValue(SESSION_KEY_NAME);
  }

  /**
   * Сохранить значение куков в ключ
   *
   * @param key ключ куков
   * @param value значение куков
   */
  @Override
  public void setCookieValue(String key, String value) {
    // A null value is ignored: it is neither cached nor written, so any earlier value stays.
    if (value != null) {
      // The value is cached first so that later reads through this instance see it, not the value
      // sent with the request.
      this.currentCookieMap.put(key, value);
      // Only "localhost" is written without a domain attribute; every other host gets the computed
      // domain.
      if (! ("localhost".equals(this.domain))) {
        cookies.writeCookieValue(key, value, "/", this.domain);
      } else {
        cookies.writeCookieValue(key, value, "/");
      }
    }
  }

  /**
   * Получить значение из куков по ключу
   *
   * @param key ключ куков
   * @return значение
   */
  @Override
  public String getCookieValue(String key) {
    String storedCookie = this.currentCookieMap.get(key);

    if (storedCookie == null) {
      storedCookie = cookies.readCookieValue(key);
    }

    return storedCookie;
  }

  /**
   * Удалить значение коков по ключу
   * 
   * @param key ключ
   */
  @Override
  public void removeCookieValue(final String key) {
    // Max age 0 asks the browser to drop the cookie; path "/" matches the path used when writing.
    Cookie cookie = new Cookie(key, null);
    cookie.setPath("/");
    cookie.setMaxAge(0);
    cookie.setDomain(domain);
    cookieSink.addCookie(cookie);

    this.currentCookieMap.remove(key);
  }

  /**
   * Очистить кащ
   */
  @Override
  public void cleanup() {
    // Only the local cache is cleared; cookies already written or removed are unaffected.
    this.currentCookieMap.clear();
  }

}
