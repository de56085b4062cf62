package ru.cyneza.geo.managers;

import com.caucho.hessian.client.HessianProxyFactory;

import java.net.MalformedURLException;

import ru.cyneza.plugin.layerservice.LayerService;

/**
 * Hessian clients of the server's services, at the addresses of the settings.
 */
public class HessianServiceManager {

    private final SettingsManager settingsManager;

    public HessianServiceManager(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    public LayerService getLayerService() throws MalformedURLException {
        return (LayerService) new HessianProxyFactory().create(LayerService.class,
                settingsManager.get("layerservice.url", "http://127.0.0.1:8080/hessian/layerService"));
    }
}
