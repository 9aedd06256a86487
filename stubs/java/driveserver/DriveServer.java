// Stand-in for Google Drive's server: a small in-memory HTTP server on 127.0.0.1 (a free port)
// serving the Drive v3 calls the drive package makes through the real Drive client: files.list
// (the and-joined q terms CloudFolder builds, orderBy, paging, the fields mask's top-level keys),
// files.create (metadata only, or with a resumable media upload, the client's default),
// files.update (metadata and/or media, addParents/removeParents), files.delete (a folder with all
// under it) and files.get (metadata, or the bytes with alt=media). Any "Bearer" token is taken;
// a request without one gets 401.
// Parent ids it does not hold (such as Drive's "root" alias) count as top-level folders, and
// orderBy keys other than name, createdTime and modifiedTime leave the order as it is.
package driveserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

public final class DriveServer {

  private static final String FILES = "/drive/v3/files";
  private static final String UPLOAD = "/upload/drive/v3/files";
  private static final String JSON = "application/json; charset=UTF-8";
  private static final Gson GSON = new Gson();
  private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:(\\d+)-\\d+|\\*)/(\\d+|\\*)");
  private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
  private static final String TEXT = "'((?:[^'\\\\]|\\\\.)*)'";
  private static final Pattern AND = Pattern.compile("\\s+and\\s+");
  private static final Pattern IN_PARENTS = Pattern.compile(TEXT + "\\s+in\\s+parents");
  private static final Pattern HAS = Pattern.compile("appProperties\\s+has\\s*\\{\\s*key\\s*=\\s*" + TEXT + "\\s+and\\s+value\\s*=\\s*" + TEXT + "\\s*}");
  private static final Pattern EQUALS = Pattern.compile("(name|mimeType|trashed)\\s*(=|!=)\\s*(?:" + TEXT + "|(true|false))");

  private final HttpServer http;
  private final Map<String, Map<String, Object>> files = new LinkedHashMap<>();
  private final Map<String, byte[]> contents = new HashMap<>();
  private final Map<String, Upload> uploads = new HashMap<>();
  private int lastId;

  /** A resumable upload in progress: of a new file (fileId null) or of an update. */
  private static final class Upload {
    String fileId;
    String contentType;
    Map<String, Object> metadata;
    Map<String, String> params;
    final ByteArrayOutputStream data = new ByteArrayOutputStream();
  }

  /** An error answered as Drive answers one: {"error": {"code": ..., "message": ...}}. */
  private static final class Failure extends RuntimeException {
    final int code;

    Failure(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  private DriveServer() throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    http.createContext("/", this::handle);
    http.start();
  }

  public static DriveServer start() throws IOException {
    return new DriveServer();
  }

  public String rootUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
  }

  public void stop() {
    http.stop(0);
  }

  /** A copy of every file's metadata, in creation order. */
  public synchronized List<Map<String, Object>> files() {
    return GSON.fromJson(GSON.toJson(files.values()), new TypeToken<List<Map<String, Object>>>() {}.getType());
  }

  /** The file's content, or null when it has none. */
  public synchronized byte[] content(String id) {
    byte[] data = contents.get(id);
    return data == null ? null : data.clone();
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      byte[] body = ex.getRequestBody().readAllBytes();
      if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
        body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
      }
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      if (auth == null || !auth.startsWith("Bearer ")) {
        throw new Failure(401, "Request is missing a valid access token.");
      }
      // The client sends PATCH as POST with this header when its transport lacks PATCH.
      String method = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
      Map<String, String> params = new HashMap<>();
      String query = ex.getRequestURI().getRawQuery();
      for (String pair : query == null ? new String[0] : query.split("&")) {
        String[] kv = pair.split("=", 2);
        params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
      }
      synchronized (this) {
        route(ex, method != null ? method : ex.getRequestMethod(), ex.getRequestURI().getPath(), params, body);
      }
    } catch (RuntimeException e) {
      int code = e instanceof Failure ? ((Failure) e).code : e instanceof JsonParseException || e instanceof NumberFormatException ? 400 : 500;
      // Drive's error object also carries an errors list giving each error's domain and reason;
      // here it holds only code and message, so a client that reads the reason finds none.
      Map<String, Object> error = Map.of("code", code, "message", String.valueOf(e.getMessage()));
      send(ex, code, JSON, GSON.toJson(Map.of("error", error)).getBytes(StandardCharsets.UTF_8));
    } finally {
      ex.close();
    }
  }

  private void route(HttpExchange ex, String method, String path, Map<String, String> params, byte[] body) throws IOException {
    String id = path.startsWith(FILES + "/") ? path.substring(FILES.length() + 1) : null;
    if (method.equals("PUT") && params.containsKey("upload_id")) {
      chunk(ex, params.get("upload_id"), body);
    } else if (path.equals(UPLOAD) && method.equals("POST") || path.startsWith(UPLOAD + "/") && method.equals("PATCH")) {
      if (!"resumable".equals(params.get("uploadType"))) {
        throw new Failure(400, "Only resumable uploads are served here.");
      }
      Upload upload = new Upload();
      upload.fileId = path.equals(UPLOAD) ? null : (String) require(path.substring(UPLOAD.length() + 1)).get("id");
      upload.contentType = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
      upload.metadata = json(body);
      upload.params = params;
      String uploadId = "upload" + (++lastId);
      uploads.put(uploadId, upload);
      ex.getResponseHeaders().set("Location", rootUrl() + UPLOAD.substring(1) + "?uploadType=resumable&upload_id=" + uploadId);
      send(ex, 200, null, null);
    } else if (path.equals(FILES) && method.equals("GET")) {
      send(ex, 200, JSON, toJson(list(params)));
    } else if (path.equals(FILES) && method.equals("POST")) {
      // Drive answers create, update and get with only a few keys, such as id, name and mimeType,
      // unless fields asks for more; here the whole stored metadata is sent and the fields
      // parameter is not read.
      send(ex, 200, JSON, toJson(create(json(body), null, null)));
    } else if (id != null && method.equals("GET")) {
      if ("media".equals(params.get("alt"))) {
        media(ex, id);
      } else {
        send(ex, 200, JSON, toJson(require(id)));
      }
    } else if (id != null && method.equals("PATCH")) {
      send(ex, 200, JSON, toJson(update(id, json(body), null, params)));
    } else if (id != null && method.equals("DELETE")) {
      delete(id);
      send(ex, 204, null, null);
    } else {
      throw new Failure(404, "Not found: " + method + " " + path);
    }
  }

  // One PUT of a resumable upload: 308 with the bytes held so far, or, once all are in, the
  // created or updated file.
  private void chunk(HttpExchange ex, String uploadId, byte[] body) throws IOException {
    Upload upload = uploads.get(uploadId);
    if (upload == null) {
      throw new Failure(404, "No such upload: " + uploadId);
    }
    String range = ex.getRequestHeaders().getFirst("Content-Range");
    long total = body.length;
    if (range != null) {
      Matcher m = CONTENT_RANGE.matcher(range);
      if (!m.matches() || m.group(1) != null && Long.parseLong(m.group(1)) != upload.data.size()) {
        throw new Failure(400, "Bad Content-Range: " + range);
      }
      total = m.group(2).equals("*") ? -1 : Long.parseLong(m.group(2));
    }
    upload.data.write(body);
    if (total < 0 || upload.data.size() < total) {
      if (upload.data.size() > 0) {
        ex.getResponseHeaders().set("Range", "bytes=0-" + (upload.data.size() - 1));
      }
      send(ex, 308, null, null);
      return;
    }
    uploads.remove(uploadId);
    byte[] data = upload.data.toByteArray();
    send(ex, 200, JSON, toJson(upload.fileId == null
        ? create(upload.metadata, upload.contentType, data)
        : update(upload.fileId, upload.metadata, data, upload.params)));
  }

  private Map<String, Object> list(Map<String, String> params) {
    Predicate<Map<String, Object>> match = params.containsKey("q") ? query(params.get("q")) : f -> true;
    List<Map<String, Object>> hits = files.values().stream().filter(match).collect(Collectors.toList());
    // Sorted by the last key first, so earlier keys decide (the sort is stable).
    String[] keys = params.getOrDefault("orderBy", "").split(",");
    for (int i = keys.length - 1; i >= 0; i--) {
      String[] key = keys[i].trim().split("\\s+");
      if (List.of("name", "createdTime", "modifiedTime").contains(key[0])) {
        Comparator<Map<String, Object>> order = Comparator.comparing(f -> (String) f.get(key[0]));
        hits.sort(key.length > 1 && key[1].equalsIgnoreCase("desc") ? order.reversed() : order);
      }
    }
    // Drive's page tokens are opaque strings; here a token is the index of the next hit, so 250
    // hits with pageSize 100 give the tokens "100" and then "200", and the last page has no
    // nextPageToken.
    int from = Integer.parseInt(params.getOrDefault("pageToken", "0"));
    int size = Integer.parseInt(params.getOrDefault("pageSize", "100"));
    if (from < 0 || from > hits.size() || size < 1 || size > 1000) {
      throw new Failure(400, "Invalid pageToken or pageSize.");
    }
    int to = Math.min(hits.size(), from + size);
    Map<String, Object> reply = new LinkedHashMap<>();
    reply.put("kind", "drive#fileList");
    reply.put("incompleteSearch", false);
    // Without a fields mask, Drive lists each file with only a few keys such as id, name and
    // mimeType; here every stored key of each file is sent.
    reply.put("files", hits.subList(from, to));
    if (to < hits.size()) {
      reply.put("nextPageToken", String.valueOf(to));
    }
    // A fields mask keeps only the top-level keys it names, as Drive does.
    if (params.containsKey("fields")) {
      // Drive also trims each file to the keys in the parentheses, as in files(id,name); here the
      // parentheses and what is inside them are dropped, so "nextPageToken,files(id)" keeps both
      // top-level keys and each file keeps all of its keys.
      reply.keySet().retainAll(Arrays.asList(params.get("fields").replaceAll("\\([^)]*\\)|\\s", "").split(",")));
    }
    return reply;
  }

  private Map<String, Object> create(Map<String, Object> meta, String contentType, byte[] data) {
    Map<String, Object> file = new LinkedHashMap<>();
    // Drive ids are opaque; here file ids and upload ids count up from the one lastId counter, so
    // a create after one resumable start gets file2 after upload1.
    String id = "file" + (++lastId);
    file.put("kind", "drive#file");
    file.put("id", id);
    file.put("name", meta.getOrDefault("name", "Untitled"));
    Object type = meta.containsKey("mimeType") ? meta.get("mimeType") : contentType;
    file.put("mimeType", type != null ? type : "application/octet-stream");
    // Drive stores the real id of the user's root folder in parents, not the alias "root"; here
    // the alias itself is stored and returned.
    file.put("parents", new ArrayList<>(meta.get("parents") instanceof List ? (List<?>) meta.get("parents") : List.of("root")));
    file.put("appProperties", new LinkedHashMap<String, Object>());
    setAppProperties(file, meta);
    file.put("trashed", Boolean.TRUE.equals(meta.get("trashed")));
    file.put("createdTime", now());
    file.put("modifiedTime", file.get("createdTime"));
    files.put(id, file);
    if (data != null) {
      setContent(file, data);
    }
    return file;
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> update(String id, Map<String, Object> meta, byte[] data, Map<String, String> params) {
    Map<String, Object> file = require(id);
    if (meta.containsKey("parents")) {
      throw new Failure(403, "The parents field is not directly writable in update requests. Use the addParents and removeParents parameters instead.");
    }
    for (String key : List.of("name", "mimeType", "trashed")) {
      if (meta.get(key) != null) {
        file.put(key, meta.get(key));
      }
    }
    setAppProperties(file, meta);
    List<String> parents = (List<String>) file.get("parents");
    for (String parent : params.getOrDefault("addParents", "").split(",")) {
      if (!parent.isEmpty() && !parents.contains(parent)) {
        parents.add(parent);
      }
    }
    parents.removeAll(Arrays.asList(params.getOrDefault("removeParents", "").split(",")));
    file.put("modifiedTime", now());
    if (data != null) {
      setContent(file, data);
    }
    return file;
  }

  // Deletes the file and, for a folder, everything under it.
  @SuppressWarnings("unchecked")
  private void delete(String id) {
    require(id);
    List<String> gone = new ArrayList<>(List.of(id));
    for (int i = 0; i < gone.size(); i++) {
      files.remove(gone.get(i));
      contents.remove(gone.get(i));
      for (Map<String, Object> file : files.values()) {
        if (((List<String>) file.get("parents")).contains(gone.get(i)) && !gone.contains(file.get("id"))) {
          gone.add((String) file.get("id"));
        }
      }
    }
  }

  // Answers alt=media, honouring the Range header that the client's downloader sends.
  private void media(HttpExchange ex, String id) throws IOException {
    require(id);
    byte[] data = contents.get(id);
    if (data == null) {
      throw new Failure(403, "Only files with binary content can be downloaded.");
    }
    Matcher m = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
    if (!m.matches() || data.length == 0) {
      send(ex, 200, "application/octet-stream", data);
      return;
    }
    long start = Long.parseLong(m.group(1));
    long end = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
    if (start > end) {
      ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
      throw new Failure(416, "Requested range not satisfiable.");
    }
    ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
    send(ex, 206, "application/octet-stream", Arrays.copyOfRange(data, (int) start, (int) end + 1));
  }

  private Map<String, Object> require(String id) {
    Map<String, Object> file = files.get(id);
    if (file == null) {
      throw new Failure(404, "File not found: " + id + ".");
    }
    return file;
  }

  // Adds the given app properties; a null value removes its key, as in Drive.
  @SuppressWarnings("unchecked")
  private static void setAppProperties(Map<String, Object> file, Map<String, Object> meta) {
    Map<String, Object> props = (Map<String, Object>) file.get("appProperties");
    if (meta.get("appProperties") instanceof Map) {
      for (Map.Entry<String, Object> entry : ((Map<String, Object>) meta.get("appProperties")).entrySet()) {
        if (entry.getValue() == null) {
          props.remove(entry.getKey());
        } else {
          props.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
      }
    }
  }

  private void setContent(Map<String, Object> file, byte[] data) {
    contents.put((String) file.get("id"), data);
    file.put("size", String.valueOf(data.length));
    try {
      file.put("md5Checksum", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Map<String, Object> json(byte[] body) {
    Map<String, Object> map = GSON.fromJson(new String(body, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {}.getType());
    return map != null ? map : new HashMap<>();
  }

  private static byte[] toJson(Map<String, Object> reply) {
    return GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
  }

  private static String now() {
    return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
  }

  private static String decode(String s) {
    return URLDecoder.decode(s, StandardCharsets.UTF_8);
  }

  private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    if (type != null) {
      ex.getResponseHeaders().set("Content-Type", type);
    }
    boolean empty = body == null || body.length == 0;
    ex.sendResponseHeaders(code, empty ? -1 : body.length);
    if (!empty) {
      ex.getResponseBody().write(body);
    }
  }

  // The q expression: terms joined with "and", each maybe in parentheses: 'id' in parents,
  // appProperties has { key='k' and value='v' }, name or mimeType = or != 'text', trashed = or !=
  // true or false.
  private static Predicate<Map<String, Object>> query(String q) {
    // Drive's q language also has or, not, contains and other fields; any such term fails here
    // with 400.
    Predicate<Map<String, Object>> match = f -> true;
    Matcher and = AND.matcher(q);
    int depth = 0;
    int start = 0;
    boolean quoted = false;
    for (int i = 0; i < q.length(); i++) {
      char c = q.charAt(i);
      if (quoted) {
        if (c == '\\') {
          i++;
        }
        quoted = c != '\'';
      } else if (c == '\'') {
        quoted = true;
      } else if (c == '(' || c == '{') {
        depth++;
      } else if (c == ')' || c == '}') {
        depth--;
      } else if (depth == 0 && and.region(i, q.length()).lookingAt()) {
        match = match.and(term(q.substring(start, i).trim()));
        start = and.end();
        i = start - 1;
      }
    }
    if (quoted || depth != 0) {
      throw new Failure(400, "Invalid query: " + q);
    }
    return match.and(term(q.substring(start).trim()));
  }

  @SuppressWarnings("unchecked")
  private static Predicate<Map<String, Object>> term(String term) {
    Matcher m;
    if (term.startsWith("(") && term.endsWith(")")) {
      return query(term.substring(1, term.length() - 1));
    } else if ((m = IN_PARENTS.matcher(term)).matches()) {
      String id = unescape(m.group(1));
      return f -> ((List<String>) f.get("parents")).contains(id);
    } else if ((m = HAS.matcher(term)).matches()) {
      String key = unescape(m.group(1));
      String value = unescape(m.group(2));
      return f -> value.equals(((Map<String, Object>) f.get("appProperties")).get(key));
    } else if ((m = EQUALS.matcher(term)).matches() && (m.group(3) == null) == m.group(1).equals("trashed")) {
      String field = m.group(1);
      Object value = m.group(3) != null ? unescape(m.group(3)) : Boolean.valueOf(m.group(4));
      Predicate<Map<String, Object>> match = f -> value.equals(f.get(field));
      return m.group(2).equals("=") ? match : match.negate();
    }
    throw new Failure(400, "Invalid query term: " + term);
  }

  private static String unescape(String text) {
    return text.replaceAll("\\\\(.)", "$1");
  }
}
