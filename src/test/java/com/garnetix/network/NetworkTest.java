/*
 * Checks the request layer against local servers, using the activity, test server and waitFor
 * helper inherited from HostHarness. One test connects a GarnetixRequest and follows it through
 * parameter packing, the server's decoded view and the progress dialog. The other calls an
 * OkHttpRequestExecutor directly and checks the result codes for a refused connection, a non-JSON
 * body and a real answer.
 */
package com.garnetix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.garnetix.engine.controller.SdkController;
import com.peltetra.framework.HostHarness;
import com.peltetra.framework.Wrapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NetworkTest extends HostHarness {

	@Before
	public void setUpController() {
		// Each test starts from the harness's developer info, so the common parameters and the
		// udid checked below come from this init.
		SdkController.getInstance().init(activity, Wrapper.getDeveloperInfo());
	}

	/** Runs the request on a new executor, on this thread, and answers its result code. */
	private static int execute(String address) {
		return execute(new BaseRequest().setRequestAddress(address));
	}

	private static int execute(BaseRequest request) {
		// Stays -1 if executeRequest returns without calling the response.
		final int[] code = {-1};
		request.setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				code[0] = result.getCode();
			}
		});
		// Runs on the test thread rather than through connect, so the code is already set when
		// this returns.
		new OkHttpRequestExecutor().executeRequest(request);
		return code[0];
	}

	@Test
	public void garnetixRequestPacksEveryParameterIntoOneField() {
		final GarnetixRequest request = new GarnetixRequest();
		request.addParam("role", "knight");
		request.setRequestAddress(server.getAddress() + "api/user/bind_game_user");
		request.setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
			}
		});
		request.connect();
		// Checked right after connect: the parameters have already been replaced by the single
		// packed key a.
		assertEquals("[a]", request.getParamMap().keySet().toString());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Map<String, String> sent = server.lastRequest("api/user/bind_game_user");
				return sent != null && "knight".equals(sent.get("role"));
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The request is finished only once the loading dialog has closed again.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Map<String, String> sent = server.lastRequest("api/user/bind_game_user");
		assertEquals("1001", sent.get("app_id"));
		assertEquals("7", sent.get("channel_id"));
		assertEquals("en", sent.get("lang"));
		assertEquals(SdkController.getInstance().getDeviceInfo().udid, sent.get("udid"));
	}

	@Test
	public void executorAnswersItsOwnCodesAndTheServersRet() throws IOException {
		// Binding port 0 and then closing the socket gives a local port with nothing listening, so
		// the connection is refused; the executor answers 4, and the request's method reads GET
		// afterwards.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		BaseRequest open = new BaseRequest().setRequestAddress("http://127.0.0.1:" + port + "/api/pingback/open");
		assertEquals(4, execute(open));
		assertEquals("GET", open.getRequestMethod());

		HttpServer notJson = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		notJson.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, 8);
				exchange.getResponseBody().write("not json".getBytes("UTF-8"));
				exchange.close();
			}
		});
		notJson.start();
		// A 200 answer whose body is not JSON gives the executor's own code 6.
		assertEquals(6, execute("http://127.0.0.1:" + notJson.getAddress().getPort() + "/api/user/login"));
		notJson.stop(0);

		// The test server answers the open pingback, and its ret comes back as the code, 100 here.
		assertEquals(100, execute(server.getAddress() + "api/pingback/open"));
	}
}
