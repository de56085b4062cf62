package ru.cyneza.geo.update.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.io.HessianServiceException;

import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.cyneza.plugin.WeatherServiceV2;
import ru.cyneza.plugin.weather.Forecast;

public class UpdateServerTest {
    private static UpdateServer server;
    private static String url;

    /** What a client built against another version of the service would call. */
    public interface WeatherServiceV3 {
        Forecast getForecastForDays(Long cityId, Integer days);
    }

    public interface Broken {
        Object get();
    }

    /** Hessian writes only Serializable classes. */
    static class Unwritable {
    }

    @BeforeClass
    public static void start() throws Exception {
        server = UpdateServer.create("127.0.0.1", 0);
        server.addService(new Broken() {
            public Object get() {
                return new Unwritable();
            }
        }, Broken.class);
        server.start();
        url = "http://127.0.0.1:" + server.getPort() + "/";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static <T> T client(Class<T> api, boolean hessian2Request) throws Exception {
        HessianProxyFactory factory = new HessianProxyFactory();
        factory.setHessian2Request(hessian2Request);
        return api.cast(factory.create(api, url + api.getSimpleName()));
    }

    @Test
    public void forecastForACityWithHessian1And2Calls() throws Exception {
        for (boolean hessian2 : new boolean[] {false, true}) {
            Forecast forecast = client(WeatherServiceV2.class, hessian2).getForecast(WeatherServiceV2.NOVOKUZNETSK_ID);
            assertEquals(WeatherServiceV2.NOVOKUZNETSK_ID, forecast.getCityId());
            assertTrue(forecast.getTemperatureMin() <= forecast.getTemperatureMax());
            Calendar day = Calendar.getInstance();
            day.setTime(forecast.getDate());
            assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), day.get(Calendar.DAY_OF_YEAR));
        }
    }

    @Test
    public void unknownMethodIsAFault() throws Exception {
        HessianProxyFactory factory = new HessianProxyFactory();
        WeatherServiceV3 v3 = (WeatherServiceV3) factory.create(WeatherServiceV3.class, url + "WeatherServiceV2");
        assertEquals("NoSuchMethodException", faultCode(() -> v3.getForecastForDays(3L, 5)));
    }

    @Test
    public void replyThatCannotBeWrittenIsAFault() throws Exception {
        Broken broken = client(Broken.class, false);
        assertEquals("ServiceException", faultCode(() -> broken.get()));
    }

    private static String faultCode(Runnable call) {
        try {
            call.run();
        } catch (Throwable e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof HessianServiceException) {
                    return ((HessianServiceException) t).getCode();
                }
            }
            throw new AssertionError("not a Hessian fault", e);
        }
        fail("no fault");
        return null;
    }
}
