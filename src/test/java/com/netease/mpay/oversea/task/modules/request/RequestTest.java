/*
 * Tests how Request turns a fetched response into a result or an ApiCallException, how it picks a
 * locale string, and which alert type ApiError chooses. NameRequest is a GET request that reads
 * the "name" field and rejects any code other than 200. The helper response builds a
 * FetchUrlResponse with a UTF-8 body, and failure runs parseResp on it and returns the exception
 * it expects. The Robolectric runner supplies the Android classes, though every Context here is
 * null.
 */
package com.netease.mpay.oversea.task.modules.request;

import static org.junit.Assert.*;

import android.content.Context;

import com.netease.mpay.oversea.task.modules.AlertType;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /** A request whose response is the "name" field, rejecting responses whose code is not 200. */
    private static class NameRequest extends Request<String> {
        NameRequest() {
            super(FetchUrl.FetchUrlMethod.GET, "/name");
        }

        @Override
        public HashMap<String, String> createHeaders(Context context) {
            return new HashMap<>();
        }

        @Override
        public ArrayList<NameValuePair> createQueryDatas(Context context, String url) {
            return new ArrayList<>();
        }

        @Override
        public String getURL() {
            // The host is loopback, but no request is ever sent, because the tests call parseResp
            // directly.
            return "http://127.0.0.1" + apiSuffix;
        }

        @Override
        protected ArrayList<NameValuePair> getDatas(Context context) {
            return new ArrayList<>();
        }

        @Override
        protected String parseContent(Context context, JSONObject json) throws JSONException {
            // The test with {"other":1} expects a missing field to end as a network error, the
            // same as broken JSON.
            return getString(json, "name");
        }

        @Override
        protected void filterApiError(FetchUrl.FetchUrlResponse response) throws ApiCallException {
            // A 500 with a well-formed body must yield this ERR_RETRY error and not a network
            // error, as parseRespReportsMalformedBodiesAsNetworkErrors checks.
            if (response.code != 200) {
                throw new ApiCallException(new ApiError(ApiError.ERR_RETRY, "retry"));
            }
        }
    }

    private static FetchUrl.FetchUrlResponse response(int code, String body) {
        FetchUrl.FetchUrlResponse response = new FetchUrl.FetchUrlResponse();
        response.code = code;
        // The body is stored as UTF-8 bytes, the form parseResp reads.
        response.content = body.getBytes(StandardCharsets.UTF_8);
        return response;
    }

    private static ApiCallException failure(int code, String body) {
        try {
            // A null Context is enough, because none of NameRequest's overrides touch it.
            new NameRequest().parseResp(null, response(code, body));
            fail("expected an ApiCallException for " + body);
            // fail always throws, so this return is never reached; Java needs it only because the
            // try block must return a value.
            return null;
        } catch (ApiCallException e) {
            return e;
        }
    }

    @Test
    public void parseRespTurnsABodyIntoAResult() throws Exception {
        assertEquals("alice", new NameRequest().parseResp(null, response(200, "{\"name\":\"alice\"}")));
    }

    @Test
    public void parseRespReportsMalformedBodiesAsNetworkErrors() {
        // The bodies are a JSON array, a syntax error and an object without "name"; each must
        // become an ApiNetworkException coded ERR_NETWORK.
        for (String body : new String[]{"[1,2]", "{broken", "{\"other\":1}"}) {
            ApiCallException e = failure(200, body);
            assertTrue(body, e instanceof ApiCallException.ApiNetworkException);
            assertEquals(ApiError.ERR_NETWORK, e.getError().code);
            assertTrue(e.getError().isNetError());
        }
        ApiCallException filtered = failure(500, "{\"name\":\"alice\"}");
        assertFalse(filtered instanceof ApiCallException.ApiNetworkException);
        assertEquals(ApiError.ERR_RETRY, filtered.getError().code);
    }

    @Test
    public void getLocaleFallsBackWithoutACountry() {
        Locale saved = Locale.getDefault();
        try {
            // Locale stores the language in lower case and the country in upper case, so the
            // expected "en-us" means getLocale joins the two with a hyphen and lowercases the
            // result.
            Locale.setDefault(new Locale("EN", "US"));
            assertEquals("en-us", new NameRequest().getLocale());
            Locale.setDefault(new Locale("ja"));
            // A locale with no country falls back to "zh-cn", whatever its language.
            assertEquals("zh-cn", new NameRequest().getLocale());
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void apiErrorsChooseHowTheyAreShown() {
        // Null or empty text gives NO_ALERTER, while text or the no-argument constructor gives
        // DIALOG.
        assertEquals(AlertType.NO_ALERTER, new ApiError(1, null, null, null, null, null).alertType);
        assertEquals(AlertType.NO_ALERTER, new ApiError("").alertType);
        assertEquals(AlertType.DIALOG, new ApiError(2, "shown").alertType);
        assertEquals(AlertType.DIALOG, new ApiError().alertType);
        ArrayList<Integer> bound = new ArrayList<>();
        ApiError copied = new ApiError(3, "r", AlertType.TOAST, null, null, bound);
        // The list changes after construction, and the test expects boundTypes to stay empty, so
        // ApiError must keep its own list.
        bound.add(1);
        assertTrue(copied.boundTypes.isEmpty());
        // Code 3 maps to SCROLL_DIALOG, and codes such as 4 or -1 fall back to DIALOG.
        assertEquals(AlertType.SCROLL_DIALOG, AlertType.convert(3));
        assertEquals(AlertType.DIALOG, AlertType.convert(4));
        assertEquals(AlertType.DIALOG, AlertType.convert(-1));
        // A service error is not taken for a logout.
        assertNotEquals(ApiError.ERR_LOGOUT, ApiError.ERR_API_SERVICE);
    }
}
