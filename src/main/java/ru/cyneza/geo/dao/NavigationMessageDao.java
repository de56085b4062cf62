/*
 * Project Dao of navigation messages that also reads module configuration. It covers card
 * permissions per module and role, the module's XML card config, and its params: one, all, analog
 * or digital.
 */
package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.navigation.Module;
import ru.cyneza.geo.models.navigation.ModuleCardConfig;
import ru.cyneza.geo.models.navigation.NaviMessage;
import ru.cyneza.geo.models.navigation.NaviModuleCardPermission;
import ru.cyneza.geo.models.navigation.NaviModuleParam;
import ru.cyneza.geo.models.navigation.NaviXMLCardConfig;

public interface NavigationMessageDao extends Dao<NaviMessage> {

    List<NaviModuleCardPermission> findCardPermissions(long moduleId, long roleId);
    /**
     * Declares a plain Exception, so every caller must catch or rethrow it.
     */
    void updateModuleCard(ModuleCardConfig card, Module module) throws Exception;
    NaviXMLCardConfig findModuleCard(long moduleId);
    NaviModuleParam findModuleParam(long moduleId, long paramId);
    List<NaviModuleParam> findModuleAnalogParams(long moduleId);
    List<NaviModuleParam> findModuleParams(long moduleId);
    List<NaviModuleParam> findModuleDigitalParams(long moduleId);
}
