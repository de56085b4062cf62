/*
 * Builds a per-thread map service client, registered as mapServiceManager. It uses the Thrift
 * hosts listed under paths.mapApiServers, is set to the current town's id, and is closed when
 * Tapestry cleans up the thread.
 */
package ru.cyneza.geo.web;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.ioc.ScopeConstants;
import org.apache.tapestry5.ioc.annotations.Scope;
import org.apache.tapestry5.ioc.annotations.ServiceId;
import org.apache.tapestry5.ioc.services.PerthreadManager;
import org.apache.tapestry5.ioc.services.ThreadCleanupListener;

import ru.cyneza.geo.services.WebTownService;
import ru.cyneza.mapServiceClient.map.service.MapServiceManager;
import ru.cyneza.mapServiceClient.map.service.impl.MapServiceManagerImpl;
import ru.cyneza.mapServiceClient.map.service.impl.ThriftHosts;

public class MapServiceModule {
	
	@ServiceId("mapServiceManager")
	@Scope(ScopeConstants.PERTHREAD)
	public static MapServiceManager buildMapServiceManager(Configuration configuration,
										PerthreadManager perthreadManager, WebTownService webTownService) {
		// The host list is read from configuration again for each thread that uses the service.
		final ThriftHosts hosts = configuration.getBean(ThriftHosts.class, "paths.mapApiServers");
		final MapServiceManager mapServiceManager = new MapServiceManagerImpl(hosts);
		
		// The town id is fixed when the manager is built, on the thread's first use, and does not
		// follow later changes of the current town.
		mapServiceManager.setTownId(webTownService.getCurrentTown().getId());
		
		ThreadCleanupListener cleanupListener = new ThreadCleanupListener() {
			public void threadDidCleanup() {
				mapServiceManager.close();
			}
		};
		perthreadManager.addThreadCleanupListener(cleanupListener);
		
		return mapServiceManager;
	}
}
