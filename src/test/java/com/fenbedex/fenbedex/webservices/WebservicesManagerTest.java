/*
 * Exercises the web-service layer against the test server. It covers opening a session through a
 * token request inside a request chain, a version request, a code-generation post, a Retrofit
 * averages call and a chain that halts on its first error. Most tests first open a session with
 * the seeded token, and the session is dropped after every test so none carries into the next.
 * Callbacks write into small arrays or lists, and each test polls until they are filled.
 */
package com.fenbedex.fenbedex.webservices;

import static org.junit.Assert.assertEquals;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.api.auth.GenerateCodeRequest;
import com.fenbedex.fenbedex.api.request.DeleteRecordRequest;
import com.fenbedex.fenbedex.api.request.GetUserDataRequest;
import com.fenbedex.fenbedex.api.request.GetVersionRequest;
import com.fenbedex.fenbedex.webservices.restapi.FenbedexAPI;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebservicesManagerTest extends AppFlow {
    @After
    public void disconnect() {
        // Runs after every test, including those that never opened a session.
        WebservicesManager.getInstance().disconnect();
    }

    /** Opens the session as the splash screen does: a chain holding one TokenRequest. */
    private static List<String> open(String token) {
        List<String> seen = new ArrayList<>();
        RequestChain chain = new RequestChain();
        chain.addRequest(new TokenRequest(token, new TokenRequest.TokenCallback() {
            public void onComplete() { seen.add("WELCOME"); }
            public void onFailure(String error) { seen.add(error); }
        }, null));
        // The chain runs in the background; await blocks until either callback adds an entry. That
        // entry is WELCOME on success or the server's error string on failure.
        chain.start(false);
        await(() -> !seen.isEmpty());
        return seen;
    }

    @Test
    public void sessionOpensWithToken() {
        assertEquals(Arrays.asList("WELCOME"), open("seed-token-alice"));
    }

    @Test
    public void refusedTokenReachesTheFailurePath() {
        // The server's refusal reaches onFailure as the error string WRONG_TOKEN.
        assertEquals(Arrays.asList("WRONG_TOKEN"), open("unknown-token"));
    }

    @Test
    public void lz4RequestGetsItsReplyDecoded() {
        open("seed-token-alice");
        String[] version = new String[1];
        // Expects the version string 63 decoded from the reply.
        new GetVersionRequest(v -> version[0] = v, null).execute(false);
        await(() -> version[0] != null);
        assertEquals("63", version[0]);
    }

    @Test
    public void codeGenPost() {
        boolean[] sent = new boolean[1];
        // No session is opened first, so this request must succeed without a token.
        new GenerateCodeRequest("new.patient@patients.example", () -> sent[0] = true, null).execute(false);
        await(() -> sent[0]);
    }

    @Test
    public void recordsAverageOverRetrofit() {
        open("seed-token-alice");
        String[] userId = new String[1];
        // The profile id is read first because the averages call takes the user id as a string.
        new GetUserDataRequest((user, objectives, devices, clubs) -> userId[0] = user.getProfile().getId() + "", null).execute(false);
        await(() -> userId[0] != null);
        int[] status = new int[1];
        // The range from 2000 to 2100 takes in any seeded record. status stays 0 until the
        // callback stores the HTTP code.
        FenbedexAPI.getInstance().getAVG("seed-token-alice", userId[0], "2000-01-01T00:00:00+0000", "2100-01-01T00:00:00+0000", "0",
                (bgm, cgm, range, code) -> status[0] = code);
        await(() -> status[0] != 0);
        assertEquals(200, status[0]);
    }

    @Test
    public void chainStopsAtFirstError() {
        open("seed-token-alice");
        List<String> seen = new ArrayList<>();
        RequestChain chain = new RequestChain();
        chain.addRequest(new GetVersionRequest(v -> seen.add("version"), null));
        // Record id -1 makes the server answer RECORD_NOT_FOUND, which must stop the chain before
        // the third request.
        chain.addRequest(new DeleteRecordRequest(-1, () -> seen.add("deleted"), null));
        chain.addRequest(new GetVersionRequest(v -> seen.add("version again"), null));
        chain.setErrorListener(seen::add);
        chain.start(false);
        await(() -> seen.size() == 2);
        // The expected list holds the first success, then the error, and nothing from the third
        // request.
        assertEquals(Arrays.asList("version", "RECORD_NOT_FOUND"), seen);
    }
}
