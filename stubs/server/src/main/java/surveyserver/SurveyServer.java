/*
 * Stand-in for the survey server (the app's old "csis" API, the new API gateway, the upload hosts
 * and the web home). Not the real server: a small replacement that does the same work from the
 * data files in stubs/server/data, on the JDK's com.sun.net.httpserver.
 *
 * Run it on its own:  java surveyserver.SurveyServer [port] [data dir]   (port 0 = a free port)
 * and point the app at it with -Dquestionnaire.server=http://127.0.0.1:<port>.
 * Tests start it in-process: SurveyServer.start(), baseUrl(), stop().
 */
package surveyserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SurveyServer {

    /** A file the app uploaded (recording, picture, zip, error report). */
    public static final class UploadedFile {
        /** "recording", "picture", "file" or "error". */
        public final String kind;
        /** The file name the app sent. */
        public final String name;
        /** The uploading user's id, when the request named one ("" otherwise). */
        public final String userId;
        /** Where the server keeps it (deleted by stop()). */
        public final File file;
        /** The address the server answered for it. */
        public final String url;

        UploadedFile(String kind, String name, String userId, File file, String url) {
            this.kind = kind;
            this.name = name;
            this.userId = userId;
            this.file = file;
            this.url = url;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final File filesDir;

    private SurveyServer(int port, File dataDir) throws IOException {
        filesDir = Files.createTempDirectory("surveyserver").toFile();
        store = new Store(dataDir, filesDir);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    // ---------------------------------------------------------------- Java API for tests

    /** Starts on a free loopback port with the default data dir. */
    public static SurveyServer start() throws IOException {
        return start(0);
    }

    public static SurveyServer start(int port) throws IOException {
        return start(port, defaultDataDir());
    }

    public static SurveyServer start(int port, File dataDir) throws IOException {
        return new SurveyServer(port, dataDir);
    }

    /** System property surveyserver.data, else stubs/server/data under the working directory. */
    public static File defaultDataDir() {
        String dir = System.getProperty("surveyserver.data");
        if (dir != null) {
            return new File(dir);
        }
        for (String d : new String[]{"stubs/server/data", "../stubs/server/data", "data"}) {
            if (new File(d, "users.json").isFile()) {
                return new File(d);
            }
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dsurveyserver.data=<dir>");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8765 (no trailing slash): the value for -Dquestionnaire.server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        File[] list = filesDir.listFiles();
        if (list != null) {
            for (File f : list) {
                f.delete();
            }
        }
        filesDir.delete();
    }

    /** The last SMS code (or old-login dynamic password) sent to a mobile number, or null. */
    public String lastSmsCode(String mobile) {
        return store.lastSms(mobile);
    }

    /**
     * What the captcha page at captchaUrl does when answered right: the address it then navigates
     * to, whose query holds gt, challenge and validate. Null for an unknown or used captcha.
     */
    public String solveCaptcha(String captchaUrl) {
        String challenge = Codec.pairs(captchaUrl.contains("?") ? captchaUrl.substring(captchaUrl.indexOf('?') + 1) : "").get("challenge");
        String answer = challenge == null ? null : store.captchaAnswer(challenge);
        String validate = answer == null ? null : store.answerCaptcha(challenge, answer);
        return validate == null ? null : doneUrl(baseUrl(), challenge, validate);
    }

    /** The samples uploaded to a survey (null: all), as stored: answerData, soundRecordingFiles, frameId, sMsID, ... */
    public List<JsonObject> uploadedSamples(String surveyId) {
        return store.uploaded(surveyId);
    }

    public List<UploadedFile> uploadedFiles() {
        List<UploadedFile> list = new ArrayList<>();
        for (Store.StoredFile f : store.files()) {
            list.add(new UploadedFile(f.kind, f.name, f.userId, f.file, baseUrl() + f.path));
        }
        return list;
    }

    /** The error texts the app reported (UploadErrorMessage). */
    public List<String> errorMessages() {
        return store.errors();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = args.length > 1 ? new File(args[1]) : defaultDataDir();
        final SurveyServer server = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        System.out.println("Survey server stand-in on " + server.baseUrl() + " (port " + server.port() + "), data "
                + data.getAbsolutePath());
        System.out.println("Point the app at it with -Dquestionnaire.server=" + server.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private static String doneUrl(String base, String challenge, String validate) {
        return base + "/captcha/done?gt=" + Store.GT + "&challenge=" + challenge + "&validate=" + validate;
    }

    /** This server's address as the client reached it. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? baseUrl() : "http://" + host;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/interface/")) {
                oldApi(ex, path.substring("/interface/".length()).replaceAll("/+$", ""), body);
            } else if (path.startsWith("/api/")) {
                newApi(ex, path.substring("/api/".length()).replaceAll("/+$", ""), body);
            } else if (path.startsWith("/upload/")) {
                uploadHost(ex, path.substring("/upload/".length()).replaceAll("/+$", ""), body);
            } else if (path.startsWith("/surveyjson/") && path.endsWith(".json")) {
                JsonObject q = store.surveyJson(path.substring("/surveyjson/".length(), path.length() - 5));
                if (q == null) {
                    send(ex, 404, "application/json;charset=UTF-8", store.json(Store.fail("问卷不存在")));
                } else {
                    send(ex, 200, "application/json;charset=UTF-8", store.json(q));
                }
            } else if (path.startsWith("/files/")) {
                Store.StoredFile f = store.file(path.substring("/files/".length()));
                if (f == null) {
                    send(ex, 404, "text/plain;charset=UTF-8", "not found");
                } else {
                    send(ex, 200, contentType(f.file.getName()), Files.readAllBytes(f.file.toPath()));
                }
            } else if (path.equals("/download/" + store.apkName())) {
                send(ex, 200, "application/vnd.android.package-archive", store.apk());
            } else if (path.startsWith("/captcha")) {
                captcha(ex, path);
            } else if (path.equals("/app") || path.startsWith("/app/")) {
                appPage(ex);
            } else {
                send(ex, 404, "text/plain;charset=UTF-8", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private void sendJson(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", store.json(o));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".amr")) {
            return "audio/amr";
        } else if (n.endsWith(".zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }

    private static String query(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return q == null ? "" : q;
    }

    /** The file part of a multipart body: the first part with a file name, or null. */
    private static Codec.Part filePart(List<Codec.Part> parts) {
        for (Codec.Part p : parts) {
            if (p.filename != null) {
                return p;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- old API

    /**
     * The old API's parameters: jsonParameter (URL-encoded JSON), sKey (DES of a random string,
     * URL-encoded) and md5str = MD5(json + random string), from the form body, the query string or
     * the headers, in that order. The first place that has them must verify. Each value is taken as
     * sent (the app writes ParamsUtils' URLEncoder output into the body unchanged); decodeJsonParameter
     * and decodeSKey undo the URL-encoding, once or, in a query built by createRequestUrl, twice.
     */
    private static Map<String, JsonElement> oldParams(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        List<Map<String, String>> sources = new ArrayList<>();
        if (!Codec.isMultipart(type)) {
            sources.add(Codec.rawPairs(new String(body, StandardCharsets.UTF_8).trim()));
        }
        sources.add(Codec.rawPairs(query(ex)));
        Headers h = ex.getRequestHeaders();
        Map<String, String> headers = new java.util.LinkedHashMap<>();
        for (String k : new String[]{"jsonParameter", "sKey", "md5str"}) {
            if (h.getFirst(k) != null) {
                headers.put(k, h.getFirst(k));
            }
        }
        sources.add(headers);
        for (Map<String, String> s : sources) {
            if (!s.containsKey("jsonParameter")) {
                continue;
            }
            String md5 = s.containsKey("md5str") ? Codec.urlDecode(s.get("md5str")).trim() : "";
            String json = Codec.decodeJsonParameter(s.get("jsonParameter"));
            String plain = Codec.decryptDES(Codec.decodeSKey(s.containsKey("sKey") ? s.get("sKey") : ""), Codec.SKEY_KEY);
            if (plain != null && Codec.md5(json + plain).equalsIgnoreCase(md5)) {
                return Codec.parseLenient(json);
            }
            throw new Store.ApiError("参数校验失败");
        }
        throw new Store.ApiError("缺少参数jsonParameter");
    }

    private void oldApi(HttpExchange ex, String name, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String base = base(ex);
        if ((name.equals("PostFiledData") || name.equals("UploadErrorMessage")) && Codec.isMultipart(type)) {
            fileUpload(ex, name, type, body);
            return;
        }
        JsonObject result;
        try {
            Map<String, JsonElement> p = oldParams(ex, body);
            switch (name) {
                case "AppLoginNew":
                    result = store.appLogin(p);
                    break;
                case "AppCheckDynamicPwd":
                    result = store.checkDynamicPwd(p);
                    break;
                case "GetMySurveys":
                    result = store.mySurveys(p, base);
                    break;
                case "GetResearchStatus":
                    result = store.researchStatuses(p);
                    break;
                case "GetMysteryStatus":
                    result = store.mysteryStatuses(p);
                    break;
                case "UpdateResearchStatus":
                    result = store.updateResearchStatus(p);
                    break;
                case "GetIOSExtractedSampleData":
                    result = store.extractedSamples(p);
                    break;
                case "GetExtractedSampleTime":
                    result = store.extractedSampleTime(p);
                    break;
                case "GetSampleDataDistribution":
                    result = store.sampleDistribution(p);
                    break;
                case "GetAllSamples":
                    result = store.allSamples(p);
                    break;
                case "GetSampleDetail":
                    result = store.sampleDetail(p);
                    break;
                case "SampleManagement":
                    result = store.sampleManagement(p);
                    break;
                case "GetCompleteSamples":
                    result = store.completeSamples(p);
                    break;
                case "UpdateUserSurveyState":
                    result = store.updateSampleState(p);
                    break;
                case "GetChartsData":
                    result = store.chartsData(p);
                    break;
                case "SampleUpload":
                    result = store.sampleUpload(p);
                    break;
                case "GetAppVersion":
                    result = store.appVersion(p, base);
                    break;
                case "IsDel":
                    result = store.summitedDel(p);
                    break;
                case "UploadErrorMessage":
                    store.error(Store.str(p, "jsonParameter"));
                    result = Store.ok();
                    break;
                default:
                    send(ex, 404, "application/json;charset=UTF-8", store.json(Store.fail("接口不存在")));
                    return;
            }
        } catch (Store.ApiError e) {
            result = Store.fail(e.getMessage());
        }
        sendJson(ex, result);
    }

    /**
     * PostFiledData and UploadErrorMessage with a multipart zip (UploadUtil): the zip is stored and
     * answered with a text holding "000".
     */
    private void fileUpload(HttpExchange ex, String name, String type, byte[] body) throws IOException {
        List<Codec.Part> parts = Codec.parseMultipart(type, body);
        Codec.Part file = filePart(parts);
        if (file == null) {
            sendJson(ex, Store.fail("没有文件"));
            return;
        }
        String loginId = null;
        for (Codec.Part p : parts) {
            if ("loginId".equals(p.name)) {
                loginId = p.text().trim();
            }
        }
        store.store(name.equals("UploadErrorMessage") ? "error" : "file", file.filename, store.userIdOf(loginId), file.data);
        sendJson(ex, Store.ok());
    }

    // ---------------------------------------------------------------- new API

    private void newApi(HttpExchange ex, String name, byte[] body) throws IOException {
        Map<String, String> q = Codec.pairs(query(ex));
        String base = base(ex);
        switch (name) {
            case "csis-service/service/v2/login/checktoken":
                sendJson(ex, store.checkToken(q.get("token")));
                break;
            case "csis-service/service/v2/login/loginByOaAccount":
                sendJson(ex, store.oaAccount(q.get("userName")));
                break;
            case "csis-service/service/v2/login/loginByUserNameAndPassword":
                // A refused login (no data, no captcha) answers 401 with the same envelope.
                JsonObject login = store.loginByPassword(q, base);
                boolean refused = login.getAsJsonObject("meta").get("code").getAsInt() != 1 && login.get("data").isJsonNull();
                send(ex, refused ? 401 : 200, "application/json;charset=UTF-8", store.json(login));
                break;
            case "cm-a-std/oa/loginByUserNameAndPassword":
                sendJson(ex, store.oaLogin(new String(body, StandardCharsets.UTF_8)));
                break;
            case "csis-service/service/v2/login/getMobileExist":
                sendJson(ex, store.mobileExist(q.get("mobile")));
                break;
            case "csis-service/service/v2/login/appsendmobilecode":
                sendJson(ex, store.sendMobileCode(q, base));
                break;
            case "csis-service/service/v2/login/appvalidmobilebind":
                sendJson(ex, store.phoneLogin(q));
                break;
            case "csis-service/csis/1/wxplatform/uploadMediaFile":
            case "csis-service/csis/1/wxplatform/uploadImgFile": {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Codec.Part file = Codec.isMultipart(type) ? filePart(Codec.parseMultipart(type, body)) : null;
                boolean image = name.endsWith("uploadImgFile");
                if (file == null || file.data.length == 0) {
                    if (image) {
                        sendJson(ex, Store.base(0, "没有文件", null));
                    } else {
                        send(ex, 200, "text/plain;charset=UTF-8", "error没有文件");
                    }
                    return;
                }
                Store.StoredFile f = store.store(image ? "picture" : "recording", file.filename, "", file.data);
                if (image) {
                    JsonObject d = new JsonObject();
                    d.addProperty("fileUrl", base + f.path);
                    sendJson(ex, Store.base(1, "成功", d));
                } else {
                    send(ex, 200, "text/plain;charset=UTF-8", base + f.path);
                }
                break;
            }
            default:
                sendJson(ex, Store.base(0, "接口不存在", null));
        }
    }

    // ---------------------------------------------------------------- upload hosts

    /** filesrv2 (recordings, part "amr") and pic2 (pictures): token t for user uid, answer = the file's address. */
    private void uploadHost(HttpExchange ex, String name, byte[] body) throws IOException {
        Map<String, String> q = Codec.pairs(query(ex));
        boolean recording = name.equals("filesrv2");
        if (!recording && !name.equals("pic2")) {
            send(ex, 404, "text/plain;charset=UTF-8", "not found");
            return;
        }
        String uid = q.containsKey("uid") ? q.get("uid") : "";
        boolean ok = store.knownUser(uid) && (recording
                ? Codec.checkUploadToken(q.get("t"), uid, Codec.FILE_TOKEN_KEY, Codec.FILE_TOKEN_SECRET)
                : Codec.checkUploadToken(q.get("t"), uid, Codec.PIC_TOKEN_KEY, Codec.PIC_TOKEN_SECRET));
        if (!ok) {
            send(ex, 200, "text/plain;charset=UTF-8", "error:token无效");
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String filename;
        byte[] data;
        if (Codec.isMultipart(type)) {
            Codec.Part part = filePart(Codec.parseMultipart(type, body));
            filename = part == null ? null : part.filename;
            data = part == null ? new byte[0] : part.data;
        } else {
            filename = null;
            data = body;
        }
        if (data.length == 0) {
            send(ex, 200, "text/plain;charset=UTF-8", "error:没有文件");
            return;
        }
        if (filename == null) {
            filename = recording ? "recording.amr" : "picture.jpg";
        }
        Store.StoredFile f = store.store(recording ? "recording" : "picture", filename, uid, data);
        send(ex, 200, "text/plain;charset=UTF-8", base(ex) + f.path);
    }

    // ---------------------------------------------------------------- pages

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * /captcha?challenge=: a sum to work out. /captcha/check: a right answer navigates to
     * /captcha/done?gt=&challenge=&validate= (what the app's captcha screen waits for).
     */
    private void captcha(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = Codec.pairs(query(ex));
        String challenge = q.get("challenge");
        String message = "";
        if (path.equals("/captcha/done")) {
            send(ex, 200, "text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>验证成功</title></head>"
                    + "<body><p>验证成功</p></body></html>");
            return;
        }
        if (path.equals("/captcha/check")) {
            String validate = store.answerCaptcha(challenge, q.get("answer"));
            if (validate != null) {
                ex.getResponseHeaders().set("Location", doneUrl(base(ex), challenge, validate));
                send(ex, 302, "text/plain;charset=UTF-8", "");
                return;
            }
            message = "答案错误，请重试";
        }
        int[] question = store.captchaQuestion(challenge);
        if (question == null) {
            send(ex, 404, "text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>验证已失效</p></body></html>");
            return;
        }
        send(ex, 200, "text/html;charset=UTF-8", store.captchaPage
                .replace("{{CHALLENGE}}", html(challenge))
                .replace("{{A}}", String.valueOf(question[0]))
                .replace("{{B}}", String.valueOf(question[1]))
                .replace("{{MESSAGE}}", html(message)));
    }

    /** The web home: who is logged in (token header, or ?token= from a browser) and a few bridge calls. */
    private void appPage(HttpExchange ex) throws IOException {
        String token = ex.getRequestHeaders().getFirst("token");
        if (token == null || token.isEmpty()) {
            token = Codec.pairs(query(ex)).get("token");
        }
        JsonObject user = store.userForToken(token);
        String who = user == null ? "未登录" : Store.str(user, "realName") + "（" + Store.str(user, "loginid") + "）";
        send(ex, 200, "text/html;charset=UTF-8", store.appPage
                .replace("{{USER}}", html(who))
                .replace("{{BASE}}", html(base(ex))));
    }
}
