/*
 * Wraps HttpURLConnection behind a single-thread executor, so requests are sent strictly in the
 * order they are queued and never overlap. execute queues a request. The worker then calls send,
 * which fills in the default base URL, writes the body or the multipart image, and turns the
 * answer into an event. deliver posts that event to the request's listener on the main looper.
 * baseUrl and token are volatile because their setters run on threads other than the worker.
 */
package com.jalrolix.common.http;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.jalrolix.common.global.RequestContext;
import com.jalrolix.core.net.event.NetworkEvent;
import com.jalrolix.core.net.event.RequestWrapper;
import com.jalrolix.lib.net.http.HttpRequest;
import com.jalrolix.lib.net.http.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP client of the app. Requests run one after another on a worker thread; the outcome goes to
 * the request's listener on the main thread. Once the login reply has given a session token, it
 * is sent with every request as the header X-Auth-Token.
 */
public class ApiClient {
	/** Connect and read timeout of a request, in milliseconds. */
	private static final int DEFAULT_TIMEOUT = 30 * 1000;

	/**
	 * Volatile for the double-checked locking in getInstance; without it another thread could see
	 * a partly constructed instance.
	 */
	private static volatile ApiClient instance;

	/**
	 * A daemon thread, so a pending request does not keep the process alive. Because there is only
	 * one thread, a slow request delays every request queued after it.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ApiClient");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile String baseUrl;
	private volatile String token;

	public static ApiClient getInstance() {
		if (instance == null) {
			synchronized (ApiClient.class) {
				if (instance == null) {
					instance = new ApiClient();
				}
			}
		}
		return instance;
	}

	/** Base URL used by requests that do not set their own. */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** Session token from the login reply; null stops sending it. */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Returns at once; the result arrives later through the request's listener.
	 */
	public void execute(HttpRequest request) {
		executeWithTimeout(DEFAULT_TIMEOUT, request);
	}

	public void executeWithTimeout(final int timeout, final HttpRequest request) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				deliver(send(request, timeout));
			}
		});
	}

	public void uploadImage(ImageRequest request) {
		executeWithTimeout(DEFAULT_TIMEOUT, request);
	}

	/**
	 * Sends the request and reads the whole answer on the calling thread (never the main thread).
	 * A 2xx answer gives a RequestWrapper; any other status gives a NetworkEvent of that type, and
	 * no answer at all a NetworkEvent of type NETWORK_ERROR.
	 */
	public NetworkEvent send(HttpRequest request, int timeout) {
		// A request that has its own base URL keeps it. Otherwise the shared URL is copied in at
		// send time, so a server switch also affects requests queued before it.
		if (request.getBaseUrl() == null) {
			request.setBaseUrl(baseUrl);
		}
		HttpURLConnection conn = null;
		try {
			conn = open(request.getUrl(), timeout);
			conn.setRequestMethod(request.getMethod());
			if (request instanceof ImageRequest) {
				writeMultipart(conn, (ImageRequest) request);
			} else if (request.getData() != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", request.getContentType());
				OutputStream out = conn.getOutputStream();
				out.write(request.getData().getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			// Statuses of 400 and above deliver their body on the error stream, which can be null;
			// the body is then null.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = in == null ? null : new String(readAll(in), "UTF-8");
			// Any status outside 200–299, such as 404, becomes a NetworkEvent that carries the
			// status, the reason phrase and the body.
			if (status >= 200 && status < 300) {
				return new RequestWrapper(request, status, body);
			}
			return new NetworkEvent(request, status, conn.getResponseMessage(), body);
		} catch (IOException e) {
			return new NetworkEvent(request, NetworkEvent.NETWORK_ERROR, e.toString(), null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Opens a connection to url with the timeout (connect and read) and the session header.
	 */
	public HttpURLConnection open(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		// Without a token the header is left off entirely rather than sent empty.
		if (token != null) {
			conn.setRequestProperty("X-Auth-Token", token);
		}
		return conn;
	}

	private void deliver(final NetworkEvent event) {
		final RequestListener listener = event.getRequest().getListener();
		// A request without a listener is still sent, but its outcome is discarded.
		if (listener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (event instanceof RequestWrapper) {
					listener.onRequestComplete((RequestWrapper) event);
				} else {
					listener.onEvent(event);
				}
			}
		});
	}

	/**
	 * Text fields come from the key/value Vector in the RequestContext's requestBody; the image is
	 * sent as JPEG in the part "file", named by the "fileName" field.
	 */
	private void writeMultipart(HttpURLConnection conn, ImageRequest request) throws IOException {
		// The timestamp makes a clash with field content unlikely. The same boundary string is
		// used in the header and before every part.
		String boundary = "----DmsBoundary" + System.currentTimeMillis();
		String fileName = "photo.jpg";
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", request.getContentType() + "; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		Object body = request.getUserData() instanceof RequestContext
				? ((RequestContext) request.getUserData()).requestBody : null;
		if (body instanceof Vector) {
			Vector<?> fields = (Vector<?>) body;
			// The Vector alternates names and values. For example, ["fileName", "a.jpg", "note",
			// "x"] gives two text fields and names the file a.jpg. An odd trailing element is
			// ignored, and fileName is also sent as an ordinary field.
			for (int i = 0; i + 1 < fields.size(); i += 2) {
				String name = String.valueOf(fields.get(i));
				String value = String.valueOf(fields.get(i + 1));
				if ("fileName".equals(name)) {
					fileName = value;
				}
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
						+ "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
			}
		}
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ fileName + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		// With no image, the file part is still written, with an empty body.
		if (request.getImage() != null) {
			// Uses JPEG quality 90 of 100, written straight into the connection stream without
			// buffering the whole image.
			request.getImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Reads in 8 KiB chunks until end of stream and closes the stream even when a read fails.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) != -1; ) {
				buffer.write(chunk, 0, n);
			}
			return buffer.toByteArray();
		} finally {
			in.close();
		}
	}
}
