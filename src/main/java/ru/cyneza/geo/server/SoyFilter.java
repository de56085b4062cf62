/*
 * Servlet filter that compiles a Soy template into JavaScript when a request for /js/soy/<name>.js
 * arrives. It compiles only when the generated file is missing or older than
 * WEB-INF/templates/soy/<name>.soy. Each request then goes on down the chain, which serves the
 * file from disk. init must run first, because it sets realPath, which all file paths are built
 * from, and creates the output directory.
 */
package ru.cyneza.geo.server;

import com.google.common.collect.Lists;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.template.soy.SoyFileSet;
import com.google.template.soy.SoyModule;
import com.google.template.soy.jssrc.SoyJsSrcOptions;
import com.google.template.soy.msgs.SoyMsgBundle;
import com.google.template.soy.msgs.restricted.SoyMsgBundleImpl;
import com.google.template.soy.xliffmsgplugin.XliffMsgPluginModule;
import com.googlecode.lightstack.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

import ru.cyneza.utils.IO;

public class SoyFilter implements Filter {

    /**
     * Matched against the lowercased, context-relative path. Group 1 may contain subdirectories:
     * "/js/soy/news/list.js" gives "news/list".
     */
    private final Pattern SOY_PATTERN = Pattern.compile("^.*/js/soy/(.*)\\.js$");
    private static final Logger LOGGER = LoggerFactory.make();

    private String realPath;

    public void init(FilterConfig filterConfig) throws ServletException {
        this.realPath = filterConfig.getServletContext().getRealPath("/");
        ensureJsDirectory();
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Requests that are not HTTP pass through untouched.
        if (!(request instanceof HttpServletRequest)) {
            chain.doFilter(request, response);
            return;
        }
        HttpServletRequest req = (HttpServletRequest) request;
        String path = req.getRequestURI();
        String cpath = req.getContextPath();
        // Only the first occurrence of the context path is removed. Lowercasing means the .soy
        // file name must be lower case to be found on a case-sensitive file system.
        path = StringUtils.replaceOnce(path, cpath, "").toLowerCase();

        Matcher matcher = SOY_PATTERN.matcher(path);
        if (matcher.matches()) {
            String template = matcher.group(1);
            String templateFilePath = IO.combineAll(new String[]{realPath, "WEB-INF/templates/soy", template + ".soy"});
            String resultFilePath = IO.combineAll(new String[]{realPath, "js/soy", template + ".js"});
            File tf = new File(templateFilePath);
            File resultFile = new File(resultFilePath);
            // Both files must resolve under these directories. A name containing ".." that leads
            // outside either one is not compiled.
            File templateDir = new File(IO.combineAll(new String[]{realPath, "WEB-INF/templates/soy"}));
            File jsDir = new File(IO.combineAll(new String[]{realPath, "js/soy"}));
            // recompile the template to JS only when the source is newer than the generated file
            if (isInside(templateDir, tf) && isInside(jsDir, resultFile) && needReCompile(tf, resultFile)) {
                // A new Guice injector is built for every recompilation.
                Injector injector = getSoyInjector();
                SoyFileSet.Builder sfsBuilder = injector.getInstance(SoyFileSet.Builder.class);
                SoyFileSet sfs = sfsBuilder.add(new File(templateFilePath)).build();
                SoyJsSrcOptions sjso = new SoyJsSrcOptions();
                // An empty message bundle tagged with the JVM's default locale, so no translations
                // are applied during compilation.
                SoyMsgBundle smb = new SoyMsgBundleImpl(Locale.getDefault().toString(), new ArrayList<>());
                // One JS string is returned per file in the set. Only one file was added, so index
                // 0 is its output.
                String bodyScript = sfs.compileToJsSrc(sjso, smb).get(0);
                saveJsFile(resultFilePath, bodyScript);
            }
        }
        chain.doFilter(request, response);

    }

    /**
     * Errors are only logged, so the request still goes down the chain. If the write fails after
     * the delete, no file is left to serve.
     */
    private void saveJsFile(String file, String data) {
        try {
            FileUtils.deleteQuietly(new File(file));
            File jsFile = new File(file);
            FileUtils.writeStringToFile(jsFile, data);
        } catch (Exception e) {
            LOGGER.error("Error save js file: " + e.getMessage());
        }
    }

    private Injector getSoyInjector() {
        List<Module> guiceModules = Lists.newArrayListWithCapacity(3);
        guiceModules.add(new SoyModule());
        guiceModules.add(new CustomLocaleSoyFunctionModule());
        guiceModules.add(new XliffMsgPluginModule());
        return Guice.createInjector(guiceModules);

    }

    /**
     * The trailing separator stops "/app/js/soy" from matching "/app/js/soyx/a.js". Canonical
     * paths also resolve ".." and symlinks before the comparison.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    private boolean needReCompile(File input, File output) throws IOException {
        // A missing output always triggers a compile. Otherwise the template's modification time
        // must be strictly newer.
        return !output.exists() || input.lastModified() > output.lastModified();
    }

    private void ensureJsDirectory() {
        File jsDir = new File(IO.combineAll(new String[]{realPath, "js/soy"}));
        if (!jsDir.exists()) {
            jsDir.mkdirs();
        }
    }
}
