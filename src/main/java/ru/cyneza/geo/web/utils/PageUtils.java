/*
 * Static helpers that turn uploads and remote URLs into bytes and store share images. Both
 * uploadShareImage overloads take the image bytes either from a URL, through fetchShareImage, or
 * from an uploaded file. They hand the bytes to ShareImageService under a freshly generated file
 * name and answer with a plain-text JSON object. The object always has err, 0 on success and 1 on
 * any failure. It also carries imageUrl for the m size and, in the processor overload, fileName.
 */
package ru.cyneza.geo.web.utils;

import com.googlecode.lightstack.log.LoggerFactory;
import com.googlecode.tapestry5commons.utils.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.json.JSONObject;
import org.apache.tapestry5.upload.services.UploadedFile;
import org.apache.tapestry5.util.TextStreamResponse;
import org.slf4j.Logger;

import ru.cyneza.geo.services.imaging.ImageProccessor;
import ru.cyneza.geo.services.impl.ShareImageService;

@Deprecated
public class PageUtils {

    private static final Logger logger = LoggerFactory.make();

    public static byte[] uploadedToByteArray(UploadedFile uploadedFile) {
        try {
            // Any failure, a null upload included, becomes an HttpException with status 500.
            return IOUtils.toByteArray(uploadedFile.getStream());
        } catch (Exception e) {
            throw new HttpException(e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    public static StreamResponse uploadShareImage(String url, UploadedFile uploaded, ShareImageService shareImageService) {
        JSONObject json = new JSONObject();
        json.put("err", 0);
        try {
            byte[] data;
            // A non-blank URL takes precedence over an uploaded file.
            if (StringUtils.isNotBlank(url)) {
                data = fetchShareImage(url);
            } else {
                // With no upload, uploadedToByteArray then throws. Control reaches the catch
                // below, err stays 1 and no imageUrl is added.
                if (uploaded == null) json.put("err", 1);
                data = uploadedToByteArray(uploaded);
            }

            String fileName = shareImageService.generateNotExistsFileName();
            shareImageService.createImage(fileName, data);
            json.put("imageUrl", shareImageService.getURL(fileName, "m"));
        } catch (Throwable throwable) {
            json.put("err", 1);
            logger.error("Can't upload image", throwable);
        }

        return new TextStreamResponse("text/plain", json.toString());
    }

    public static StreamResponse uploadShareImage(String url, UploadedFile uploaded, ShareImageService shareImageService, ImageProccessor proccessor) {
        JSONObject json = new JSONObject();
        json.put("err", 0);
        try {
            byte[] data;
            if (StringUtils.isNotBlank(url)) {
                data = fetchShareImage(url);
            } else {
                if (uploaded == null) json.put("err", 1);
                data = uploadedToByteArray(uploaded);
            }

            String fileName = shareImageService.generateNotExistsFileName();
            shareImageService.createImage(fileName, data, proccessor);
            json.put("imageUrl", shareImageService.getURL(fileName, "m"));
            json.put("fileName", fileName);
        } catch (Throwable throwable) {
            json.put("err", 1);
            logger.error("Can't upload image", throwable);
        }

        return new TextStreamResponse("text/plain", json.toString());
    }

    private static byte[] fetchShareImage(String spec) throws IOException {
        URL url = new URL(spec);
        // Redirects are followed by hand. The loop allows the first request plus up to 20
        // redirects, 21 connections in all, and then gives up.
        for (int redirects = 0; redirects <= 20; redirects++) {
            String protocol = url.getProtocol();
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                throw new IOException("Unsupported protocol: " + protocol);
            }
            // Every address the host resolves to is checked on each hop, so a redirect cannot lead
            // to a local, private or multicast address either. The last test covers IPv6
            // unique-local addresses, whose first byte masked with 0xfe is 0xfc, as it is for
            // 0xfd.
            for (InetAddress address : InetAddress.getAllByName(url.getHost())) {
                if (address.isAnyLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress()
                        || address.isSiteLocalAddress() || address.isMulticastAddress()
                        || (address instanceof Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc)) {
                    throw new IOException("Address not allowed: " + url.getHost());
                }
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Automatic following is off so that each new target passes the checks above before it
            // is contacted.
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // Any non-3xx status, or a 3xx without a Location header, ends the loop by reading the
            // body. For 4xx and 5xx statuses getInputStream throws an IOException instead.
            if (code < 300 || code >= 400 || location == null) {
                InputStream in = connection.getInputStream();
                try {
                    return IOUtils.toByteArray(in);
                } finally {
                    in.close();
                }
            }
            connection.disconnect();
            // A relative Location is resolved against the current URL.
            url = new URL(url, location);
        }
        throw new IOException("Too many redirects: " + spec);
    }

    public static byte[] getAsByteArray(final URL url) throws IOException {
        URLConnection connection = url.openConnection();
        InputStream in = connection.getInputStream();
        // The content length is -1 when the server sends none. In that case the buffer starts at
        // 16384 bytes and grows as needed.
        int contentLength = connection.getContentLength();
        ByteArrayOutputStream tmpOut;
        if (contentLength != -1) {
            tmpOut = new ByteArrayOutputStream(contentLength);
        } else {
            tmpOut = new ByteArrayOutputStream(16384); // Pick some appropriate size

        }

        byte[] buf = new byte[512];
        while (true) {
            // read returns -1 only at end of stream. Otherwise the len bytes actually read are
            // copied, which may be fewer than 512.
            int len = in.read(buf);
            if (len == -1) {
                break;
            }
            tmpOut.write(buf, 0, len);
        }
        in.close();
        tmpOut.close(); // No effect, but good to do anyway to keep the metaphor alive

        return tmpOut.toByteArray();
    }

}
