/*
 * Makes GMT the JVM's default time zone as soon as the web application's servlet context is
 * initialized.
 */
package ru.cyneza.geo.web.utils;

import com.googlecode.lightstack.log.LoggerFactory;

import java.util.TimeZone;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;

/**
 * Sets the default time zone of the JVM when the servlet context starts
 * */
public class SetTimeZoneServletContextListener implements ServletContextListener {

    private static final String TIMEZONE = "GMT";
    private static final Logger logger = LoggerFactory.make();

    @Override
    public void contextDestroyed(ServletContextEvent arg0) {
        // not needed
    }

    @Override
    public void contextInitialized(ServletContextEvent arg0) {
        logger.warn("Set timezone: {}", TIMEZONE);

        // The default is JVM-wide, so every later date format or Calendar that uses the default
        // zone, in any code in this JVM, works in GMT. contextDestroyed does not restore the
        // previous zone.
        TimeZone.setDefault(TimeZone.getTimeZone(TIMEZONE));
    }

}
