/*
 * Reads layered .conf.js files into one Configuration and feeds it into Tapestry IoC. Environment
 * variables first become symbols for the configuration home, the global file and the environment
 * name. readConfiguration then combines up to four files under that home, global and per
 * application, each in a plain and an environment-specific form. buildConfiguration makes the
 * result a service, which decorateConfiguration uses to set up Log4j, while
 * contributeFactoryDefaults reads the files again on its own to override Tapestry defaults.
 */
package ru.cyneza.geo.web.coretapesry;

import java.io.File;
import java.io.IOException;

import name.xibyte.defense.Defense;
import name.xibyte.jsconfiguration.Configuration;
import name.xibyte.jsconfiguration.ConfigurationBuilder;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.PropertyConfigurator;
import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.Symbol;

import ru.cyneza.geo.services.PortalConstants;

/**
 * This module is automatically included as part of the Tapestry IoC Registry,
 * it's a good place to configure and extend Tapestry, or to place your own
 * service definitions. ONLY FOR WEB APP
 */
public class ConfigurationModule {

	/**
	 * Symbol for the application version; it goes into the per-application file names and becomes
	 * Tapestry's application version.
	 */
	public static final String APPLICATION_VERSION = "core-tapestry-app-version";

	/** Symbol contains library identifier, that used in configuration files. */
	public static final String APPLICATION_NAME = "core-tapestry-app-name";

	/** ROOT path to js configuration. */
	public static final String JS_CONFIGURATION_HOME = "core-tapetstry-js-home";

	/** PATH to conf file, that contains global configuration, relative to {@link #JS_CONFIGURATION_HOME} */
	public static final String JS_CONFIGURATION_GLOBAL_CONF = "core-tapetstry-js-global";

	/** Name of the environment, used to pick environment-specific conf files. */
	public static final String JS_CONFIGURATION_ENVIRONMENT = "core-tapesty-js-global";

	/** Environment variable. Path to configuration dir */
	private static final String ENV_JS_CONFIGURATION_HOME = "JS_CONFIGURATION_HOME";

	/** Environment variable. Relative path to global conf file based on {@link #ENV_JS_CONFIGURATION_HOME} */
	private static final String ENV_JS_CONFIGURATION_GLOBAL_CONF = "JS_CONFIGURATION_GLOBAL_CONF";

	/**
	 * Environment variable. Name of the environment; "default" is used when it is blank.
	 */
	private static final String ENV_JS_CONFIGURATION_ENVIRONMENT = "JS_CONFIGURATION_ENVIRONMENT";

	/**
	 * Turns the environment variables into symbols; home and global file must be set, while a
	 * blank environment name falls back to "default", so the environment symbol always has a
	 * value.
	 */
	public static void contributeApplicationDefaults(MappedConfiguration<String, String> configuration) {

		Defense.notBlank(System.getenv(ENV_JS_CONFIGURATION_HOME), "ENV_JS_CONFIGURATION_HOME ($JS_CONFIGURATION_HOME)");

		Defense.notBlank(System.getenv(ENV_JS_CONFIGURATION_GLOBAL_CONF),
				"ENV_JS_CONFIGURATION_GLOBAL_CONF ($JS_CONFIGURATION_GLOBAL_CONF)");

		configuration.add(JS_CONFIGURATION_HOME, System.getenv(ENV_JS_CONFIGURATION_HOME));

		configuration.add(JS_CONFIGURATION_GLOBAL_CONF, System.getenv(ENV_JS_CONFIGURATION_GLOBAL_CONF));

		String jsEnvironment = System.getenv(ENV_JS_CONFIGURATION_ENVIRONMENT);

		// With JS_CONFIGURATION_ENVIRONMENT unset or only spaces, the files looked up become,
		// e.g., global-default.conf.js.
		if (StringUtils.isNotBlank(jsEnvironment)) {

			configuration.add(JS_CONFIGURATION_ENVIRONMENT, System.getenv(ENV_JS_CONFIGURATION_ENVIRONMENT));
		} else {

			configuration.add(JS_CONFIGURATION_ENVIRONMENT, "default");
		}

	}

	/**
	 * Service builder for Configuration; the home, global file and environment symbols come from
	 * contributeApplicationDefaults, and readConfiguration does the work.
	 */
	public static Configuration buildConfiguration(@Inject @Symbol(JS_CONFIGURATION_HOME) String homePath,
			@Inject @Symbol(JS_CONFIGURATION_GLOBAL_CONF) String globalConf,
			@Inject @Symbol(JS_CONFIGURATION_ENVIRONMENT) String environment,
			@Inject @Symbol(APPLICATION_NAME) String applicationName,
			@Inject @Symbol(APPLICATION_VERSION) String applicationVersion) {

		return readConfiguration(homePath, globalConf, environment, applicationName,
				applicationVersion);

	}

