/*
 * Calls the app's repository, reached through SimpleAppLike.getRepository(), against the local
 * test server in the same way the login, splash and survey-list screens call it. Each call takes a
 * Reply, whose await() runs the main looper until success or failure has arrived. The tests cover
 * the new login's token and checkToken, the old login followed by survey and question download,
 * refusals and an expired token, offline failure, multi-file upload, and a plain HttpManager GET.
 * loginNew, surveyInfos and questions are static so that other tests can reuse them.
 */
package com.pelmetro.chinaindex.questionnaire;

import com.example.administrator.rx_retrofit.retrofit_rx.HttpManager;
import com.example.administrator.rx_retrofit.retrofit_rx.base.BaseSubscriber;
import com.pelmetro.chinaindex.questionnaire.entity.json.BaseJson;
import com.pelmetro.chinaindex.questionnaire.events.entity.Login;
import com.pelmetro.chinaindex.questionnaire.events.entity.LogicDimension;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.Questions;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfos;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveysRole;
import com.pelmetro.chinaindex.questionnaire.events.entity.UserInfo;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.DES;
import com.pelmetro.chinaindex.questionnaire.utils.DecodeUtil;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** RepositoryImpl against the stand-in, called as the login, splash and survey-list screens call it. */
public class RepositoryTest extends AppTestBase {

    @Test
    public void newLoginIssuesTheTokenThatCheckTokenAccepts() throws Exception {
        // A new login that succeeds answers with meta code 1 and puts the user name and token in
        // data.
        BaseJson login = loginNew("zhangsan", "Zs@2024");
        assertEquals(1, login.getMeta().getCode());
        assertEquals("zhangsan", login.getData().getUserName());
        String token = login.getData().getToken();

        assertEquals(1, checkToken(token).getMeta().getCode());
        // Appending one character makes the token unknown, so checkToken answers with code 0 and
        // the re-login message.
        BaseJson refused = checkToken(token + "0");
        assertEquals(0, refused.getMeta().getCode());
        assertEquals("登录已失效，请重新登录", refused.getMeta().getMessage());
    }

    @Test
    public void oldLoginLetsTheUserDownloadSurveysAndTheirQuestions() throws Exception {
        // The old login keeps the user, including the OA token, in the preferences and the user
        // table, which the survey calls below rely on.
        UserInfo user = Reply.loginOld(app, "zhangsan", "Zs@2024");
        assertEquals("1001", user.getUserid());
        assertFalse(user.getOatoken().isEmpty());

        SurveyInfos list = surveyInfos();
        assertEquals("000", list.getSuccess());
        List<String> ids = new ArrayList<>();
        for (SurveyInfo info : list.getSurveys()) {
            ids.add(info.getSurveyid());
        }
        // Surveys come back in the server's order, and every role entry has role id "4".
        assertEquals(Arrays.asList("101", "102", "103"), ids);
        for (SurveysRole role : list.getSurveysRole()) {
            assertEquals("4", role.getRoleid());
        }
        SurveyInfo satisfaction = list.getSurveys().get(0);
        assertEquals("2024年物业服务满意度调查", satisfaction.getTitle());

        Questions questions = questions(satisfaction);
        List<String> types = new ArrayList<>();
        for (Question question : questions.getQuestions()) {
            types.add(question.getIquestiontype());
        }
        // Question types keep the server's order, including the non-sequential 101, 50 and 51.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "101", "7", "8", "50", "51"), types);
        Question first = questions.getQuestions().get(0);
        assertEquals("您是否为本小区业主？", first.getTitle());
        List<String> options = new ArrayList<>();
        for (Option option : first.getOptions()) {
            options.add(option.getOptiontitle());
        }
        assertEquals(Arrays.asList("是", "否"), options);
        // The first question's first logic carries skip type "2", and the tenth question is a
        // matrix with two indexes.
        assertEquals("2", first.getLogics().get(0).getSkiptype());
        assertEquals(2, questions.getQuestions().get(9).getMatrixindexes().size());

        Questions mystery = questions(list.getSurveys().get(2));
        LogicDimension dimension = mystery.getLogicDimensions().get(0);
        // questions() decodes only the question list, so the mystery survey's logic dimensions and
        // port names are still URL-encoded and are decoded here.
        assertEquals("1030101", URLDecoder.decode(dimension.getItem(), "UTF-8"));
        assertEquals(5, dimension.getQuestions().size());
        assertEquals("接待服务", URLDecoder.decode(mystery.getPorts().get(0).getName(), "UTF-8"));
        assertEquals(3, mystery.getPorts().get(0).getPortquestions().size());
    }

    @Test
    public void refusalsComeBackWithTheServersMessage() throws Exception {
        // What LoginNewFragment and LoginActivity toast.
        assertEquals("用户名或密码错误", loginNewReply("zhangsan", "wrong").failure);
        Reply<Login> refusedOld = new Reply<>();
        SimpleAppLike.getRepository().Login("zhangsan", "wrong", refusedOld);
        // A refused old login instead comes back through success, with "001" and the error text.
        assertEquals("001", refusedOld.await().value.getSuccess());
        assertEquals("用户名或密码错误", refusedOld.value.getError());

        // A later login elsewhere replaces the OA token kept in the preferences: NewSurveysFragment's "expire token".
        Reply.loginOld(app, "zhangsan", "Zs@2024");
        Reply<Login> again = new Reply<>();
        SimpleAppLike.getRepository().Login("zhangsan", "Zs@2024", again);
        again.await();
        SurveyInfos expired = surveyInfos();
        // The survey list therefore answers with "001" and an error mentioning "expire token".
        assertEquals("001", expired.getSuccess());
        assertTrue(expired.getError().contains("expire token"));

        // No server: the failure callback, on which the survey list falls back to the database.
        server.stop();
        Reply<SurveyInfos> offline = new Reply<>();
        SimpleAppLike.getRepository().getSurveyInfos(1, 50, offline);
        assertNotNull(offline.await().failure);
    }

