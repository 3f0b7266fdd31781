/*
 * Exercises the Loader callbacks against the stub server. Each anonymous dictionary Loader records
 * every callback as one line in events. Each test waits until a set number of events has arrived
 * before checking them. storeAccount sets the static Constant credentials that a login-checking
 * load sends. The tests cover a good login-checked load, failed requests and answers that cannot
 * be unpacked reaching onError, a wrong stored password reaching onLoginCheckError, and a saved
 * answer replayed through onCacheSuccess once the server is stopped.
 */
package com.lanrefen.healson.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrefen.healson.db.base.BaseDBServer;
import com.lanrefen.healson.db.dict.Dictionary;
import com.lanrefen.healson.util.SecurityUtil;
import com.obrevan.housekeeping.login.bean.LoginDto;
import com.talbeza.housekeeping.JobTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.HousekeepingServer;

/** The envelope, login-check and cache rules that every screen's loads rest on. */
public class LoaderTest extends JobTest {

    /**
     * Events are filled in callback order and cleared between loads, so a size counts only the
     * latest load's callbacks.
     */
    private final List<String> events = new ArrayList<>();

    private Loader<Dictionary> dictionaryLoader() {
        return new Loader<Dictionary>() {
            @Override
            public void onSuccess(List<Dictionary> list) {
                // This assumes a non-empty list; an empty success list would throw here instead of
                // recording an event.
                events.add("success " + list.size() + " " + list.get(0).getCodeNo());
            }

            @Override
            public void onError(String error) {
                events.add("error " + error);
            }

            @Override
            public void onCacheSuccess(List<Dictionary> list) {
                events.add("cache " + list.size());
            }

            @Override
            public void onLoginCheckError(String error) {
                events.add("login check " + error);
            }
        };
    }

    private void storeAccount(String name, String password) throws Exception {
        // SESSION_ID is cleared first, so no session from an earlier load rides on this one.
        Constant.SESSION_ID = null;
        Constant.USERNAME = name;
        // The password is kept as SecurityUtil.md5 of name and password, the same form that the
        // login post body below sends.
        Constant.PASSWORD = SecurityUtil.md5(name, password);
    }

    @Test
    public void envelopeUnwrapsResultsAndPassesOnTheServersErrors() throws Exception {
        storeAccount("zhangsan", "123456");
        dictionaryLoader().loadAssessByAsync(HttpOperation.BASE_URL + "/codedic/listall", null,
                new LoadConfig().setCheckLogin(true).setSaveCache(false));
        waitUntil(() -> events.size() == 1);
        assertTrue(events.get(0), events.get(0).startsWith("success "));

        String[] error = new String[1];
        // Only onError is overridden; the other callbacks keep Loader's own behaviour.
        new Loader<LoginDto>() {
            @Override
            public void onError(String msg) {
                error[0] = msg;
            }
        }.loadAssessByPostAsync(HttpOperation.BASE_URL_RES + "/loginHousekeepingMobile",
                "username=zhangsan&password=" + SecurityUtil.md5("zhangsan", "wrong1") + "&islogin=login",
                null, new LoadConfig().setSaveCache(false));
        waitUntil(() -> error[0] != null);
        assertTrue(error[0].length() > 0);

        events.clear();
        // This URL serves a terms page rather than the result envelope, and the loader reports it
        // with the same network message it gives a failed request.
        dictionaryLoader().loadAssessByAsync(HttpOperation.BASE_URL_INIT + "app/agreement/waiter", null,
                new LoadConfig().setSaveCache(false));
        waitUntil(() -> events.size() == 1);
        assertEquals("error 获取数据失败，请检查网络连接", events.get(0));

        events.clear();
        // The server-time answer does not yield a dictionary list either, and ends in onError with
        // the same text.
        dictionaryLoader().loadAssessByAsync(HttpOperation.BASE_URL_RES + "/getCurServerTime", null,
                new LoadConfig().setSaveCache(false));
        waitUntil(() -> events.size() == 1);
        assertEquals("error 获取数据失败，请检查网络连接", events.get(0));
    }

    @Test
    public void aLoadThatChecksTheLoginFailsForAWrongStoredAccount() throws Exception {
        storeAccount("zhangsan", "654321");
        dictionaryLoader().loadAssessByAsync(HttpOperation.BASE_URL + "/codedic/listall", null,
                new LoadConfig().setCheckLogin(true).setSaveCache(false));
        waitUntil(() -> events.size() == 1);
        assertEquals("login check 身份验证失败，请重新登录！", events.get(0));
    }

    @Test
    public void aSavedAnswerIsOfferedFromTheCacheWhenTheServerFails() throws Exception {
        storeAccount("zhangsan", "123456");
        String url = HttpOperation.BASE_URL + "/codedic/listall";
        // Passing the app context and a cache time lets the loader save the answer under this URL,
        // which queryUrl then finds.
        dictionaryLoader().loadAssessByAsync(url, app, new LoadConfig().setCheckLogin(true).setCacheTime(60));
        waitUntil(() -> events.size() == 1);
        assertNotNull(BaseDBServer.getInstance(app).queryUrl(url, ""));

        // With the server stopped the next load fails; setCacheResult(true) makes the loader call
        // onError and then onCacheSuccess, in that order.
        HousekeepingServer.stop();
        events.clear();
        dictionaryLoader().loadAssessByAsync(url, app, new LoadConfig().setCacheResult(true));
        waitUntil(() -> events.size() == 2);
        assertTrue(events.get(0), events.get(0).startsWith("error "));
        assertTrue(events.get(1), events.get(1).startsWith("cache "));
    }
}
