/*
 * Sends an e-mail by POSTing a form to a remote HTTP service instead of speaking a mail protocol.
 * The constructor reads the service URL and an access key from Configuration; both can be replaced
 * later through setters, and sendMail uses whatever values are current at call time. Each call
 * builds a fresh HttpClient, sends key, address, title and body as UTF-8 form fields, echoes the
 * response to standard output and catches every Exception.
 */
package ru.cyneza.geo.services;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class RemouteMailService {

    /** Milliseconds to connect to the mail server and to wait for each read. */
    private static final int TIMEOUT = 5000;

    private String remouteAddress, authorizationKey;

    public RemouteMailService(Configuration configuration) {
        this.remouteAddress = configuration.get(String.class, "mailServer.remouteAddress");
        this.authorizationKey = configuration.get(String.class, "mailServer.authorizationKey");
    }

    public String getRemouteAddress() {
        return remouteAddress;
    }

    public void setRemouteAddress(String remouteAddress) {
        this.remouteAddress = remouteAddress;
    }

    public String getAuthorizationKey() {
        return authorizationKey;
    }

    public void setAuthorizationKey(String authorizationKey) {
        this.authorizationKey = authorizationKey;
    }

    public void sendMail(String address, String title, String body) {
        // A new client per call means no connection is reused between sends.
        HttpClient client = new HttpClient();
        client.getParams().setParameter(HttpMethodParams.USER_AGENT, "Remoute Client Mapsite");
        client.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT);
        client.getParams().setSoTimeout(TIMEOUT);
        PostMethod method = new PostMethod(remouteAddress);
        method.getParams().setContentCharset("UTF-8");
        method.addParameter("key", authorizationKey);
        method.addParameter("address", address);
        method.addParameter("title", title);
        method.addParameter("body", body);
        BufferedReader br = null;
        try {
            int returnCode = client.executeMethod(method);

            // A 501 response has its body read in one piece; any other status, success or error,
            // is streamed line by line.
            if (returnCode == HttpStatus.SC_NOT_IMPLEMENTED) {
                System.out.println(method.getResponseBodyAsString());
            } else {
                br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
                String readLine;
                while (((readLine = br.readLine()) != null)) {
                    System.out.println(readLine);
                }
            }
        } catch (Exception e) {
            // The caller gets no sign of a failed send; the finally block still runs.
            return;
        } finally {
            method.releaseConnection();
        }

    }
}
