package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.OrgPageTemplate;
import ru.cyneza.geo.models.SkinningTemplates;

/**
 * Интерфейс для работы с хранилищем шаблонов страниц организации.
 *
 */
public interface PageTemplatesDao extends com.googlecode.daosupport.dao.Dao<Long, OrgPageTemplate> {

    /**
     * Возвращает шаблон страницы организации.
     *
     * @param abstractOrganization организация, для которой надо получить шаблон.
     *
     * @return шаблон страницы организации.
     */
    public OrgPageTemplate getPageTemplate(AbstractOrganization abstractOrganization);

    /**
     * Возвращает шаблон страницы организации.
     *
     * @param organizationId идентификатор организации, для которой надо получить шаблон.
     *
     * @return шаблон страницы организации.
     */
    public OrgPageTemplate getPageTemplate(Long organizationId);

    /**
     * Возвращает доступные темы оформления для организации
     *
     * @param organizationId идентификатор организации, для которой надо получить шаблон.
     * @return список доступных тем для организации
     */
    public List<SkinningTemplates> getAvailableSkinningTemplates(Long organizationId);
}