	/**
	 * Builds PortalConstants from its own files rather than the main configuration: the path in
	 * paths.portalConstants plus its environment variant, each added only if it exists, then the
	 * bean named portalConstants is taken from the result.
	 */
	public PortalConstants buildPortalConstants(Configuration configuration,
			@Inject @Symbol(JS_CONFIGURATION_ENVIRONMENT) String environment) throws IOException {

		ConfigurationBuilder configurationBuilder = ConfigurationBuilder.create();

		String portalConstantsConf = configuration.<String> get(String.class, "paths.portalConstants");

		File[] confFiles = new File[2];

		confFiles[0] = new File(portalConstantsConf);

		// E.g. /conf/portal.conf.js with environment prod gives /conf/portal-prod.conf.js.
		confFiles[1] = new File(portalConstantsConf.replace(".conf.js", "-" + environment + ".conf.js"));

		for (File conf : confFiles) {

			if (conf.exists()) {

				configurationBuilder.addFileResource(conf);
			}
		}

		Configuration build = configurationBuilder.build();

		PortalConstants portalConstants = build.getBean(PortalConstants.class, "portalConstants");

		return portalConstants;

	}

	/**
	 * Reads the configuration files afresh with the same symbols instead of injecting the
	 * Configuration service, then overrides Tapestry's factory defaults from them.
	 */
	public static void contributeFactoryDefaults(MappedConfiguration<String, String> configuration,
			@Inject @Symbol(JS_CONFIGURATION_HOME) String homePath,
			@Inject @Symbol(JS_CONFIGURATION_GLOBAL_CONF) String globalConf,
			@Inject @Symbol(JS_CONFIGURATION_ENVIRONMENT) String environment,
			@Inject @Symbol(APPLICATION_NAME) String applicationName,
			@Inject @Symbol(APPLICATION_VERSION) String applicationVersion) {

		Configuration jsconfiguration = readConfiguration(homePath, globalConf, environment, applicationName,
				applicationVersion);

		// app.productionMode decides both tapestry.production-mode and, further down, whether the
		// file-check interval is set.
		boolean production = jsconfiguration.<Boolean> find(Boolean.class, "app.productionMode");

		configuration.override("tapestry.supported-locales", "ru-RU, en-UK, sr-ME");

		configuration.override("tapestry.encode-locale-into-path", "false");

		configuration.override("tapestry.production-mode", String.valueOf(production));

		configuration.override("tapestry.combine-scripts", jsconfiguration.<String> get(String.class, "app.combineScripts"));

		configuration.override("tapestry.compress-whitespace",
				jsconfiguration.<String> get(String.class, "app.compressWhitespace"));

		configuration.override("tapestry.application-version", applicationVersion);

		configuration.override("tapestry.gzip-compression-enabled", "false");

		// Only in production mode is the file-check interval overridden to 60; otherwise
		// Tapestry's default stays.
		if (production) {

			configuration.override("tapestry.file-check-interval", "60");
		}

	}

	/**
	 * Configures Log4j from the file found at "paths.log4location".
	 */
	public Configuration decorateConfiguration(Configuration configuration) {

		// Runs when the Configuration service is decorated, so Log4j is set up from the combined
		// files; the same instance is returned, unwrapped.
		String log4jconfigurationfile = configuration.<String> get(String.class, "paths.log4location");

		PropertyConfigurator.configure(log4jconfigurationfile);

		return configuration;

	}

	/**
	 * Combines up to four files under the home directory in this order: global, global for the
	 * environment, per application and version, and that one for the environment; files that don't
	 * exist are skipped.
	 */
	private static Configuration readConfiguration(String homePath, String globalConf, String environment,
			String applicationName, String applicationVersion) {

		Defense.notBlank(homePath, "homePath");

		Defense.notBlank(globalConf, "globalConf");

		Defense.notBlank(applicationName, "applicationName");

		Defense.notBlank(applicationVersion, "applicationVersion");

		Defense.notBlank(environment, "environment");

		File home = new File(homePath);

		File appHome = new File(home, applicationName);

		File[] confFiles = new File[4];

		confFiles[0] = new File(home, globalConf);

		// E.g. global.conf.js with environment prod becomes global-prod.conf.js in the same home
		// directory.
		confFiles[1] = new File(home, globalConf.replace(".conf.js", "-" + environment + ".conf.js"));

		// <home>/<name>/<name>-<version>.conf.js
		confFiles[2] = new File(appHome, String.format("%s-%s.conf.js", applicationName, applicationVersion));

		// <home>/<name>/<name>-<version>-<environment>.conf.js
		confFiles[3] = new File(appHome, String.format("%s-%s-%s.conf.js", applicationName, applicationVersion, environment));

		ConfigurationBuilder builder = ConfigurationBuilder.create();

		for (File conf : confFiles) {

			if (conf.exists()) {

				builder.addFileResource(conf);
			}
		}

		Configuration configuration = builder.build();

		return configuration;

	}

}
