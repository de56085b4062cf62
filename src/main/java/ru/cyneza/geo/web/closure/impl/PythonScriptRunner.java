/*
 * Runs a Python script as a child process with the given arguments and logs every line the script
 * prints. When the script exits with a non-zero code, run throws IllegalStateException.
 */
package ru.cyneza.geo.web.closure.impl;

import com.googlecode.lightstack.log.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

public class PythonScriptRunner {
    private static Logger logger = LoggerFactory.make();
    private String filename;
    private List<String> args;
    
    public PythonScriptRunner(String filename, List<String> args) {
        this.filename = filename;
        this.args = args;
    }
    
    public void run() throws IOException, InterruptedException {
        logger.info("Run python script: {} {}", filename, StringUtils.join(args, " "));
        
        List<String> command = new ArrayList<>();
        
        // The interpreter ClosureVirtualAssetStreamer names in python.home (a name looked up on the
        // PATH of the JVM process, or a path); "python" when none is named.
        command.add(System.getProperty("python.home", "python"));
        command.add(filename);
        command.addAll(args);
        
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        // stderr is merged into stdout so the single read loop below drains both pipes; an unread
        // pipe that fills up could otherwise block the script.
        processBuilder.redirectErrorStream(true);
        Process process = processBuilder.start();
        
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        
        String line;
        // The loop ends only when the process closes its output; waitFor then collects the exit
        // code.
        while ((line = reader.readLine()) != null) {
            logger.info(line);
        }
        
        reader.close();
        
        if (process.waitFor() != 0) {
            throw new IllegalStateException("Python script terminated unexceptable: " + filename + " " +
                                            StringUtils.join(args, " "));
        }
    }
}