    /** The new login as LoginNewFragment.usernameLogin builds it, before any captcha. */
    static BaseJson loginNew(String userName, String password) throws Exception {
        return loginNewReply(userName, password).value;
    }

    private static Reply<BaseJson> loginNewReply(String userName, String password) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        // The password is DES-encrypted as LoginNewFragment sends it, and the three captcha fields
        // stay null, as before any captcha.
        params.put("password", DES.encryptDESNew(password, "YOUR_DES_KEY"));
        params.put("gt", null);
        params.put("challenge", null);
        params.put("validate", null);
        Reply<BaseJson> reply = new Reply<>();
        SimpleAppLike.getRepository().LoginNew(params, reply);
        return reply.await();
    }

    private static BaseJson checkToken(String token) throws Exception {
        Reply<BaseJson> reply = new Reply<>();
        SimpleAppLike.getRepository().checkToken(token, reply);
        return reply.await().value;
    }

    /** Page 1 of the user's surveys, as NewSurveysFragment.refresh asks for it. */
    static SurveyInfos surveyInfos() throws Exception {
        Reply<SurveyInfos> reply = new Reply<>();
        // Asks for page 1, as the survey list's refresh does.
        SimpleAppLike.getRepository().getSurveyInfos(1, 50, reply);
        return reply.await().value;
    }

    /** A survey's questions as NewSurveysFragment.requestSurveyQuestions gets them, texts decoded. */
    static Questions questions(SurveyInfo info) throws Exception {
        Reply<Questions> reply = new Reply<>();
        // The user id comes from the preferences, so a login must have run first.
        SimpleAppLike.getRepository().getSurveyQuestions(SharedPrefUtils.getUserId(SimpleAppLike.getContext()), info, reply);
        Questions questions = reply.await().value;
        // Decodes the question texts in place before the caller sees them.
        DecodeUtil.decodeUTF8(questions.getQuestions());
        return questions;
    }

    @Test
    public void uploadFilesReportsEachFileAndItsEnd() throws Exception {
        Reply.loginOld(app, "zhangsan", "Zs@2024");
        File first = new File(app.getCacheDir(), "part1.amr");
        File second = new File(app.getCacheDir(), "part2.amr");
        // Two small files that start with an AMR header.
        Files.write(first.toPath(), "#!AMR\n1".getBytes());
        Files.write(second.toPath(), "#!AMR\n2".getBytes());
        // Synchronized because the upload callbacks may run off the test thread.
        List<String> got = Collections.synchronizedList(new ArrayList<String>());
        Repository.UploadCallback<String> callback = new Repository.UploadCallback<String>() {
            @Override
            public void next(String url) {
                got.add(url);
            }

            @Override
            public void completed() {
                got.add("completed");
            }

            @Override
            public void failure(String message) {
                got.add("failure");
            }
        };
        SimpleAppLike.getRepository().uploadFiles(app, callback, Arrays.asList(first, second));
        waitUntil(() -> got.contains("completed"));
        // Three entries: one URL per file plus "completed", and each URL matches one that the
        // server recorded.
        assertEquals(3, got.size());
        assertTrue(got.contains(server.uploadedFiles().get(0).url) && got.contains(server.uploadedFiles().get(1).url));

        got.clear();
        server.stop();
        // With the server stopped, a single file yields "failure" and then still "completed", so
        // waiting for "completed" works in both halves.
        SimpleAppLike.getRepository().uploadFiles(app, callback, Arrays.asList(first));
        waitUntil(() -> got.contains("completed"));
        assertEquals(Arrays.asList("failure", "completed"), got);
    }

    @Test
    public void getSendsItsParameters() throws Exception {
        String token = loginNew("zhangsan", "Zs@2024").getData().getToken();
        String[] body = new String[1];
        // Builds an HttpManager on the new base URL and GETs the check-token path with the token
        // as its only parameter, keeping either the body text or the error text.
        new HttpManager.Builder(app).baseUrl(Constants.URL.BaseUrlNew()).build().get(Constants.URL.APP_CHECK_TOKEN,
                Collections.singletonMap("token", token), new BaseSubscriber<ResponseBody>(app) {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            body[0] = responseBody.string();
                        } catch (Exception e) {
                            body[0] = e.toString();
                        }
                    }

                    @Override
                    public void onError(com.example.administrator.rx_retrofit.retrofit_rx.exception.Throwable e) {
                        body[0] = e.toString();
                    }
                });
        waitUntil(() -> body[0] != null);
        // The body shows code 1 only if the token parameter reached the server; the body is also
        // the assertion's message.
        assertTrue(body[0], body[0].contains("\"code\":1"));
    }
}
