/*
 * Stand-in for the survey server (the app's old "csis" API, the new API gateway, the upload hosts
 * and the web home). Not the real server: a small replacement that does the same work from the
 * data files in stubs/server/data.
 *
 * This file holds the data (users, surveys with their question JSON, sample frames, mystery
 * sample distributions, statuses, the app version) and the state (tokens, SMS codes, captchas,
 * uploaded samples and files), and answers every request from them. The data files keep display
 * texts readable; the question JSON is URL-encoded on the way out, as the app expects.
 */
package surveyserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Store {

    /** An answer the server refuses with a message (old API: success "001"). */
    static final class ApiError extends RuntimeException {
        ApiError(String message) {
            super(message);
        }
    }

    /** A file an upload stored. */
    static final class StoredFile {
        final String kind;
        final String name;
        final String userId;
        final File file;
        final String path;

        StoredFile(String kind, String name, String userId, File file, String path) {
            this.kind = kind;
            this.name = name;
            this.userId = userId;
            this.file = file;
            this.path = path;
        }
    }

    private static final class Captcha {
        final String challenge;
        int a;
        int b;
        String validate;
        boolean used;

        Captcha(String challenge) {
            this.challenge = challenge;
        }
    }

    private static final class Code {
        final String userId;
        final String code;
        final long time;

        Code(String userId, String code) {
            this.userId = userId;
            this.code = code;
            this.time = System.currentTimeMillis();
        }
    }

    static final String GT = "csis-standin-gt";
    private static final long CODE_LIFE = 10 * 60 * 1000L;
    /** Wrong passwords (or SMS sends) after which the captcha is asked for. */
    private static final int CAPTCHA_AFTER = 3;
    /** Display texts of the question JSON that go out URL-encoded. */
    private static final Set<String> ENCODED_KEYS = new HashSet<>(Arrays.asList("sTitle", "sDescribe", "sOptionTitle", "sItem", "sName"));
    private static final Set<String> INTERNAL_SURVEY_KEYS = new HashSet<>(Arrays.asList("roles", "questionFile", "samplesFile", "distributionFile", "samplesTime"));
    private static final String[] SAMPLE_KEYS = {"iSamplesFrameID", "iSampleID", "iSurveyID", "sRegion", "sCity", "sPropertyName",
            "sPropertyType", "sLand", "sFloorNumber", "sUnit", "sRoomNumber", "sCompanyName", "sDepartment", "sEmail", "sName",
            "sOwnerType", "sPhone", "sPhone2", "dDeliveryTime", "sAgentProperty", "sDecorationStandard", "sLiveType", "sConsultant",
            "sRemark", "sRemark2", "iResearchStatus", "dNextVisitTime", "dAddTime", "isTargetSample", "iParentID"};
    /** Fields a child sample takes from its target sample when the data leaves them out. */
    private static final String[] INHERITED_KEYS = {"iSurveyID", "sRegion", "sCity", "sPropertyName", "sPropertyType", "sLand",
            "sFloorNumber", "sUnit", "dDeliveryTime", "dAddTime"};
    private static final String[] DISTRIBUTION_KEYS = {"iSamplesFrameID", "iSampleID", "iSurveyID", "sRegion", "sPropertyName",
            "sAddress", "sCity", "sCompanyName", "sPhone", "fBuildArea", "sPropertyType", "fAvgPrice", "sMainHouseType",
            "fMainHouseArea", "fHouseTypeTotalPrice", "sIsHaveShowRoom", "sGroupGuid", "sRemark", "sRemark2", "dAddTime",
            "iResearchStatus", "sNote", "iState"};
    private static final Set<String> MYSTERY_DONE = new HashSet<>(Arrays.asList("210", "250", "270"));

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final File filesDir;

    // data
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> surveys = new ArrayList<>();
    private final Map<String, JsonObject> questions = new HashMap<>();
    private final Map<String, JsonArray> samples = new HashMap<>();
    private final Map<String, String> samplesTime = new HashMap<>();
    private final Map<String, JsonArray> distributions = new HashMap<>();
    private final JsonArray researchStatus;
    private final JsonArray mysteryStatus;
    private final JsonObject version;
    private final byte[] apk;
    final String appPage;
    final String captchaPage;

    // state
    private final Map<String, String> newTokens = new HashMap<>();
    private final Map<String, String> pendingTokens = new HashMap<>();
    private final Map<String, String> oaTokens = new HashMap<>();
    private final Map<String, Code> tempTokens = new HashMap<>();
    private final Map<String, Code> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, Integer> loginFailures = new HashMap<>();
    private final Map<String, Integer> smsSends = new HashMap<>();
    private final Map<String, Captcha> captchas = new HashMap<>();
    private final List<JsonObject> uploaded = new ArrayList<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();
    private int nextSampleId = 900001;
    private int nextFileId = 1;

    Store(File dataDir, File filesDir) throws IOException {
        this.filesDir = filesDir;
        for (JsonElement e : readJson(dataDir, "users.json").getAsJsonArray()) {
            users.add(e.getAsJsonObject());
        }
        for (JsonElement e : readJson(dataDir, "surveys.json").getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            String id = str(s, "iID");
            surveys.add(s);
            JsonObject q = readJson(dataDir, str(s, "questionFile")).getAsJsonObject();
            normalize(q);
            questions.put(id, q);
            if (!str(s, "samplesFile").isEmpty()) {
                samples.put(id, readJson(dataDir, str(s, "samplesFile")).getAsJsonArray());
                samplesTime.put(id, str(s, "samplesTime"));
            }
            if (!str(s, "distributionFile").isEmpty()) {
                distributions.put(id, readJson(dataDir, str(s, "distributionFile")).getAsJsonArray());
            }
        }
        JsonObject statuses = readJson(dataDir, "statuses.json").getAsJsonObject();
        researchStatus = statuses.getAsJsonArray("researchStatus");
        mysteryStatus = statuses.getAsJsonArray("mysteryStatus");
        version = readJson(dataDir, "version.json").getAsJsonObject();
        apk = buildApk(version);
        appPage = new String(Files.readAllBytes(new File(dataDir, "app.html").toPath()), StandardCharsets.UTF_8);
        captchaPage = new String(Files.readAllBytes(new File(dataDir, "captcha.html").toPath()), StandardCharsets.UTF_8);
    }

    private static JsonElement readJson(File dir, String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text);
    }

    // ---------------------------------------------------------------- question JSON defaults

    private static final String[] TYPE_NAMES = {"1", "单选题", "2", "多选题", "3", "等级题", "4", "评估题", "5", "开放题", "6", "排序题",
            "7", "比重题", "8", "图片题", "50", "矩阵等级题", "51", "矩阵评估题", "101", "文字描述"};

    private static String typeName(String type) {
        for (int i = 0; i < TYPE_NAMES.length; i += 2) {
            if (TYPE_NAMES[i].equals(type)) {
                return TYPE_NAMES[i + 1];
            }
        }
        return "";
    }

    private static void dflt(JsonObject o, String key, String value) {
        if (!o.has(key) || o.get(key).isJsonNull()) {
            o.addProperty(key, value);
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    /**
     * Fills what the data files leave out, so every list the app walks is there (empty rather than
     * missing) and every field it reads has a value.
     */
    private static void normalize(JsonObject root) {
        questions(array(root, "questions"));
        for (JsonElement e : array(root, "logicDimensions")) {
            JsonObject d = e.getAsJsonObject();
            dflt(d, "iType", "1");
            dflt(d, "sDimension", "");
            dflt(d, "sItem", "");
            questions(array(d, "questions"));
        }
        for (JsonElement e : array(root, "ports")) {
            dflt(e.getAsJsonObject(), "sName", "");
            array(e.getAsJsonObject(), "portQuestions");
        }
    }

    private static void questions(JsonArray list) {
        int i = 0;
        for (JsonElement e : list) {
            JsonObject q = e.getAsJsonObject();
            i++;
            dflt(q, "bIsMust", "true");
            // an optional question may be left empty
            dflt(q, "iAnswersMin", "false".equals(str(q, "bIsMust")) ? "0" : "1");
            String[] defaults = {"QNum", "", "sTitle", "", "sDescribe", "", "iAnswersMax", "1",
                    "iHorizontalCount", "1", "isSetQuota", "false", "iPage", "1", "iPageCount", "1", "iScoreType", "0",
                    "iSort", String.valueOf(i), "iSortType", "1", "iAllowFileUploadCount", "0",
                    "sQuestionType", typeName(str(q, "iQuestionType"))};
            for (int k = 0; k < defaults.length; k += 2) {
                dflt(q, defaults[k], defaults[k + 1]);
            }
            for (String k : new String[]{"options", "indexs", "logics", "logicParameters", "sortingProblemNest", "recommendTexts"}) {
                array(q, k);
            }
            dflt(q, "iLogicCount", String.valueOf(q.getAsJsonArray("logics").size()));
            options(q.getAsJsonArray("options"), true);
            int m = 0;
            for (JsonElement x : q.getAsJsonArray("indexs")) {
                JsonObject index = x.getAsJsonObject();
                m++;
                dflt(index, "sTitle", "");
                dflt(index, "QNum", str(q, "QNum") + "." + m);
                dflt(index, "sQuestionType", str(q, "sQuestionType"));
                options(array(index, "options"), true);
            }
            for (JsonElement x : q.getAsJsonArray("logics")) {
                JsonObject logic = x.getAsJsonObject();
                dflt(logic, "iLogicType", "1");
                dflt(logic, "iSkipType", "1");
                dflt(logic, "iSkipTo", "");
                array(logic, "logicParameters");
            }
            int n = 0;
            for (JsonElement x : q.getAsJsonArray("sortingProblemNest")) {
                JsonObject nest = x.getAsJsonObject();
                n++;
                dflt(nest, "iSortNumber", String.valueOf(n));
                options(array(nest, "nestOptions"), false);
                if (nest.has("nestQuestion")) {
                    nestQuestion(nest.getAsJsonObject("nestQuestion"));
                }
            }
        }
        // Each question also carries the logic parameters that test its own answers, so a changed
        // answer takes its route again.
        for (JsonElement e : list) {
            for (JsonElement x : e.getAsJsonObject().getAsJsonArray("logics")) {
                for (JsonElement p : x.getAsJsonObject().getAsJsonArray("logicParameters")) {
                    for (JsonElement t : list) {
                        if (str(t.getAsJsonObject(), "iID").equals(str(p.getAsJsonObject(), "question"))) {
                            t.getAsJsonObject().getAsJsonArray("logicParameters").add(p.deepCopy());
                        }
                    }
                }
            }
        }
    }

    private static void options(JsonArray list, boolean withNest) {
        int i = 0;
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            i++;
            dflt(o, "sOptionTitle", "");
            dflt(o, "iScore", "0");
            dflt(o, "iSort", String.valueOf(i));
            if (withNest) {
                dflt(o, "isSetQuota", "false");
                dflt(o, "bIsLock", "false");
                options(array(o, "nestOptions"), false);
                if (o.has("nestQuestion")) {
                    nestQuestion(o.getAsJsonObject("nestQuestion"));
                }
            }
        }
    }

    private static void nestQuestion(JsonObject q) {
        String[] defaults = {"sTitle", "", "bIsMust", "true", "iAnswersMax", "1", "iAnswersMin", "1", "iHorizontalCount", "1",
                "iSortType", "1", "sQuestionType", typeName(str(q, "iQuestionType"))};
        for (int k = 0; k < defaults.length; k += 2) {
            dflt(q, defaults[k], defaults[k + 1]);
        }
    }

    /** The downloadable APK: a small zip that names the version (the stand-in has no real build). */
    private static byte[] buildApk(JsonObject version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nCreated-By: survey server stand-in\nVersion: " + str(version, "version") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    static String str(JsonObject o, String key) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    static String str(Map<String, JsonElement> p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", "000");
        o.addProperty("error", "");
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", "001");
        o.addProperty("error", message);
        return o;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private JsonObject userByLoginId(String loginId) {
        for (JsonObject u : users) {
            if (str(u, "loginid").equalsIgnoreCase(loginId.trim())) {
                return u;
            }
        }
        return null;
    }

    private JsonObject userById(String userId) {
        for (JsonObject u : users) {
            if (str(u, "userid").equals(userId)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject userByMobile(String mobile) {
        for (JsonObject u : users) {
            if (str(u, "mobile").equals(mobile.trim())) {
                return u;
            }
        }
        return null;
    }

    private static boolean isOa(JsonObject u) {
        return "1".equals(str(u, "userType"));
    }

    private JsonObject surveyById(String id) {
        for (JsonObject s : surveys) {
            if (str(s, "iID").equals(id)) {
                return s;
            }
        }
        return null;
    }

    private static String role(JsonObject survey, String userId) {
        JsonObject roles = survey.getAsJsonObject("roles");
        return roles == null ? "" : str(roles, userId);
    }

    /** The survey the user is assigned to; a start-only action needs role "4". */
    private JsonObject surveyFor(JsonObject user, String surveyId, boolean start) {
        JsonObject s = surveyById(surveyId);
        String role = s == null ? "" : role(s, str(user, "userid"));
        if (role.isEmpty()) {
            throw new ApiError("问卷不存在或无权访问");
        }
        if (start && !"4".equals(role)) {
            throw new ApiError("无执行该问卷的权限");
        }
        return s;
    }

    private void sms(String mobile, String code, String what) {
        lastSms.put(mobile, code);
        System.out.println("[短信] " + mobile + " " + what + "：" + code);
    }

    // ---------------------------------------------------------------- old API: login

    /** Checks loginId/pwd (DES), and userId and oa_token when the request carries them. */
    JsonObject authOld(Map<String, JsonElement> p) {
        String loginId = Codec.decryptDES(str(p, "loginId"), Codec.DES_KEY);
        String pwd = Codec.decryptDES(str(p, "pwd"), Codec.DES_KEY);
        JsonObject u = loginId == null ? null : userByLoginId(loginId);
        if (u == null || pwd == null || !pwd.equals(str(u, "password"))) {
            throw new ApiError("用户名或密码错误");
        }
        if (p.containsKey("userId") && !str(p, "userId").equals(str(u, "userid"))) {
            throw new ApiError("用户信息不匹配");
        }
        if (p.containsKey("oa_token")) {
            String issued = oaTokens.get(str(u, "userid"));
            if (issued == null || !issued.equals(str(p, "oa_token"))) {
                throw new ApiError("expire token");
            }
        }
        return u;
    }

    synchronized JsonObject appLogin(Map<String, JsonElement> p) {
        JsonObject u = authOld(p);
        if (u.has("needDynamicPwd") && u.get("needDynamicPwd").getAsBoolean()) {
            String temp = randomHex(16);
            Code code = new Code(str(u, "userid"), randomDigits(6));
            tempTokens.put(temp, code);
            sms(str(u, "mobile"), code.code, "动态密码");
            JsonObject o = ok();
            o.addProperty("isNeedDynamicPwd", "1");
            o.addProperty("tempToken", temp);
            return o;
        }
        return loginResult(u);
    }

    synchronized JsonObject checkDynamicPwd(Map<String, JsonElement> p) {
        JsonObject u = authOld(p);
        Code code = tempTokens.get(str(p, "tempToken"));
        if (code == null || !code.userId.equals(str(u, "userid")) || System.currentTimeMillis() - code.time > CODE_LIFE) {
            throw new ApiError("登录已失效，请重新登录");
        }
        if (!code.code.equals(str(p, "dynamicPwd").trim())) {
            throw new ApiError("动态密码错误");
        }
        tempTokens.remove(str(p, "tempToken"));
        return loginResult(u);
    }

    /** A successful old login: a fresh oa_token (the old one expires) and the user's info. */
    private JsonObject loginResult(JsonObject u) {
        String oaToken = randomHex(16);
        oaTokens.put(str(u, "userid"), oaToken);
        JsonObject info = new JsonObject();
        for (String k : new String[]{"userid", "loginid", "password", "mobile", "email", "city", "company", "permissionstart",
                "permissionend", "addtime"}) {
            info.addProperty(k, str(u, k));
        }
        info.addProperty("oatoken", oaToken);
        JsonObject o = ok();
        o.addProperty("isNeedDynamicPwd", "0");
        o.addProperty("tempToken", "");
        o.add("userInfo", info);
        return o;
    }

    // ---------------------------------------------------------------- old API: surveys and statuses

    synchronized JsonObject mySurveys(Map<String, JsonElement> p, String base) {
        JsonObject u = authOld(p);
        String userId = str(u, "userid");
        int size = parseInt(str(p, "pageSize"), 50);
        int index = Math.max(1, parseInt(str(p, "pageIndex"), 1));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject s : surveys) {
            if (!role(s, userId).isEmpty()) {
                mine.add(s);
            }
        }
        JsonArray list = new JsonArray();
        JsonArray roles = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(mine.size(), index * size); i++) {
            JsonObject s = mine.get(i);
            JsonObject info = new JsonObject();
            for (Map.Entry<String, JsonElement> e : s.entrySet()) {
                if (!INTERNAL_SURVEY_KEYS.contains(e.getKey())) {
                    info.add(e.getKey(), e.getValue().deepCopy());
                }
            }
            info.addProperty("surveyJsonUrl", base + "/surveyjson/" + str(s, "iID") + ".json");
            info.addProperty("iCompleteCount", String.valueOf(samplesOf(str(s, "iID"), false).size()));
            list.add(info);
            String role = role(s, userId);
            JsonObject r = new JsonObject();
            r.addProperty("IRoleID", role);
            r.addProperty("sRoleName", "4".equals(role) ? "执行督导" : "项目管理");
            r.addProperty("iSurveyID", str(s, "iID"));
            roles.add(r);
        }
        JsonObject o = ok();
        o.add("surveys", list);
        o.add("surveysRole", roles);
        return o;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** The survey's question JSON, display texts URL-encoded; null for an unknown survey. */
    synchronized JsonObject surveyJson(String surveyId) {
        JsonObject q = questions.get(surveyId);
        return q == null ? null : encodeTexts(q).getAsJsonObject();
    }

    private static JsonElement encodeTexts(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(encodeTexts(x));
            }
            return a;
        }
        if (!e.isJsonObject()) {
            return e.deepCopy();
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
            JsonElement v = m.getValue();
            if (ENCODED_KEYS.contains(m.getKey()) && v.isJsonPrimitive()) {
                o.addProperty(m.getKey(), Codec.urlEncode(v.getAsString()));
            } else {
                o.add(m.getKey(), encodeTexts(v));
            }
        }
        return o;
    }

    synchronized JsonObject researchStatuses(Map<String, JsonElement> p) {
        authOld(p);
        JsonObject o = ok();
        o.add("researchStatus", researchStatus.deepCopy());
        return o;
    }

    synchronized JsonObject mysteryStatuses(Map<String, JsonElement> p) {
        authOld(p);
        JsonObject o = ok();
        o.add("researchStatus", mysteryStatus.deepCopy());
        return o;
    }

    // ---------------------------------------------------------------- old API: samples to survey

    synchronized JsonObject extractedSamples(Map<String, JsonElement> p) {
        JsonObject u = authOld(p);
        String surveyId = str(surveyFor(u, str(p, "surveyId"), false), "iID");
        JsonArray out = new JsonArray();
        JsonArray targets = samples.get(surveyId);
        if (targets != null) {
            for (JsonElement e : targets) {
                JsonObject t = e.getAsJsonObject();
                JsonObject target = sampleOut(t, null, surveyId);
                JsonArray children = new JsonArray();
                if (t.has("childrens")) {
                    for (JsonElement c : t.getAsJsonArray("childrens")) {
                        JsonObject child = sampleOut(c.getAsJsonObject(), t, surveyId);
                        child.add("childrens", new JsonArray());
                        children.add(child);
                    }
                }
                target.add("childrens", children);
                out.add(target);
            }
        }
        JsonObject o = ok();
        o.add("extractedSampleDatas", out);
        return o;
    }

    /** A frame sample with every key present; a child takes its target's place fields. */
    private static JsonObject sampleOut(JsonObject s, JsonObject parent, String surveyId) {
        JsonObject o = new JsonObject();
        for (String k : SAMPLE_KEYS) {
            String v = str(s, k);
            if (v.isEmpty() && parent != null && Arrays.asList(INHERITED_KEYS).contains(k)) {
                v = str(parent, k);
            }
            if (v.isEmpty()) {
                if (k.equals("iSampleID") || k.equals("iResearchStatus") || k.equals("iParentID") || k.equals("dNextVisitTime")) {
                    v = "0";
                } else if (k.equals("iSurveyID")) {
                    v = surveyId;
                } else if (k.equals("isTargetSample")) {
                    v = parent == null ? "1" : "0";
                }
            }
            if (k.equals("iParentID") && parent != null) {
                v = str(parent, "iSamplesFrameID");
            }
            o.addProperty(k, v);
        }
        return o;
    }

    synchronized JsonObject extractedSampleTime(Map<String, JsonElement> p) {
        JsonObject u = authOld(p);
        String surveyId = str(surveyFor(u, str(p, "surveyId"), false), "iID");
        if (!samplesTime.containsKey(surveyId)) {
            throw new ApiError("该问卷没有样框");
        }
        JsonObject o = ok();
        o.addProperty("time", samplesTime.get(surveyId));
        return o;
    }

    /** Samples changed: a new extraction time makes the app download them again. */
    private void touchSamples(String surveyId) {
        if (samplesTime.containsKey(surveyId)) {
            String t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            if (t.equals(samplesTime.get(surveyId))) {
                t = t + "1";
            }
            samplesTime.put(surveyId, t);
        }
    }

    /** The frame sample (target or child) with that frame id. */
    private JsonObject frameSample(String surveyId, String frameId) {
        JsonArray targets = samples.get(surveyId);
        if (targets == null || frameId.isEmpty()) {
            return null;
        }
        for (JsonElement e : targets) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "iSamplesFrameID").equals(frameId)) {
                return t;
            }
            if (t.has("childrens")) {
                for (JsonElement c : t.getAsJsonArray("childrens")) {
                    if (str(c.getAsJsonObject(), "iSamplesFrameID").equals(frameId)) {
                        return c.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private JsonObject parentOf(String surveyId, JsonObject child) {
        for (JsonElement e : samples.get(surveyId)) {
            JsonObject t = e.getAsJsonObject();
            if (t.has("childrens")) {
                for (JsonElement c : t.getAsJsonArray("childrens")) {
                    if (c == child) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    synchronized JsonObject updateResearchStatus(Map<String, JsonElement> p) {
        JsonObject u = authOld(p);
        String surveyId = str(surveyFor(u, str(p, "surveyId"), true), "iID");
        Set<String> known = new HashSet<>();
        for (JsonElement e : researchStatus) {
            known.add(str(e.getAsJsonObject(), "value"));
        }
        boolean failed = false;
        JsonElement data = p.get("data");
        if (data != null && data.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                JsonObject sample = frameSample(surveyId, str(item, "frameId"));
                if (sample != null && known.contains(str(item, "status"))) {
                    sample.addProperty("iResearchStatus", str(item, "status"));
                    sample.addProperty("dNextVisitTime", str(item, "nextVisitTime").isEmpty() ? "0" : str(item, "nextVisitTime"));
                } else {
                    failed = true;
                }
            }
        }
        touchSamples(surveyId);
        return failed ? fail("部分样本状态更新失败") : ok();
    }

    synchronized JsonObject sampleDistribution(Map<String, JsonElement> p) {
        JsonObject u = authOld(p);
        String surveyId = str(surveyFor(u, str(p, "surveyId"), false), "iID");
        JsonArray out = new JsonArray();
        JsonArray list = distributions.get(surveyId);
        if (list != null) {
            for (JsonElement e : list) {
                JsonObject d = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                for (String k : DISTRIBUTION_KEYS) {
                    String v = str(d, k);
                    if (v.isEmpty() && (k.equals("iSampleID") || k.equals("iResearchStatus") || k.equals("iState"))) {
                        v = "0";
                    } else if (v.isEmpty() && k.equals("iSurveyID")) {
                        v = surveyId;
                    }
                    o.addProperty(k, v);
                }
                out.add(o);
            }
        }
        JsonObject o = ok();
        o.add("samples", out);
        o.addProperty("totalCount", String.valueOf(out.size()));
        return o;
    }

    private JsonObject distribution(String surveyId, String frameId) {
        JsonArray list = distributions.get(surveyId);
        if (list != null) {
            for (JsonElement e : list) {
                if (str(e.getAsJsonObject(), "iSamplesFrameID").equals(frameId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- old API: upload of answers

    synchronized JsonObject sampleUpload(Map<String, JsonElement> p) {
        JsonObject u = authOld(p);
        JsonObject survey = surveyFor(u, str(p, "surveyId"), true);
        String surveyId = str(survey, "iID");
        String smsId = str(p, "sMsID");
        if (smsId.isEmpty()) {
            throw new ApiError("缺少sMsID");
        }
        JsonObject result = ok();
        result.addProperty("sMsID", smsId);
        // a retried upload gets the sample it already made
        for (JsonObject s : uploaded) {
            if (str(s, "surveyId").equals(surveyId) && str(s, "sMsID").equals(smsId) && str(s, "userId").equals(str(u, "userid"))) {
                result.addProperty("sampleId", str(s, "iSampleID"));
                return result;
            }
        }
        JsonElement answers = p.get("answerData");
        if (answers == null || !answers.isJsonArray()) {
            throw new ApiError("答案数据格式错误");
        }
        Set<String> ids = new HashSet<>();
        collectIds(questions.get(surveyId), ids);
        for (JsonElement a : answers.getAsJsonArray()) {
            String qid = str(a.getAsJsonObject(), "iQuestionID");
            if (!ids.contains(qid)) {
                throw new ApiError("问题不存在：" + qid);
            }
        }
        String frameId = str(p, "frameId");
        JsonObject frame = frameSample(surveyId, frameId);
        JsonObject dist = distribution(surveyId, frameId);
        if ((samples.containsKey(surveyId) || distributions.containsKey(surveyId)) && frame == null && dist == null) {
            throw new ApiError("样本不存在：" + frameId);
        }
        if (frame != null && !"0".equals(sampleOut(frame, null, surveyId).get("iSampleID").getAsString())) {
            throw new ApiError("该样本已调查：" + frameId);
        }
        String sampleId = String.valueOf(nextSampleId++);
        JsonObject s = new JsonObject();
        s.addProperty("iSampleID", sampleId);
        s.addProperty("surveyId", surveyId);
        s.addProperty("userId", str(u, "userid"));
        s.addProperty("loginId", str(u, "loginid"));
        s.addProperty("sMsID", smsId);
        s.addProperty("dStart", str(p, "dStart"));
        s.addProperty("dEnd", str(p, "dEnd"));
        s.addProperty("frameId", frameId);
        s.addProperty("gpsX", str(p, "gpsX"));
        s.addProperty("gpsY", str(p, "gpsY"));
        s.addProperty("iSampleState", "0");
        s.addProperty("uploadTime", now());
        s.add("answerData", answers.deepCopy());
        JsonElement rec = p.get("soundRecordingFiles");
        s.add("soundRecordingFiles", rec != null && rec.isJsonArray() ? rec.deepCopy() : new JsonArray());
        // where the sample sits, for progress rows, their check lists and the charts
        JsonObject attrs = new JsonObject();
        attrs.addProperty("sText", str(survey, "sTitle"));
        JsonObject place = frame;
        if (frame != null) {
            JsonObject parent = parentOf(surveyId, frame);
            place = sampleOut(frame, parent, surveyId);
            frame.addProperty("iSampleID", sampleId);
            frame.addProperty("iResearchStatus", "8");
            touchSamples(surveyId);
        } else if (dist != null) {
            place = dist;
            dist.addProperty("iSampleID", sampleId);
            dist.addProperty("iResearchStatus", "210");
        }
        for (String k : new String[]{"sRegion", "sCity", "sPropertyName", "sPropertyType", "sLand", "sFloorNumber", "sUnit", "sRoomNumber"}) {
            attrs.addProperty(k, place == null ? "" : str(place, k));
        }
        s.add("attrs", attrs);
        uploaded.add(s);
        result.addProperty("sampleId", sampleId);
        return result;
    }

    private static void collectIds(JsonElement e, Set<String> ids) {
        if (e == null) {
            return;
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                collectIds(x, ids);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (m.getKey().equals("iID") && m.getValue().isJsonPrimitive()) {
                    ids.add(m.getValue().getAsString());
                } else {
                    collectIds(m.getValue(), ids);
                }
            }
        }
    }

    /** Options (any object with iAnswerID) of a survey by id. */
    private static void collectOptions(JsonElement e, Map<String, JsonObject> options) {
        if (e == null) {
            return;
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                collectOptions(x, options);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("iAnswerID")) {
                options.put(str(o, "iAnswerID"), o);
            }
            for (Map.Entry<String, JsonElement> m : o.entrySet()) {
                collectOptions(m.getValue(), options);
            }
        }
    }

    /** Uploaded samples of a survey; removed ones ("2") only when asked for. */
    private List<JsonObject> samplesOf(String surveyId, boolean withRemoved) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : uploaded) {
            if (str(s, "surveyId").equals(surveyId) && (withRemoved || !"2".equals(str(s, "iSampleState")))) {
                list.add(s);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- old API: sample management

    /** An uploaded sample as the app's UploadSample reads it, figures computed from its answers. */
    private JsonObject uploadSampleOut(JsonObject s) {
        JsonArray answers = s.getAsJsonArray("answerData");
        Map<String, Boolean> questionsAnswered = new LinkedHashMap<>();
        Map<String, Integer> sameCount = new HashMap<>();
        int chosen = 0;
        for (JsonElement e : answers) {
            JsonObject a = e.getAsJsonObject();
            boolean valid = !str(a, "iAnswers").isEmpty() || !str(a, "sAnswersNote").isEmpty() || !str(a, "sImgSrc").isEmpty();
            String q = str(a, "iQuestionID");
            questionsAnswered.put(q, Boolean.TRUE.equals(questionsAnswered.get(q)) || valid);
            if (!str(a, "iAnswers").isEmpty()) {
                chosen++;
                Integer c = sameCount.get(str(a, "iAnswers"));
                sameCount.put(str(a, "iAnswers"), c == null ? 1 : c + 1);
            }
        }
        int count = questionsAnswered.size();
        int valid = 0;
        for (Boolean b : questionsAnswered.values()) {
            if (b) {
                valid++;
            }
        }
        int most = 0;
        for (Integer c : sameCount.values()) {
            most = Math.max(most, c);
        }
        JsonObject attrs = s.getAsJsonObject("attrs");
        JsonObject o = new JsonObject();
        o.addProperty("iSampleID", str(s, "iSampleID"));
        o.addProperty("sPropertyName", str(attrs, "sPropertyName"));
        o.addProperty("sUnit", str(attrs, "sUnit"));
        o.addProperty("sFloorNumber", str(attrs, "sFloorNumber"));
        o.addProperty("sRoomNumber", str(attrs, "sRoomNumber"));
        o.addProperty("iUserID", str(s, "userId"));
        o.addProperty("loginId", str(s, "loginId"));
        o.addProperty("bIsRead", "0");
        o.addProperty("dStartTime", str(s, "dStart"));
        o.addProperty("dEndTime", str(s, "dEnd"));
        o.addProperty("surveyId", str(s, "surveyId"));
        o.addProperty("iAnswersCount", String.valueOf(count));
        o.addProperty("iValidCount", String.valueOf(valid));
        o.addProperty("iSameAnswer", String.valueOf(chosen == 0 ? 0 : Math.round(most * 100.0 / chosen)));
        o.addProperty("dValidRate", String.valueOf(count == 0 ? 0 : Math.round(valid * 100.0 / count)));
        o.addProperty("iAnswerSecond", String.valueOf(seconds(str(s, "dStart"), str(s, "dEnd"))));
        o.addProperty("iSampleFrameID", str(s, "frameId"));
        o.addProperty("iSampleState", str(s, "iSampleState"));
        return o;
    }

    private static long seconds(String start, String end) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(f, Locale.US);
                return Math.max(0, (fmt.parse(end).getTime() - fmt.parse(start).getTime()) / 1000);
            } catch (Exception e) {
                // try the next form
            }
        }
        return 0;
    }

    synchronized JsonObject allSamples(Map<String, JsonElement> p) {
        JsonObject u = authOld(p);
        String surveyId = str(surveyFor(u, str(p, "surveyId"), false), "iID");
        JsonArray list = new JsonArray();
        for (JsonObject s : samplesOf(surveyId, true)) {
            list.add(uploadSampleOut(s));
        }
        JsonObject o = ok();
        o.add("uploadSamples", list);
        return o;
    }

    synchronized JsonObject completeSamples(Map<String, JsonElement> p) {
        JsonObject u = authOld(p);
        String surveyId = str(surveyFor(u, str(p, "surveyId"), false), "iID");
        Map<String, String> conditions = new LinkedHashMap<>();
        for (String c : str(p, "sConditions").split(",")) {
            int bar = c.indexOf('|');
            if (bar > 0) {
                conditions.put(c.substring(0, bar), c.substring(bar + 1));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject s : samplesOf(surveyId, false)) {
            boolean match = true;
            for (Map.Entry<String, String> c : conditions.entrySet()) {
                if (!str(s.getAsJsonObject("attrs"), c.getKey()).equals(c.getValue())) {
                    match = false;
                }
            }
            if (match) {
                list.add(uploadSampleOut(s));
            }
        }
        JsonObject o = ok();
        o.add("uploadSamples", list);
        return o;
    }

    synchronized JsonObject sampleDetail(Map<String, JsonElement> p) {
        JsonObject u = authOld(p);
        String surveyId = str(surveyFor(u, str(p, "surveyId"), false), "iID");
        JsonObject sample = null;
        for (JsonObject s : samplesOf(surveyId, true)) {
            if (str(s, "iSampleID").equals(str(p, "sampleId"))) {
                sample = s;
            }
        }
        if (sample == null) {
            throw new ApiError("样本不存在");
        }
        Map<String, JsonObject> options = new HashMap<>();
        collectOptions(questions.get(surveyId), options);
        JsonArray list = new JsonArray();
        for (JsonElement e : sample.getAsJsonArray("answerData")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject d = new JsonObject();
            d.addProperty("questionID", str(a, "iQuestionID"));
            d.addProperty("answers", str(a, "iAnswers"));
            d.addProperty("imgSrc", str(a, "sImgSrc"));
            d.addProperty("text", str(options.get(str(a, "iAnswers")), "sOptionTitle"));
            d.addProperty("answersNote", str(a, "sAnswersNote"));
            d.addProperty("sort", str(a, "iSort"));
            list.add(d);
        }
        JsonObject o = ok();
        o.add("sampleAnswers", list);
        return o;
    }

    synchronized JsonObject sampleManagement(Map<String, JsonElement> p) {
        JsonObject u = authOld(p);
        JsonObject survey = surveyFor(u, str(p, "surveyId"), false);
        String surveyId = str(survey, "iID");
        // rows: key -> {fields, total, complete}
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        JsonArray indexes = new JsonArray();
        if (samples.containsKey(surveyId)) {
            indexes.add(index("sPropertyName"));
            indexes.add(index("sFloorNumber"));
            for (JsonElement e : samples.get(surveyId)) {
                JsonObject t = sampleOut(e.getAsJsonObject(), null, surveyId);
                boolean done = !"0".equals(str(t, "iSampleID"));
                // a target is settled as soon as one of its children is surveyed (as the app's SamplesAction sees it)
                if (e.getAsJsonObject().has("childrens")) {
                    for (JsonElement c : e.getAsJsonObject().getAsJsonArray("childrens")) {
                        String id = str(c.getAsJsonObject(), "iSampleID");
                        done = done || !(id.isEmpty() || "0".equals(id));
                    }
                }
                JsonObject row = row(rows, str(t, "sPropertyName") + "|" + str(t, "sFloorNumber"), t);
                count(row, done);
            }
        } else if (distributions.containsKey(surveyId)) {
            indexes.add(index("sPropertyName"));
            for (JsonElement e : distributions.get(surveyId)) {
                JsonObject d = e.getAsJsonObject();
                JsonObject row = row(rows, str(d, "sPropertyName"), d);
                count(row, MYSTERY_DONE.contains(str(d, "iResearchStatus")));
            }
        } else {
            indexes.add(index("sText"));
            JsonObject place = new JsonObject();
            place.addProperty("sText", str(survey, "sTitle"));
            JsonObject row = row(rows, "all", place);
            int total = parseInt(str(survey, "iTotalCount"), 0);
            int done = samplesOf(surveyId, false).size();
            row.addProperty("total", total);
            row.addProperty("done", done);
        }
        JsonArray table2 = new JsonArray();
        int total = 0;
        int done = 0;
        for (JsonObject row : rows.values()) {
            int t = row.get("total").getAsInt();
            int d = row.get("done").getAsInt();
            total += t;
            done += d;
            JsonObject r = new JsonObject();
            for (String k : new String[]{"sRegion", "sPropertyName", "sCity", "sPropertyType", "sLand", "sFloorNumber", "sUnit",
                    "dDeliveryTime", "sOwnerType", "sAgentProperty", "sDecorationStandard", "sLiveType", "sConsultant", "sCompanyName",
                    "sDepartment", "sText"}) {
                r.addProperty(k, str(row.getAsJsonObject("place"), k));
            }
            r.addProperty("iSampleCount", String.valueOf(t));
            r.addProperty("totalCount", String.valueOf(t));
            r.addProperty("completeCount", String.valueOf(d));
            r.addProperty("unfinishCount", String.valueOf(Math.max(0, t - d)));
            table2.add(r);
        }
        JsonObject t1 = new JsonObject();
        t1.addProperty("totalCount", String.valueOf(total));
        t1.addProperty("completeCount", String.valueOf(done));
        t1.addProperty("unfinishCount", String.valueOf(Math.max(0, total - done)));
        JsonArray table1 = new JsonArray();
        table1.add(t1);
        JsonObject data = new JsonObject();
        data.add("Table1", table1);
        data.add("Table2", table2);
        data.add("Table3", indexes);
        JsonObject o = ok();
        o.add("progressDatas", data);
        return o;
    }

    private static JsonObject index(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("index", name);
        return o;
    }

    private static JsonObject row(Map<String, JsonObject> rows, String key, JsonObject place) {
        JsonObject row = rows.get(key);
        if (row == null) {
            row = new JsonObject();
            row.add("place", place);
            row.addProperty("total", 0);
            row.addProperty("done", 0);
            rows.put(key, row);
        }
        return row;
    }

    private static void count(JsonObject row, boolean done) {
        row.addProperty("total", row.get("total").getAsInt() + 1);
        if (done) {
            row.addProperty("done", row.get("done").getAsInt() + 1);
        }
    }

    synchronized JsonObject updateSampleState(Map<String, JsonElement> p) {
        JsonObject u = authOld(p);
        String surveyId = str(surveyFor(u, str(p, "surveyId"), false), "iID");
        String state = str(p, "iSampleState");
        if (!state.equals("9") && !state.equals("-2")) {
            throw new ApiError("样本状态不正确");
        }
        int changed = 0;
        for (String id : str(p, "iIDs").split(",")) {
            for (JsonObject s : samplesOf(surveyId, true)) {
                if (!str(s, "iSampleID").equals(id.trim())) {
                    continue;
                }
                changed++;
                s.addProperty("iSampleState", state.equals("9") ? "1" : "2");
                s.addProperty("iUserRecord", str(p, "iUserRecord"));
                s.addProperty("sReson", str(p, "sReson"));
                s.addProperty("reviewer", str(u, "loginid"));
                JsonObject dist = distribution(surveyId, str(s, "frameId"));
                if (dist != null) {
                    dist.addProperty("iResearchStatus", state.equals("9") ? "270" : "-200");
                }
                JsonObject frame = frameSample(surveyId, str(s, "frameId"));
                if (frame != null && state.equals("-2") && str(frame, "iSampleID").equals(id.trim())) {
                    // an excluded sample is surveyed again
                    frame.addProperty("iSampleID", "0");
                    frame.addProperty("iResearchStatus", "0");
                    touchSamples(surveyId);
                }
            }
        }
        if (changed == 0) {
            throw new ApiError("样本不存在");
        }
        return ok();
    }

    synchronized JsonObject chartsData(Map<String, JsonElement> p) {
        JsonObject u = authOld(p);
        String surveyId = str(surveyFor(u, str(p, "surveyId"), false), "iID");
        String questionId = str(p, "iQuestionID");
        Map<String, JsonObject> options = new HashMap<>();
        collectOptions(questions.get(surveyId), options);
        // group -> [samples, scored answers, score sum]
        Map<String, double[]> groups = new LinkedHashMap<>();
        for (JsonObject s : samplesOf(surveyId, false)) {
            boolean answered = false;
            double sum = 0;
            int scored = 0;
            for (JsonElement e : s.getAsJsonArray("answerData")) {
                JsonObject a = e.getAsJsonObject();
                if (!str(a, "iQuestionID").equals(questionId)) {
                    continue;
                }
                answered = true;
                try {
                    sum += Double.parseDouble(str(options.get(str(a, "iAnswers")), "iScore"));
                    scored++;
                } catch (NumberFormatException ex) {
                    // an answer without a score counts but has no average
                }
            }
            if (!answered) {
                continue;
            }
            String group = str(s.getAsJsonObject("attrs"), "sPropertyName");
            if (group.isEmpty()) {
                group = "全部样本";
            }
            double[] g = groups.get(group);
            if (g == null) {
                g = new double[3];
                groups.put(group, g);
            }
            g[0]++;
            g[1] += scored;
            g[2] += sum;
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, double[]> g : groups.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("groupName", g.getKey());
            o.addProperty("count", String.valueOf((int) g.getValue()[0]));
            if (g.getValue()[1] > 0) {
                o.addProperty("avg", String.format(Locale.US, "%.2f", g.getValue()[2] / g.getValue()[1]));
            } else {
                o.add("avg", null);
            }
            list.add(o);
        }
        JsonObject o = ok();
        o.add("chartsDatas", list);
        return o;
    }

    // ---------------------------------------------------------------- old API: others

    synchronized JsonObject appVersion(Map<String, JsonElement> p, String base) {
        if (!"csis_android".equals(str(p, "sAppType"))) {
            throw new ApiError("未知的应用类型");
        }
        JsonObject v = new JsonObject();
        v.addProperty("version", str(version, "version"));
        v.addProperty("url", base + "/download/" + apkName());
        v.addProperty("isUpdate", str(version, "isUpdate"));
        v.addProperty("size", String.format(Locale.US, "%.2fKB", apk.length / 1024.0));
        v.addProperty("note", str(version, "note"));
        JsonArray list = new JsonArray();
        list.add(v);
        JsonObject o = ok();
        o.add("versionInfo", list);
        return o;
    }

    String apkName() {
        return "questionnaire-" + str(version, "version") + ".apk";
    }

    byte[] apk() {
        return apk;
    }

    /** IsDel: the user's uploaded samples that a reviewer removed since. */
    synchronized JsonObject summitedDel(Map<String, JsonElement> p) {
        String userId = Codec.decryptDES(str(p, "userId"), Codec.DES_KEY);
        if (userId == null || userById(userId) == null) {
            throw new ApiError("用户不存在");
        }
        JsonArray removed = new JsonArray();
        for (JsonObject s : uploaded) {
            if (str(s, "userId").equals(userId) && "2".equals(str(s, "iSampleState"))) {
                removed.add(str(s, "sMsID"));
            }
        }
        JsonObject o = ok();
        o.add("data", removed);
        return o;
    }

    synchronized void error(String text) {
        errors.add(text);
        System.out.println("[错误日志] " + text);
    }

    // ---------------------------------------------------------------- files

    synchronized StoredFile store(String kind, String name, String userId, byte[] data) throws IOException {
        String id = String.valueOf(nextFileId++);
        String clean = name == null ? "" : Codec.urlDecode(name);
        String ext = "";
        int dot = clean.lastIndexOf('.');
        if (dot >= 0 && clean.substring(dot).matches("\\.[A-Za-z0-9]{1,5}")) {
            ext = clean.substring(dot).toLowerCase(Locale.US);
        }
        File f = new File(filesDir, id + ext);
        Files.write(f.toPath(), data);
        StoredFile sf = new StoredFile(kind, clean, userId, f, "/files/" + id + ext);
        files.put(id + ext, sf);
        return sf;
    }

    synchronized StoredFile file(String idAndExt) {
        return files.get(idAndExt);
    }

    synchronized List<StoredFile> files() {
        return new ArrayList<>(files.values());
    }

    synchronized List<String> errors() {
        return new ArrayList<>(errors);
    }

    synchronized List<JsonObject> uploaded(String surveyId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : uploaded) {
            if (surveyId == null || str(s, "surveyId").equals(surveyId)) {
                list.add(s.deepCopy());
            }
        }
        return list;
    }

    synchronized boolean knownUser(String userId) {
        return userById(userId) != null;
    }

    /** The user id for a login id, or "". */
    synchronized String userIdOf(String loginId) {
        JsonObject u = loginId == null ? null : userByLoginId(loginId);
        return u == null ? "" : str(u, "userid");
    }

    // ---------------------------------------------------------------- new API

    static JsonObject base(int code, String message, JsonObject data) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        o.add("data", data);
        return o;
    }

    private JsonObject userData(JsonObject u, String token) {
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("userName", str(u, "loginid"));
        d.addProperty("userType", parseInt(str(u, "userType"), 0));
        d.addProperty("phoneNum", str(u, "mobile"));
        d.addProperty("isshowmathcode", "0");
        d.addProperty("url", "");
        return d;
    }

    private String issueToken(JsonObject u) {
        String token = randomHex(20);
        newTokens.put(token, str(u, "userid"));
        return token;
    }

    synchronized JsonObject checkToken(String token) {
        String userId = token == null ? null : newTokens.get(token);
        if (userId == null) {
            return base(0, "登录已失效，请重新登录", null);
        }
        return base(1, "成功", userData(userById(userId), token));
    }

    /** The user a new-API token belongs to, or null. */
    synchronized JsonObject userForToken(String token) {
        String userId = token == null ? null : newTokens.get(token);
        return userId == null ? null : userById(userId);
    }

    synchronized JsonObject oaAccount(String userName) {
        JsonObject u = userByLoginId(userName == null ? "" : userName);
        if (u == null) {
            return base(0, "用户不存在", null);
        }
        JsonObject d = new JsonObject();
        d.addProperty("userType", parseInt(str(u, "userType"), 0));
        if (isOa(u)) {
            // good only after the OA login with the OA token succeeds
            String token = randomHex(20);
            pendingTokens.put(token, str(u, "userid"));
            d.addProperty("token", token);
        }
        return base(1, "成功", d);
    }

    private JsonObject captchaNeeded(String base, String message) {
        Captcha c = new Captcha(randomHex(16));
        c.a = 1 + random.nextInt(9);
        c.b = 1 + random.nextInt(9);
        captchas.put(c.challenge, c);
        JsonObject d = new JsonObject();
        d.addProperty("isshowmathcode", "1");
        d.addProperty("url", base + "/captcha?challenge=" + c.challenge);
        return base(0, message, d);
    }

    /** Accepts a solved captcha's gt/challenge/validate exactly once. */
    private boolean passCaptcha(String gt, String challenge, String validate) {
        Captcha c = challenge == null ? null : captchas.get(challenge);
        if (c == null || c.used || c.validate == null || !GT.equals(gt) || !c.validate.equals(validate)) {
            return false;
        }
        c.used = true;
        return true;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    synchronized JsonObject loginByPassword(Map<String, String> q, String base) {
        String userName = q.containsKey("userName") ? q.get("userName").trim() : "";
        JsonObject u = userByLoginId(userName);
        boolean sent = !empty(q.get("gt")) || !empty(q.get("challenge")) || !empty(q.get("validate"));
        boolean passed = sent && passCaptcha(q.get("gt"), q.get("challenge"), q.get("validate"));
        int failures = loginFailures.containsKey(userName) ? loginFailures.get(userName) : 0;
        boolean flagged = u != null && u.has("captcha") && u.get("captcha").getAsBoolean();
        if (!passed && (sent || flagged || failures >= CAPTCHA_AFTER)) {
            return captchaNeeded(base, sent ? "验证失败，请重新验证" : "请完成安全验证");
        }
        if (u == null) {
            loginFailures.put(userName, failures + 1);
            return base(0, "用户名或密码错误", null);
        }
        if (isOa(u)) {
            return base(0, "内部用户请输入OA令牌登录", null);
        }
        String password = Codec.decryptDESNew(q.containsKey("password") ? q.get("password") : "", Codec.DES_KEY);
        if (!str(u, "password").equals(password)) {
            loginFailures.put(userName, failures + 1);
            return base(0, "用户名或密码错误", null);
        }
        loginFailures.remove(userName);
        return base(1, "登录成功", userData(u, issueToken(u)));
    }

    synchronized JsonObject oaLogin(String body) {
        JsonObject b;
        try {
            b = JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            return oaResult(0, "请求格式错误", null);
        }
        String plain = Codec.decryptDESNew(str(b, "userName"), Codec.OA_DES_KEY);
        JsonObject cred = null;
        try {
            cred = plain == null ? null : JsonParser.parseString(plain).getAsJsonObject();
        } catch (Exception e) {
            cred = null;
        }
        JsonObject u = cred == null ? null : userByLoginId(str(cred, "userName"));
        if (u == null || !isOa(u) || !str(u, "password").equals(str(cred, "password"))) {
            return oaResult(0, "用户名或密码错误", null);
        }
        if (!str(u, "oaCode").equals(str(b, "dynamicPwd").trim())) {
            return oaResult(0, "OA令牌错误", null);
        }
        // the token handed out by loginByOaAccount becomes good now
        for (Map.Entry<String, String> e : new ArrayList<>(pendingTokens.entrySet())) {
            if (e.getValue().equals(str(u, "userid"))) {
                newTokens.put(e.getKey(), e.getValue());
                pendingTokens.remove(e.getKey());
            }
        }
        return oaResult(1, "登录成功", str(u, "loginid"));
    }

    private static JsonObject oaResult(int code, String message, String loginId) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        if (loginId != null) {
            JsonObject d = new JsonObject();
            d.addProperty("loginId", loginId);
            inner.add("data", d);
        }
        JsonObject o = new JsonObject();
        o.add("data", inner);
        return o;
    }

    synchronized JsonObject mobileExist(String mobile) {
        if (mobile == null || userByMobile(mobile) == null) {
            return base(0, "该手机号未注册", null);
        }
        return base(1, "成功", null);
    }

    synchronized JsonObject sendMobileCode(Map<String, String> q, String base) {
        String mobile = q.containsKey("mobile") ? q.get("mobile").trim() : "";
        JsonObject u = userByMobile(mobile);
        if (u == null) {
            return base(0, "该手机号未注册", null);
        }
        boolean sent = !empty(q.get("gt")) || !empty(q.get("challenge")) || !empty(q.get("validate"));
        boolean passed = sent && passCaptcha(q.get("gt"), q.get("challenge"), q.get("validate"));
        int sends = smsSends.containsKey(mobile) ? smsSends.get(mobile) : 0;
        boolean flagged = u.has("captcha") && u.get("captcha").getAsBoolean();
        if (!passed && (sent || flagged || sends >= CAPTCHA_AFTER)) {
            return captchaNeeded(base, sent ? "验证失败，请重新验证" : "请完成安全验证");
        }
        smsSends.put(mobile, passed ? 1 : sends + 1);
        Code code = new Code(str(u, "userid"), randomDigits(6));
        smsCodes.put(mobile, code);
        sms(mobile, code.code, "1".equals(q.get("sendvoice")) ? "语音验证码" : "验证码");
        return base(1, "验证码已发送", null);
    }

    synchronized JsonObject phoneLogin(Map<String, String> q) {
        String mobile = q.containsKey("mobile") ? q.get("mobile").trim() : "";
        Code code = smsCodes.get(mobile);
        if (code == null || System.currentTimeMillis() - code.time > CODE_LIFE) {
            return base(0, "验证码已失效，请重新获取", null);
        }
        if (!code.code.equals(q.containsKey("vcode") ? q.get("vcode").trim() : "")) {
            return base(0, "验证码错误", null);
        }
        smsCodes.remove(mobile);
        JsonObject u = userById(code.userId);
        return base(1, "登录成功", userData(u, issueToken(u)));
    }

    // ---------------------------------------------------------------- captcha page

    /** The captcha's question, or null for an unknown or used challenge. */
    synchronized int[] captchaQuestion(String challenge) {
        Captcha c = challenge == null ? null : captchas.get(challenge);
        return c == null || c.used ? null : new int[]{c.a, c.b};
    }

    /** A right answer solves the captcha and gives its validate value; a wrong one a new question. */
    synchronized String answerCaptcha(String challenge, String answer) {
        Captcha c = challenge == null ? null : captchas.get(challenge);
        if (c == null || c.used) {
            return null;
        }
        if (String.valueOf(c.a + c.b).equals(answer == null ? "" : answer.trim())) {
            if (c.validate == null) {
                c.validate = randomHex(16);
            }
            return c.validate;
        }
        c.a = 1 + random.nextInt(9);
        c.b = 1 + random.nextInt(9);
        return null;
    }

    synchronized String captchaAnswer(String challenge) {
        Captcha c = captchas.get(challenge);
        return c == null ? null : String.valueOf(c.a + c.b);
    }

    synchronized String lastSms(String mobile) {
        return lastSms.get(mobile);
    }

    String json(JsonElement e) {
        return gson.toJson(e);
    }
}
