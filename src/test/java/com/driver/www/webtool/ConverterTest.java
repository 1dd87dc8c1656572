/*
 * Runs RetrofitManager's HttpService against a local HTTP server that answers every call to
 * /lsm/api.action with a body the test chooses. serve starts the server on a free loopback port
 * before each test and points the driver.baseUrl system property at it, and stop shuts it down
 * after. fetch stores the body, builds a fresh service and blocks on getCarTypeList's first item,
 * so each test only states a raw answer and checks the Resource that comes back.
 */
package com.driver.www.webtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.driver.www.base.HttpService;
import com.driver.www.entity.Resource;
import com.driver.www.market.bean.CarTypeBean;
import com.driver.www.util.AESUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/** How RetrofitManager's services read an answer: AES data decrypted, empty data as null, non-JSON refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConverterTest {
    private HttpServer server;
    /**
     * The body the server sends; fetch sets it before each call, and the handler reads it at
     * request time.
     */
    private String answer;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/lsm/api.action", ex -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Every fetch builds its service after this point, with the test's port in the property.
        System.setProperty("driver.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/lsm/");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Resource<List<CarTypeBean>> fetch(String body) {
        answer = body;
        HttpService service = RetrofitManager.RetrofitManagerBuild.INSTANCE.getInstance().creat(HttpService.class);
        // blockingFirst waits for the first item and rethrows a stream error as a
        // RuntimeException, which nonJsonAnswerIsAnError relies on.
        return service.getCarTypeList(Collections.singletonMap("serviceCode", "LSM_FIND_DATA_DICTIONARY")).blockingFirst();
    }

    @Test
    public void encryptedDataIsDecrypted() {
        // data holds the ciphertext of a two-item JSON list under the 16-character key. With
        // encrypt at 0, the converter decrypts it before parsing, and the null carType comes out
        // as an empty string.
        String data = AESUtil.Encrypt("[{\"carType\":\"厢式货车\"},{\"carType\":null}]", "YOUR_AES_KEY_16B");
        Resource<List<CarTypeBean>> r = fetch("{\"code\":\"1000\",\"msg\":\"操作成功\",\"data\":\"" + data + "\",\"encrypt\":0}");
        assertEquals("1000", r.code);
        assertEquals("厢式货车", r.data.get(0).getCarType());
        assertEquals("", r.data.get(1).getCarType());
    }

    @Test
    public void emptyDataIsNull() {
        // Empty data gives a null list for both encrypt values; code stays as sent and a null msg
        // becomes an empty string.
        assertNull(fetch("{\"code\":\"1000\",\"msg\":null,\"data\":\"\",\"encrypt\":0}").data);
        Resource<List<CarTypeBean>> plain = fetch("{\"code\":\"9999\",\"msg\":null,\"data\":\"\",\"encrypt\":1}");
        assertNull(plain.data);
        assertEquals("9999", plain.code);
        assertEquals("", plain.msg);
    }

    @Test
    public void nonJsonAnswerIsAnError() {
        try {
            // fail runs only if fetch returns normally, which would mean the HTML body was parsed.
            fetch("<html>502 Bad Gateway</html>");
            fail("parsed a non-JSON answer");
        } catch (RuntimeException expected) {
            // Retrofit hands the parse failure to the subscriber's error path.
        }
    }
}
