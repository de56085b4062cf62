/*
 * Reads, writes and checks files on a remote HTTP file store whose base URLs come from
 * configuration. Each call builds a URL from a base plus application, context and file name, sends
 * it through one shared pooled async client and blocks on get() for the response. checkStatusCode
 * is the common gate: any status other than 200 or 404 becomes a NotFoundException carrying the
 * code and body, and each caller then decides what 404 means.
 */
package ru.cyneza.geo.services.filestorage.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ning.http.client.AsyncHttpClient;
import com.ning.http.client.AsyncHttpClientConfig;
import com.ning.http.client.Response;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.apache.tapestry5.ioc.annotations.Inject;

import ru.cyneza.geo.services.filestorage.FileStorageService;
import ru.cyneza.geo.web.coretapesry.ConfigurationValue;
import ru.cyneza.geo.web.errors.NotFoundException;
import ru.cyneza.utils.IO;

public class FileStorageServiceImpl implements FileStorageService {

    @Inject
    @ConfigurationValue("fileStorage.saveFileUrl")
    private String saveFileUrl;

    @Inject
    @ConfigurationValue("fileStorage.getFileUrl")
    private String getFileUrl;
    @Inject
    @ConfigurationValue("fileStorage.exists")
    private String existsFileUrl;
    private static final String SUCCESS_STATUS_SAVE_IMAGE = "\"ok\"";
    /**
     * Configured with at most 100 pooled connections, 5 s connect and request timeouts, and
     * redirects followed. The builder runs during field initialization, before the injected URLs
     * are set, so it must not depend on them.
     */
    private final AsyncHttpClient client = new AsyncHttpClient(getConfigAsyncHttpClient().build());

    private AsyncHttpClientConfig.Builder getConfigAsyncHttpClient() {
        AsyncHttpClientConfig.Builder configBuilder = new AsyncHttpClientConfig.Builder();
        /* Enable connection pooling */
        configBuilder.setAllowPoolingConnection(true);
        /* Maximum number of connections */
        configBuilder.setMaximumConnectionsTotal(100);

        /*Time Out*/
        configBuilder.setConnectionTimeoutInMs(5000);
        configBuilder.setRequestTimeoutInMs(5000);
        /* Redirect*/
        configBuilder.setFollowRedirects(true);
        return configBuilder;
    }

    @Override
    public void save(String application, String context, String fileName, byte[] file) throws IOException, InterruptedException, ExecutionException, Exception {
        String url = IO.combineAll('/', new String[]{saveFileUrl, application, context, fileName});
        AsyncHttpClient.BoundRequestBuilder requstBuilder = client.preparePost(url);
        requstBuilder.setBody(file);

        // Blocks until the store replies; only the response body is checked here, not the HTTP
        // status.
        Response response = requstBuilder.execute().get();

        // Success means the body, lowercased and trimmed, equals the JSON string "ok" with its
        // quotes, so a body of "OK" followed by a newline passes while a bare ok fails.
        if (!response.getResponseBody("UTF-8").toLowerCase().trim().equals("\"ok\"")) {
            throw new Exception("Error save file");
        }
    }

    @Override
    public byte[] read(String application, String context, String fileName) throws IOException, InterruptedException, ExecutionException {
        String url = IO.combineAll('/', new String[]{getFileUrl, application, context, fileName});
        return read(url);
    }

    @Override
    public byte[] read(String url) throws IOException, InterruptedException, ExecutionException {
        AsyncHttpClient.BoundRequestBuilder requstBuilder = client.prepareGet(url);
        Response response = requstBuilder.execute().get();
        // After this gate only 200 or 404 remain; 404 then becomes a NotFoundException naming the
        // URL, so bytes are returned only for 200.
        checkStatusCode(response);
        if (response.getStatusCode() == 404) {
            throw new NotFoundException("File not found: " + url);
        }
        return response.getResponseBodyAsBytes();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExist(String application, String context, String fileName) throws IOException, InterruptedException, ExecutionException {
        // Unlike isExist(url), the answer comes from the "status" field of the JSON body, not the
        // HTTP code; a 200 reply with {"status":404} gives false.
        String url = IO.combineAll('/', new String[]{existsFileUrl, application, context, fileName});

        AsyncHttpClient.BoundRequestBuilder requstBuilder = client.prepareGet(url);

        Response response = requstBuilder.execute().get();
        checkStatusCode(response);

        JsonElement jelement = new JsonParser().parse(response.getResponseBody());
        JsonObject jobject = jelement.getAsJsonObject();
        int status = jobject.get("status").getAsInt();
        return status == 200;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExist(String url) throws IOException, InterruptedException, ExecutionException {
        // HEAD fetches no body; 200 gives true, 404 gives false, and any other code throws via
        // checkStatusCode.
        AsyncHttpClient.BoundRequestBuilder requstBuilder = client.prepareHead(url);
        Response response = requstBuilder.execute().get();
        checkStatusCode(response);
        return response.getStatusCode() == 200;
    }

    private void checkStatusCode(Response response) throws IOException, NotFoundException {
        // For example, a 500 reply with body oops throws with the message "Error read file status
        // Code:500 oops".
        if ((response.getStatusCode() != 200) && (response.getStatusCode() != 404)) {
            StringBuilder errorText = new StringBuilder("Error read file status Code:");
            errorText.append(response.getStatusCode());
            errorText.append(" ");
            errorText.append(response.getResponseBody("UTF-8"));
            throw new NotFoundException(errorText.toString());
        }
    }
}
