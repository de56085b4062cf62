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
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

import ru.cyneza.geo.models.layers.LayerStyleXMLBean;
import ru.cyneza.geo.models.layers.Style;
import ru.cyneza.geo.models.serialization.XStreamBeanPatternFactory;
import ru.cyneza.utils.IO;

public class DesktopStyleConverter {

    private static final String STYLE_TEMPLATE = "StyleTemplate";

    public static void main(String[] args) throws IOException {
        final String baseDir = "/home/devuser/trash/desktop-sld";
        final JdbcTemplate jdbcTemplate = new JdbcTemplate(getDataSource());
        final Configuration cfg = new Configuration();
        final StringTemplateLoader stringLoader = new StringTemplateLoader();
        String templateSource = IOUtils.toString(DesktopStyleConverter.class.getResourceAsStream("StyleTemplate.sld.ftl"));
        stringLoader.putTemplate(STYLE_TEMPLATE, templateSource);
        cfg.setTemplateLoader(stringLoader);
        jdbcTemplate.query("select * from rsexportlayer order by zorder desc", new RowMapper() {
            @Override
            public Object mapRow(ResultSet resultSet, int rowNum) throws SQLException {
                String tableName = resultSet.getString("tableName");
                String styleName = "desktop_" + tableName;
                LayerStyleXMLBean xmlBean = new LayerStyleXMLBean();
                xmlBean.setXml(resultSet.getString("stylexml"));
                Style style = (Style) xmlBean.getBean(XStreamBeanPatternFactory.getInstance());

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
                    return Integer.toHexString(color.getRGB() & 0xffffff);
                }
            }
        });
    }

    private static DataSource getDataSource() {
        throw new UnsupportedOperationException();
    }
}
