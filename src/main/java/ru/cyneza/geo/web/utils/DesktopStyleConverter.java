/*
 * A command-line tool run through main. It loads the portal settings once through a small Tapestry
 * registry, opens a JDBC connection from them, and renders a FreeMarker SLD template for each
 * layer row. Each row's style XML becomes a Style bean. Its fill and stroke colors, together with
 * the table name and the pseudo-3D flag, form the template model. Besides writing the files, it
 * prints one style element line per layer to standard output.
 */
package ru.cyneza.geo.web.utils;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.RegistryBuilder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

import ru.cyneza.geo.models.layers.LayerStyleXMLBean;
import ru.cyneza.geo.models.layers.Style;
import ru.cyneza.geo.models.serialization.XStreamBeanPatternFactory;
import ru.cyneza.geo.web.DaoModule;
import ru.cyneza.geo.web.coretapesry.ConfigurationModule;
import ru.cyneza.utils.IO;

/**
 * Writes an SLD file for each row of rsexportlayer into the folder given as the first argument,
 * or else into the one the setting paths.desktopSld names. The settings are the portal's
 * (JS_CONFIGURATION_HOME, JS_CONFIGURATION_GLOBAL_CONF).
 */
public class DesktopStyleConverter {

    private static final String STYLE_TEMPLATE = "StyleTemplate";

    /**
     * Filled lazily by getSettings and shared by main and getDataSource.
     */
    private static name.xibyte.jsconfiguration.Configuration settings;

    public static void main(String[] args) throws IOException {
        // A first argument overrides the configured directory; any further arguments are ignored.
        final String baseDir = args.length > 0 ? args[0] : getSettings().get(String.class, "paths.desktopSld");
        final JdbcTemplate jdbcTemplate = new JdbcTemplate(getDataSource());
        final Configuration cfg = new Configuration();
        final StringTemplateLoader stringLoader = new StringTemplateLoader();
        // The template is read from the classpath next to this class and registered under
        // STYLE_TEMPLATE. getTemplate therefore finds it by that name, not on disk.
        String templateSource = IOUtils.toString(DesktopStyleConverter.class.getResourceAsStream("StyleTemplate.sld.ftl"));
        stringLoader.putTemplate(STYLE_TEMPLATE, templateSource);
        cfg.setTemplateLoader(stringLoader);
        // Rows come in descending zorder, which is also the order of the printed lines. The
        // RowMapper is used only for its side effects, and the list of table names it builds is
        // discarded.
        jdbcTemplate.query("select * from rsexportlayer order by zorder desc", new RowMapper() {
            @Override
            public Object mapRow(ResultSet resultSet, int rowNum) throws SQLException {
                String tableName = resultSet.getString("tableName");
                // A table named roads gives the style desktop_roads and the file
                // desktop_roads.sld.
                String styleName = "desktop_" + tableName;
                LayerStyleXMLBean xmlBean = new LayerStyleXMLBean();
                xmlBean.setXml(resultSet.getString("stylexml"));
                Style style = xmlBean.getBean(XStreamBeanPatternFactory.getInstance());

                Map<String, Object> model = new HashMap<String, Object>();
                model.put("layerName", tableName);
                model.put("styleName", styleName);
                model.put("fill", "#" + toHex(style.getColorFill()));
                model.put("stroke", "#" + toHex(style.getColorStroke()));
                model.put("isPseudo3d", resultSet.getBoolean("ispseudo3dallowed"));

                String sldXmlString;
                try {
                    Template temp = cfg.getTemplate(STYLE_TEMPLATE);
                    StringWriter sw = new StringWriter();
                    temp.process(model, sw);
                    sldXmlString = sw.toString();
                } catch (Exception e) {
                    // A template failure aborts the whole query. A failed file write below, by
                    // contrast, only prints a stack trace and moves on to the next row.
                    throw new RuntimeException(e);
                }

                String fileName = styleName + ".sld";
                try {
                    FileUtils.writeStringToFile(new File(IO.combinePaths(baseDir, fileName)), sldXmlString);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                System.out.println(String.format("    <style id = \"%s\" filename = \"%s\" />", styleName, fileName));

                return tableName;
            }

            private String toHex(Color color) {
                if (color == null) {
                    return "000000";
                } else {
                    // Drops the alpha byte and pads to six hex digits. Color(0, 128, 255) has RGB
                    // 0xff0080ff, which masks to 0x0080ff and prints as 0080ff. A missing color
                    // becomes black.
                    return String.format("%06x", color.getRGB() & 0xffffff);
                }
            }
        });
    }

    private static DataSource getDataSource() throws IOException {
        // Built from the same cached settings that supply the output directory.
        return DaoModule.buildDatasource(getSettings());
    }

    /**
     * The settings as ConfigurationModule reads them, for the application of {@link SettingsModule}.
     */
    private static synchronized name.xibyte.jsconfiguration.Configuration getSettings() {
        // Synchronized so the registry is built at most once, on first use.
        if (settings == null) {
            RegistryBuilder builder = new RegistryBuilder();
            builder.add(ConfigurationModule.class, SettingsModule.class);
            settings = builder.build().getService(name.xibyte.jsconfiguration.Configuration.class);
        }
        return settings;
    }

    /**
     * The portal's application name and version, which pick its settings file; the system
     * properties core-tapestry-app-name and core-tapestry-app-version name another.
     */
    public static class SettingsModule {
        public static void contributeApplicationDefaults(MappedConfiguration<String, String> configuration) {
            configuration.add(ConfigurationModule.APPLICATION_NAME, "cyneza");
            configuration.add(ConfigurationModule.APPLICATION_VERSION, "1.0");
        }
    }
}
