package ru.cyneza.geo.managers;

import com.caucho.hessian.client.HessianProxyFactory;

import java.net.MalformedURLException;

import ru.cyneza.plugin.layerservice.LayerService;

/**
 * Hessian clients of the update server's services. The server serves each at its interface's
 * simple name under the address of the setting "updateserver.url".
 */
public class HessianServiceManager {
    private static final String UPDATE_SERVER_URL = "updateserver.url";
    private static final String DEFAULT_UPDATE_SERVER_URL = "http://127.0.0.1:8090/";

    private final SettingsManager settingsManager;

    public HessianServiceManager(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    public LayerService getLayerService() throws MalformedURLException {
        // The URL is the base followed directly by the simple name with no separator, so the
        // setting must end with a slash. A base ending in / gives .../LayerService. A malformed
        // result raises MalformedURLException.
        return (LayerService) new HessianProxyFactory().create(LayerService.class,
                settingsManager.get(UPDATE_SERVER_URL, DEFAULT_UPDATE_SERVER_URL) + LayerService.class.getSimpleName());
    }
}
