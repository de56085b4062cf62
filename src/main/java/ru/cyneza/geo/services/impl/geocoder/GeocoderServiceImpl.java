/*
 * Geocodes a street address by sending a blocking GET request to a configured geocoder URL and
 * turning the JSON body into a response object. The constructor builds one shared AsyncHttpClient
 * from pool settings. getGeoobject joins the address parts into the single query parameter, runs
 * the request and waits for the handler's result. The inner handler first parses the body as a
 * success, falls back to the error shape, and throws when neither fits. Any failure reaches the
 * caller only as a null return and a log entry.
 */
package ru.cyneza.geo.services.impl.geocoder;

import com.google.gson.Gson;
import com.ning.http.client.AsyncCompletionHandler;
import com.ning.http.client.AsyncHttpClient;
import com.ning.http.client.AsyncHttpClientConfig;
import com.ning.http.client.Response;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.services.GeocoderService;
import ru.cyneza.geo.services.impl.geocoder.responses.ErrorGeocodeResponse;
import ru.cyneza.geo.services.impl.geocoder.responses.GeocodeResponse;
import ru.cyneza.geo.services.impl.geocoder.responses.SuccessGeocodeResponse;
import ru.cyneza.geo.web.coretapesry.ConfigurationValue;

public class GeocoderServiceImpl implements GeocoderService {

  private AsyncHttpClient client;
  private String geocoderUrlService;

  private static final Logger LOGGER = LoggerFactory.getLogger(GeocoderServiceImpl.class);

  public GeocoderServiceImpl(@Inject @ConfigurationValue(value = "api.geocoder.url") String geocoderUrlService,
      // настройки клиента
      @Inject @ConfigurationValue(value = "api.geocoder.asyncHttpClient.connectionLifeTime") Integer conectionLifeTime,
      @Inject @ConfigurationValue(value = "api.geocoder.asyncHttpClient.poolingConnection") Boolean poolingConnection,
      @Inject @ConfigurationValue(value = "api.geocoder.asyncHttpClient.maxConnection") Integer maxConnection) {
    super();
    this.geocoderUrlService = geocoderUrlService;

    // Connection lifetime, pooling and the total connection cap come from configuration and are
    // fixed into the client for its whole lifetime.
    AsyncHttpClientConfig.Builder builder = new AsyncHttpClientConfig.Builder();
    builder.setMaxConnectionLifeTimeInMs(conectionLifeTime);
    builder.setAllowPoolingConnection(poolingConnection);
    builder.setMaximumConnectionsTotal(maxConnection);

    client = new AsyncHttpClient(builder.build());
  }

  @Override
  public GeocodeResponse getGeoobject(String city, String street, String number) {

    String geocoderQuery = null;

    // The query value is built only when all three parts are present, e.g. ("Town", "Main st",
    // "5") gives "Town, Main st, 5".
    if (city != null && street != null && number != null) {

      geocoderQuery = city + ", " + street + ", " + number;
    }

    AsyncHttpClient.BoundRequestBuilder builder = client.prepareGet(geocoderUrlService)
        .addQueryParameter("query", geocoderQuery);

    GeocodeResponse response = null;

    try {

      // get() blocks the calling thread until the handler returns, so this method is synchronous
      // despite the async client.
      response = builder.execute(
          new GeocoderResponseHandler()).get();

    } catch (Exception e) {
      // Interrupts and exceptions thrown inside the handler all end up here and leave the response
      // null.
      LOGGER.error("Error on request to Geocoder", e);
    }

    return response;
  }

  private class GeocoderResponseHandler extends AsyncCompletionHandler<GeocodeResponse> {

    private Gson gson = new Gson();

    @Override
    public GeocodeResponse onCompleted(Response response) throws Exception {

      String json = response.getResponseBody();

      // Every body is first read as a success; a missing result field marks it as something else.
      SuccessGeocodeResponse success = gson.fromJson(json, SuccessGeocodeResponse.class);

      if (success.getResult() != null) {
        return success;
      } else {
        return onGeocoderError(json);
      }

    }

    // обоработка ошибок геокодера
    public void onThrowable(Throwable t) {
      // Only logs the failure; no response object is produced here.
      LOGGER.error("Error on request to Geocoder", t);
    }

    // обработка ошибок от геокодера
    private ErrorGeocodeResponse onGeocoderError(String json) throws Exception {

      ErrorGeocodeResponse error = gson.fromJson(json, ErrorGeocodeResponse.class);

      // A non-null error code marks a known error reply, which is returned as is; a body with
      // neither a result nor an error code ends in an exception.
      if (error.getCodeError() != null) {
        return error;
      } else {
        throw new Exception("unknown response from geocode api");
      }
    }

  }
}
