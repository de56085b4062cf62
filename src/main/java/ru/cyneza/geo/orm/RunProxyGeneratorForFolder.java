/*
 * Generates proxy source files for a tree of entity sources. run creates the destination folder,
 * and generateForDirectory mirrors each non-hidden subfolder and sends each file to
 * generateForOneFile. That method reads the package from the first code line, loads the class by
 * name, gets its metadata from the Configuration and asks ProxyGenerator for source text. Non-null
 * text is written at the mirrored path as NameProxy.java, and files that fail or yield null are
 * logged and skipped.
 */
package ru.cyneza.geo.orm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.orm.metadata.ClassMetaData;

public class RunProxyGeneratorForFolder {
    Logger logger = LoggerFactory.getLogger(RunProxyGeneratorForFolder.class);
    private ProxyGenerator generator = new ProxyGenerator();
    private Configuration configuration;

    public RunProxyGeneratorForFolder(Configuration configuration) {
        this.configuration = configuration;
    }

    public void run(String srcDir, String dstDir) {
        File src = new File(srcDir);
        File dst = new File(dstDir);

        // mkdirs returns false when the folder already exists or cannot be made; the work below
        // only goes ahead if both paths are directories.
        if (!dst.mkdirs()) {
            try {
                dst.createNewFile();
            } catch (IOException e) {
                logger.info("Error creating directory {}", dst.getAbsolutePath());
            }
        }

        if (src.isDirectory() && dst.isDirectory()) {
            generateForDirectory(src, dst);
        } else {
            logger.info("Not directory src and dst");
        }
    }

    private void generateForDirectory(File src, File dst) {
        logger.info("Processing directory {}", src);
        // The recursion mirrors the source layout, so src/a/City.java is written to
        // dst/a/CityProxy.java.
        for (File f : src.listFiles()) {
            if (!f.isHidden()) {
                try {
                    if (f.isDirectory()) {
                        File curDst = new File(dst.getAbsolutePath() + "/" + f.getName());
                        curDst.mkdir();
                        generateForDirectory(f, curDst);
                    } else if (f.isFile()) {
                        String res = generateForOneFile(f);
                        if (res != null) {
                            // The file name is cut at its first dot, so "City.java" gives
                            // "CityProxy.java".
                            File curDst = new File(dst.getAbsolutePath() + "/" + f.getName().split("\\.")[0] + "Proxy"
                                    + ".java");
                            curDst.createNewFile();
                            PrintStream out = new PrintStream(curDst);
                            out.print(res);
                            out.close();
                        } else {
                            logger.info("Skiping file");
                        }
                    }
                } catch (IOException e) {
                    // An IO failure on one entry is logged, and the loop moves on to the next
                    // entry.
                    logger.error("Error processing {}", f.getAbsolutePath());
                }
            }
        }
    }

    private String generateForOneFile(File file) {
        logger.info("Processing file [{}]", file.getAbsolutePath());
        if (!file.getName().endsWith(".java")) {
            logger.error("Not java file [{}]", file.getName());
            return null;
        }
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            String cur = skipComments(in);
            if (cur == null) {
                logger.error("Empty file {}", file.getName());
                return null;
            }
            // Takes the text after "package" and drops its last character, so "package a.b;" gives
            // "a.b"; a first code line without package throws and ends in the catch below.
            String packageName = cur.split("package")[1].trim();
            packageName = packageName.substring(0, packageName.length() - 1);

            String className = packageName + "." + file.getName().split(".java")[0];

            // The class must be loadable from the current classpath, so the compiled entities need
            // to be available when this runs.
            ClassMetaData classMetaData = this.configuration.getMetaDataForClass(Class.forName(className));
            if (classMetaData == null) {
                logger.error("Wrong configuration. No meta data for class {}", className);
                return null;
            }

            return generator.generateProxy(classMetaData, packageName);
        } catch (Exception e) {
            logger.error("Execption processing file", e);
            return null;
        }

    }

    protected String skipComments(BufferedReader in) throws Exception {
        String line = null;
        while ((line = in.readLine()) != null) {
            if (!(line.trim().isEmpty() || line.trim().startsWith("//") || line.startsWith("/*")
                    || line.startsWith(" *") || line.startsWith(" */"))) {
                return line;
            }
        }
        return null;
    }

    /**
     * Arguments: the caller's ConfigurationFactory class, the entities' source folder, the folder
     * the proxies are written to.
     */
    public static void main(String[] args) throws Exception {
        // The first argument must name a ConfigurationFactory class that has a no-argument
        // constructor.
        ConfigurationFactory factory = (ConfigurationFactory) Class.forName(args[0]).newInstance();
        RunProxyGeneratorForFolder p = new RunProxyGeneratorForFolder(factory.createConfiguration());
        p.run(args[1], args[2]);
    }
}
