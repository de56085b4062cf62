// Stand-in for the web service client library (ru.geo.webservice), which no registry serves:
// calls a method of a remote JSON web service.
package ru.geo.webservice.services;

public interface WebServiceClient {

    /**
     * Calls the named method with the arguments and returns its answer.
     */
    WebServiceResult executeMethod(String method, Object... args);
}
