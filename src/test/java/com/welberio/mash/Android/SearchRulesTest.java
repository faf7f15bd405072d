/*
 * Tests the parts of search that have no screen: how SearchResultManager inserts date headers,
 * code lookup in the location and category managers, WebGateway.get_results against a throwaway
 * loopback server with chosen bodies, and how ApplicationData moves the page offset.
 */
package com.welberio.mash.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
  private final ApplicationData data = ApplicationData.getInstance();

  @Before
  public void setUp() throws Exception {
    AppHost.prepare();
    AppHost.reset();
  }

  private static SearchResult result(String url, String dt) {
    // Only the url and dt arguments are read by these tests.
    return new SearchResult(url, "t", dt, "", "", "", "");
  }

  @Test
  public void resultManagerAddsHeaderForEachNewDateButNotForMore() {
    SearchResultManager srm = new SearchResultManager();
    srm.add(result("http://a", "2026-12-14"));
    srm.add(result("http://b", "2026-12-14"));
    srm.add(result("http://c", "2026-12-13"));
    // The more row has no date and gets no header, even though its empty dt differs from the
    // previous row's.
    srm.add(result("more", ""));

    String[] urls = {"header", "http://a", "http://b", "header", "http://c", "more"};
    assertEquals(urls.length, srm.size());
    for (int i = 0; i < urls.length; i++) {
      assertEquals(urls[i], srm.get(i).getUrl());
    }
    // A header takes the date of the first row that needed it.
    assertEquals("2026-12-13", srm.get(3).getDt());
  }

  @Test
  public void indexByCodeIgnoresCaseAndGivesMinusOneForUnknownOrNull() {
    LocationManager locations = data.getLocationManager();
    // Lookup ignores case, so ca finds location 14; CP.CA is category 7.
    assertEquals(14, locations.getIndexByCode("ca"));
    assertEquals(-1, locations.getIndexByCode("ZZ"));
    // Null gives -1 rather than throwing.
    assertEquals(-1, locations.getIndexByCode(null));
    CategoryManager categories = data.getCategoryManager();
    assertEquals(7, categories.getIndexByCode("CP.CA"));
    assertEquals(-1, categories.getIndexByCode("zz"));
    assertEquals(-1, categories.getIndexByCode(null));
  }

  @Test
  public void gatewayGivesNullForMissingKeyOrBadBodyAndEmptyListForNoResults() throws Exception {
    final String[] body = new String[1];
    // Port 0 picks a free loopback port. The handler sends whatever body[0] holds at that moment,
    // so one server serves all three cases.
    HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    api.createContext("/", ex -> {
      byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, bytes.length);
      ex.getResponseBody().write(bytes);
      ex.close();
    });
    api.start();
    // This gateway is separate from the app's, so the shared gateway keeps its base.
    WebGateway gateway = new WebGateway("http://127.0.0.1:" + api.getAddress().getPort() + "/");
    try {
      // This row lacks the site key that SearchApiServer sends, and that alone makes get_results
      // return null.
      body[0] = "{\"result\":[{\"url\":\"http://a\",\"title\":\"t\",\"dt\":\"d\",\"price\":\"p\",\"loc\":\"l\",\"img\":\"\"}]}";
      assertNull(gateway.get_results("", "", "cpair", 0));
      body[0] = "<html>busy</html>";
      // A body that is not JSON also gives null.
      assertNull(gateway.get_results("", "", "cpair", 0));
      body[0] = "{\"result\":[]}";
      // An empty result array gives an empty list, not null, so callers can tell no results from a
      // failure.
      assertEquals(0, gateway.get_results("", "", "cpair", 0).size());
    }
    finally {
      // Stopped in finally so that a failed assert does not leave the port bound.
      api.stop(0);
    }
  }

  @Test
  public void offsetStartsAtZeroAndEachMoreAddsHundredEvenAfterFailure() throws Exception {
    // performNewSearch starts at offset 0, and each performMoreSearch adds 100.
    assertTrue(data.performNewSearch());
    assertTrue(AppHost.server.lastQuery.endsWith("&s=0"));
    assertTrue(data.performMoreSearch());
    assertTrue(AppHost.server.lastQuery.endsWith("&s=100"));

    data.getGateway().setApiBase(AppHost.unreachableApi());
    // The failed page still moves the offset, so the next success asks for 300 and 200 is skipped.
    assertFalse(data.performMoreSearch());
    data.getGateway().setApiBase(AppHost.server.getApiUrl());
    assertTrue(data.performMoreSearch());
    assertTrue(AppHost.server.lastQuery.endsWith("&s=300"));
  }
}
