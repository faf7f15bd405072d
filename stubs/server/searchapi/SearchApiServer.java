package searchapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small working replacement of the search API that the app names
 * (http://www.search-api.example/cgi-bin/japi.cgi), which can't be had here. It serves
 * GET /cgi-bin/japi.cgi?q=&loc=&cat=&s= on loopback from its own listings file (listings.tsv beside
 * it): cat must equal the listing's category code, loc its location code or be empty, and every word
 * of q must be in the title, ignoring case. Newest date first, 100 rows from offset s, then a "more"
 * row when more remain. GET /img/NAME.png serves the placeholder pictures beside it.
 * It keeps the last query string and User-Agent it was sent.
 */
public class SearchApiServer {
  private static final int PAGE = 100;

  private final HttpServer server;
  private final List<String[]> listings = new ArrayList<String[]>();
  public volatile String lastQuery;
  public volatile String lastUserAgent;

  public SearchApiServer() throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(
        SearchApiServer.class.getResourceAsStream("listings.tsv"), StandardCharsets.UTF_8));
    for (String line; (line = in.readLine()) != null; ) {
      if (!line.isEmpty() && !line.startsWith("#")) {
        // the listing's number in the file goes last, for its url
        listings.add((line + "\t" + (listings.size() + 1)).split("\t"));
      }
    }
    in.close();
    // newest first; the sort is stable, so one day's listings keep the file's order
    listings.sort((a, b) -> b[2].compareTo(a[2]));

    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/cgi-bin/japi.cgi", this::search);
    server.createContext("/img/", this::picture);
    server.start();
  }

  public String getBase() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public String getApiUrl() {
    return getBase() + "/cgi-bin/japi.cgi";
  }

  public void stop() {
    server.stop(0);
  }

  private void search(HttpExchange ex) throws IOException {
    lastQuery = ex.getRequestURI().getRawQuery();
    lastUserAgent = ex.getRequestHeaders().getFirst("User-Agent");
    Map<String, String> p = new HashMap<String, String>();
    if (lastQuery != null) {
      for (String pair : lastQuery.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
      }
    }
    String q = p.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
    String loc = p.getOrDefault("loc", "");
    String cat = p.getOrDefault("cat", "");
    int start = Integer.parseInt(p.getOrDefault("s", "0"));

    List<String[]> found = new ArrayList<String[]>();
    for (String[] l : listings) {
      if (l[0].equals(cat) && (loc.isEmpty() || l[1].equals(loc)) && hasWords(l[6].toLowerCase(Locale.ROOT), q)) {
        found.add(l);
      }
    }
    try {
      JSONArray rows = new JSONArray();
      for (int i = start; i < Math.min(found.size(), start + PAGE); i++) {
        String[] l = found.get(i);
        String img = l[5].equals("-") ? "" : getBase() + "/img/" + l[5] + ".png";
        rows.put(row("http://listings.example/" + l[7], l[6], l[2], l[3], l[1], img, l[4]));
      }
      if (found.size() > start + PAGE) {
        rows.put(row("more", "More results", "", "", "", "", ""));
      }
      send(ex, "application/json", new JSONObject().put("result", rows).toString().getBytes(StandardCharsets.UTF_8));
    }
    catch (JSONException e) {
      throw new IOException(e);
    }
  }

  private static boolean hasWords(String title, String q) {
    for (String word : q.split("\\s+")) {
      if (!title.contains(word)) {
        return false;
      }
    }
    return true;
  }

  private static JSONObject row(String url, String title, String dt, String price, String loc, String img, String site)
      throws JSONException {
    return new JSONObject().put("url", url).put("title", title).put("dt", dt).put("price", price)
        .put("loc", loc).put("img", img).put("site", site);
  }

  private void picture(HttpExchange ex) throws IOException {
    String name = ex.getRequestURI().getPath().substring("/img/".length());
    InputStream in = name.matches("\\w+\\.png") ? SearchApiServer.class.getResourceAsStream(name) : null;
    if (in == null) {
      ex.sendResponseHeaders(404, -1);
      ex.close();
      return;
    }
    byte[] body = in.readAllBytes();
    in.close();
    send(ex, "image/png", body);
  }

  private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(200, body.length);
    OutputStream out = ex.getResponseBody();
    out.write(body);
    out.close();
  }
}
