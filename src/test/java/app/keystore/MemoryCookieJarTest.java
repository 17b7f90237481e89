package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import org.junit.Test;

public class MemoryCookieJarTest {

    @Test
    public void cookiesGoBackOnlyToTheHostThatSetThem() {
        MemoryCookieJar jar = new MemoryCookieJar();
        HttpUrl server = HttpUrl.get("https://enrol.example.test/endpoint/setup");
        Cookie session = Cookie.parse(server, "SESSION=abc123; Path=/");
        jar.saveFromResponse(server, Collections.singletonList(session));

        List<Cookie> sent = jar.loadForRequest(HttpUrl.get("https://enrol.example.test/endpoint/poll"));
        assertEquals(1, sent.size());
        assertEquals("abc123", sent.get(0).value());
        assertTrue(jar.loadForRequest(HttpUrl.get("https://other.example.test/")).isEmpty());
    }

    @Test
    public void aLaterCookieFromTheSameHostKeepsTheSessionCookie() {
        MemoryCookieJar jar = new MemoryCookieJar();
        HttpUrl server = HttpUrl.get("https://enrol.example.test/endpoint/setup");
        jar.saveFromResponse(server, Collections.singletonList(Cookie.parse(server, "SESSION=abc123; Path=/")));
        jar.saveFromResponse(server, Collections.singletonList(Cookie.parse(server, "STEP=2; Path=/")));

        List<Cookie> sent = jar.loadForRequest(server);
        assertEquals(2, sent.size());
        assertEquals("abc123", sent.get(0).value());
        assertEquals("2", sent.get(1).value());
    }
}
