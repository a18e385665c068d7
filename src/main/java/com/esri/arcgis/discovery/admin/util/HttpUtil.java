/*
 * Sends requests from the admin side to remote admin endpoints over Apache HttpClient 4 and
 * returns the replies as JSONObject values, in-memory streams or downloaded files. Each request
 * method builds a fresh DefaultHttpClient through getNewHttpClient, sets basic credentials when
 * both user and pwd are given, attaches its parameters, executes once and shuts the client's
 * connection manager down in a finally block, so no connection is shared between calls. Transport
 * failures are rewrapped by handleConnectionIOException or an AGS_CONNECTION_ERROR message, and
 * assertResponseSuccess lets callers turn error-shaped JSON into exceptions. Header names,
 * parameter values, charsets and URL prefixes come from decryptString, which lazily decodes
 * entries of a string table unpacked by the static initializer.
 */
package com.esri.arcgis.discovery.admin.util;

import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.system.AsyncJobsManager;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.StreamUtil;
import com.esri.arcgis.discovery.util.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * All members are static; the only mutable state shared between calls is the decryptedStrings
 * cache that decryptString fills.
 */
public class HttpUtil {
	public static final int CONNECTION_TIMEOUT = 5000;
	private static TrustManager[] trustManagers;

	/**
	 * Result holder for getDownloadFileResponseFromURL: after that method returns, data and
	 * instream hold the same fully buffered bytes and fileLength equals data.length. The fields
	 * are package-private, so code in this package can also set them without the setters.
	 */
	public static class DownloadFileResponse {
		byte[] data;
		int fileLength;
		String filename;
		InputStream instream;

		public DownloadFileResponse() {
		}

		/**
		 * Leaves data null; getDownloadFileResponseFromURL uses the no-argument constructor
		 * instead and fills all four fields through the setters.
		 */
		public DownloadFileResponse(int fileLength, String filename,
				InputStream instream) {
			this.fileLength = fileLength;
			this.filename = filename;
			this.instream = instream;
		}

		public byte[] getData() {
			return this.data;
		}

		public void setData(byte[] d) {
			this.data = d;
		}

		public int getFileLength() {
			return this.fileLength;
		}

		public void setFileLength(int fileLength) {
			this.fileLength = fileLength;
		}

		public String getFilename() {
			return this.filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		/**
		 * For results of getDownloadFileResponseFromURL this is a ByteArrayInputStream over data,
		 * so reading it never touches the network, but its position is shared and a second reader
		 * finds it exhausted; getData gives the same bytes without that limit.
		 */
		public InputStream getInstream() {
			return this.instream;
		}

		public void setInstream(InputStream instream) {
			this.instream = instream;
		}
	}

	/**
	 * Uploads local files as multipart parts (fileNames maps part name to file path) together with
	 * text parts for addParams, and parses the body of a 2xx reply as JSON. BasicResponseHandler
	 * throws HttpResponseException, an IOException, for status 300 and above, so non-success
	 * replies surface through handleConnectionIOException exactly like network failures.
	 */
	public static JSONObject postFilesToURL(String adminURL,
			Map<String, String> fileNames, Map<String, String> addParams,
			String user, String pwd) throws Exception {
		// logCodes is used only as a loop condition: each key loop here keeps going while it is
		// non-null and stops after the first entry when it is null.
		AgsadminLogCode[] logCodes = AdminTokenUtil.getLogCodes();
		String resp = null;
		DefaultHttpClient client = null;
		try {
			// A null map is replaced so the default "f" entry can be added; a non-null map is
			// modified in place, so the caller sees the added "f" entry afterwards.
			if (addParams == null) {
				addParams = new HashMap();
			}
			try {
				// A caller-supplied "f" wins; the string-table value is only a default.
				if (!addParams.containsKey("f"))
					addParams.put("f", decryptString(-5565, 11163));
			} catch (Exception e) {
				throw toException(e);
			}
			client = getNewHttpClient(adminURL);
			try {
				// Credentials are registered for AuthScope.ANY, so they are offered to whatever
				// host and realm challenges; if either user or pwd is null, no credentials are set
				// at all.
				if (((user != null) && (pwd != null)))
					client
							.getCredentialsProvider()
							.setCredentials(
									AuthScope.ANY,
									new UsernamePasswordCredentials(user,
											pwd));
			} catch (Exception e) {
				throw toException(e);
			}
			HttpPost httpPost = new HttpPost(adminURL);
			// The shared CONNECTION_TIMEOUT value is set on this request's own parameters under a
			// parameter name read from the string table, not on the client.
			httpPost
					.getParams()
					.setParameter(
							decryptString(-5518, -3348),
							Integer.valueOf(CONNECTION_TIMEOUT));

			MultipartEntity mpEntity = new MultipartEntity();
			if (fileNames != null) {
				// Each key becomes the part name and its value a filesystem path wrapped in a
				// FileBody.
				Object keys = fileNames.keySet().iterator();
				do {
					if (!((Iterator) keys).hasNext())
						break;
					String key = (String) ((Iterator) keys).next();
					String fileName = fileNames.get(key);
					// FileBody only opens the file when the entity is written during execute, so a
					// missing path fails inside client.execute and is reported through
					// handleConnectionIOException like a connection problem.
					FileBody fb = new FileBody(new File(fileName));
					mpEntity.addPart(key, fb);
				} while (logCodes != null);
			}
			if (addParams != null) {
				Object keys = addParams.keySet().iterator();
				do {
					if (!((Iterator) keys).hasNext())
						break;
					String key = (String) ((Iterator) keys).next();
					StringBody sb = new StringBody(
							addParams
									.get(key));
					mpEntity.addPart(key, sb);
				} while (logCodes != null);
			}
			httpPost.setEntity(mpEntity);
			// Both header names come from the string table and both get
			// AdminTokenUtil.ADMIN_REFERER; unlike postToURL and postInputStreamToURL, this method
			// accepts no caller headers.
			httpPost.setHeader(
					decryptString(-5522, -31769),
					AdminTokenUtil.ADMIN_REFERER);
			httpPost
					.setHeader(
							decryptString(-5532, -14277),
							AdminTokenUtil.ADMIN_REFERER);

			ResponseHandler handler = new BasicResponseHandler();
			// BasicResponseHandler returns the entity as a String for 2xx replies and releases the
			// connection; the cast is needed because the raw ResponseHandler type is used.
			resp = (String) client.execute(httpPost, handler);
			try {
				// This Exception is not an IOException, so neither catch block takes it; it
				// reaches the caller with the REMOTE_ADMIN_UNRESPONSIVE message after the finally
				// block has shut the client down.
				if (resp == null)
					throw new Exception(
							AgsadminLogCode.REMOTE_ADMIN_UNRESPONSIVE
									.message());
			} catch (IOException e) {
				throw toException(e);
			}
		} catch (IOException e) {
			// Any IOException from building the client, reading files or executing the request
			// ends here, including non-2xx statuses reported by BasicResponseHandler and a
			// MalformedURLException from getNewHttpClient.
			throw handleConnectionIOException(adminURL, e);
		} finally {
			// Runs on success and failure alike; shutting the connection manager down closes
			// whatever connections this one-off client opened.
			try {
				if (client != null)
					client.getConnectionManager().shutdown();
			} catch (Exception e) {
				throw toException(e);
			}

		}

		// Parsing happens after the client is shut down, which works because resp is already a
		// complete String.
		return new JSONObject(resp);
	}

	/**
	 * Multipart variant of postFilesToURL for streams that are already open. When headers is
	 * non-null only the caller's headers are sent; the two default header values are added only
	 * when headers is null, unlike postToURL, which adds them unless the caller supplied one of
	 * them.
	 */
	public static JSONObject postInputStreamToURL(String adminURL,
			Map<String, InputStream> inputStreamMap,
			Map<String, String> addParams, Map<String, String> headers,
			String user, String pwd) throws Exception {
		AgsadminLogCode[] logCodes = AdminTokenUtil.getLogCodes();
		String resp = null;
		DefaultHttpClient client = null;
		try {
			if (addParams == null) {
				addParams = new HashMap();
			}
			try {
				// Same default "f" rule and in-place change of the caller's map as in
				// postFilesToURL.
				if (!addParams.containsKey("f"))
					addParams.put("f", decryptString(-5565, 11163));
			} catch (Exception e) {
				throw toException(e);
			}
			client = getNewHttpClient(adminURL);
			try {
				if (((user != null) && (pwd != null)))
					client
							.getCredentialsProvider()
							.setCredentials(
									AuthScope.ANY,
									new UsernamePasswordCredentials(user,
											pwd));
			} catch (Exception e) {
				throw toException(e);
			}
			HttpPost httpPost = new HttpPost(adminURL);
			httpPost
					.getParams()
					.setParameter(
							decryptString(-5518, -3348),
							Integer.valueOf(CONNECTION_TIMEOUT));
			MultipartEntity mpEntity = new MultipartEntity();
			if (inputStreamMap != null) {
				Object keys = inputStreamMap.keySet().iterator();
				do {
					if (!((Iterator) keys).hasNext())
						break;
					String key = (String) ((Iterator) keys).next();
					InputStream in = inputStreamMap
							.get(key);
					// The map key is used as both the part name and the part's file name, so key
					// "data" yields a part named data whose filename is also data.
					InputStreamBody sb = new InputStreamBody(in, key);
					mpEntity.addPart(key, sb);
				} while (logCodes != null);
			}
			if (addParams != null) {
				Object keys = addParams.keySet().iterator();
				do {
					if (!((Iterator) keys).hasNext())
						break;
					String key = (String) ((Iterator) keys).next();
					StringBody sb = new StringBody(
							addParams
									.get(key));
					mpEntity.addPart(key, sb);
				} while (logCodes != null);
			}
			List latParams = new ArrayList();
			if (addParams != null) {
				Object keys = addParams.keySet().iterator();
				do {
					if (!((Iterator) keys).hasNext())
						break;
					String key = (String) ((Iterator) keys)
							.next();
					latParams
							.add(new BasicNameValuePair(
									key,
									addParams
											.get(key)));
				} while (logCodes != null);
			}
			try {
				httpPost.setEntity(mpEntity);

				// With headers == null the same two defaults as postFilesToURL are set; a non-null
				// but empty map results in neither default header being sent.
				if (headers == null) {
					httpPost
							.setHeader(
									decryptString(-5522, -31769),
									AdminTokenUtil.ADMIN_REFERER);
					httpPost
							.setHeader(
									decryptString(-5532, -14277),
									AdminTokenUtil.ADMIN_REFERER);
				} else {
					// setHeader replaces any earlier header with the same name, so each key
					// appears once in the request.
					for (String key : headers.keySet()) {
						httpPost.setHeader(key,
								headers.get(key));
						if (logCodes == null)
							break;
					}
				}
			} catch (Exception e) {
				throw toException(e);
			}
			ResponseHandler handler = new BasicResponseHandler();

			resp = (String) client.execute(httpPost, handler);
			try {
				if (resp == null)
					throw new Exception(
							AgsadminLogCode.REMOTE_ADMIN_UNRESPONSIVE
									.message());
			} catch (IOException e) {
				throw toException(e);
			}
		} catch (IOException e) {
			throw handleConnectionIOException(adminURL, e);
		} finally {
			try {
				if (client != null)
					client.getConnectionManager().shutdown();
			} catch (Exception e) {
				throw toException(e);
			}

		}

		return new JSONObject(resp);
	}

	/**
	 * Passes null headers, so the two default header values are sent.
	 */
	public static JSONObject postInputStreamToURL(String adminURL,
			Map<String, InputStream> inputStreamMap,
			Map<String, String> addParams, String user, String pwd)
			throws Exception {
		return postInputStreamToURL(adminURL, inputStreamMap, addParams, null,
				user, pwd);
	}

	/**
	 * Sends addParams as a URL-encoded form through postToURL with the caller's credentials and no
	 * custom headers, so postToURL adds its two default headers. The default "f" value here comes
	 * from a different table entry than in postFilesToURL and the other map-based methods.
	 */
	public static JSONObject postPropsToURL(String adminURL,
			Map<String, String> addParams, String user, String pwd)
			throws Exception {
		AgsadminLogCode[] logCodes = AdminTokenUtil.getLogCodes();
		if (addParams == null) {
			addParams = new HashMap();
		}
		try {
			if (!addParams.containsKey("f"))
				addParams.put("f", decryptString(-5514, -19808));
		} catch (Exception e) {
			throw toException(e);
		}

		try {
			// When the current job is asynchronous, the job id from AsyncJobsManager is added
			// under a parameter name from the string table, overwriting any caller value of that
			// name.
			if (AsyncJobsManager.isJobAsync()) {
				addParams.put(decryptString(-5511, 10589),
						AsyncJobsManager.getAsyncJobId());
			}
		} catch (Exception e) {
			throw toException(e);
		}
		// Form fields follow the iteration order of addParams' key set; for the HashMap created
		// when addParams is null that order is unspecified.
		List latParams = new ArrayList();
		if (addParams != null) {
			Iterator keys = addParams.keySet().iterator();
			do {
				if (!keys.hasNext())
					break;
				String key = (String) keys.next();
				latParams.add(new BasicNameValuePair(key, addParams
						.get(key)));
			} while (logCodes != null);
		}

		return postToURL(adminURL, latParams, null, user, pwd);
	}

	/**
	 * Posts a form in which one name may repeat: multValMap {"a": ["1","2"], "b": null} yields the
	 * pairs a=1 and a=2, nothing for b, then the "f" pair. The "f" pair is appended without
	 * looking at the map, so an "f" key in multValMap yields two "f" fields, and unlike
	 * postPropsToURL no async job id is added.
	 */
	public static JSONObject postMultValPropsToURL(String adminURL,
			Map<String, List<String>> multValMap, String user, String pwd)
			throws Exception {
		AgsadminLogCode[] logCodes = AdminTokenUtil.getLogCodes();
		List addParams = new ArrayList();
		List vals;
		if (multValMap != null) {
			Iterator keys = multValMap.keySet().iterator();
			do {
				if (!keys.hasNext())
					break;
				String propName = (String) keys.next();
				vals = multValMap.get(propName);
				if (vals != null) {
					Iterator valIterator = vals.iterator();
					do {
						if (!valIterator.hasNext())
							break;
						String val = (String) valIterator.next();
						addParams.add(new BasicNameValuePair(propName, val));
					} while (logCodes != null);
				}
			} while (logCodes != null);
		}

		try {
			addParams.add(new BasicNameValuePair("f",
					decryptString(-5565, 11163)));
		} catch (Exception e) {
			throw toException(e);
		}

		return postToURL(adminURL, addParams, null, user, pwd);
	}

	/**
	 * Header-taking variant without credentials: the caller's headers go to postToURL, which adds
	 * the two default headers only if neither name is present. The async job id is stored under a
	 * different table entry than in the credentialed overload.
	 */
	public static JSONObject postPropsToURL(String adminURL,
			Map<String, String> addParams, Map<String, String> headers)
			throws Exception {
		AgsadminLogCode[] logCodes = AdminTokenUtil.getLogCodes();
		if (addParams == null) {
			addParams = new HashMap();
		}
		try {
			if (!addParams.containsKey("f"))
				addParams.put("f", decryptString(-5565, 11163));
		} catch (Exception e) {
			throw toException(e);
		}

		try {
			if (AsyncJobsManager.isJobAsync()) {
				addParams.put(decryptString(-5523, -22373),
						AsyncJobsManager.getAsyncJobId());
			}
		} catch (Exception e) {
			throw toException(e);
		}
		List latParams = new ArrayList();
		if (addParams != null) {
			Iterator keys = addParams.keySet().iterator();
			do {
				if (!keys.hasNext())
					break;
				String key = (String) keys.next();
				latParams.add(new BasicNameValuePair(key, addParams
						.get(key)));
			} while (logCodes != null);
		}

		return postToURL(adminURL, latParams, headers, null, null);
	}

	/**
	 * Core form POST behind the map- and list-based helpers: addParams is sent as an
	 * application/x-www-form-urlencoded body in a charset named by the string table, caller
	 * headers are set before the defaults are considered, and the body of a 2xx reply is parsed as
	 * JSON. Non-2xx statuses and connection failures both come back as IOExceptions built by
	 * handleConnectionIOException.
	 */
	public static JSONObject postToURL(String adminURL,
			List<NameValuePair> addParams, Map<String, String> headers,
			String user, String pwd) throws Exception {
		AgsadminLogCode[] logCodes = AdminTokenUtil.getLogCodes();
		String resp = null;
		DefaultHttpClient client = null;
		try {
			client = getNewHttpClient(adminURL);
			try {
				if (((user != null) && (pwd != null)))
					client
							.getCredentialsProvider()
							.setCredentials(
									AuthScope.ANY,
									new UsernamePasswordCredentials(user,
											pwd));
			} catch (Exception e) {
				throw toException(e);
			}
			HttpPost httpPost = new HttpPost(adminURL);
			httpPost
					.getParams()
					.setParameter(
							decryptString(-5518, -3348),
							Integer.valueOf(CONNECTION_TIMEOUT));

			// The list order is kept as given, so repeated names from postMultValPropsToURL all
			// reach the body.
			httpPost
					.setEntity(new UrlEncodedFormEntity(addParams,
							decryptString(-5515, -4787)));
			if (headers != null) {
				Object keys = headers.keySet().iterator();
				do {
					if (!((Iterator) keys).hasNext())
						break;
					String key = (String) ((Iterator) keys).next();
					httpPost.setHeader(key, headers.get(key));
				} while (logCodes != null);
			}
			// Referer headers are only added when the caller supplied neither of them
			if ((headers == null)
					|| ((!headers
							.containsKey(decryptString(
									-5522,
									-31769)))
							&& (!headers
									.containsKey(decryptString(
											-5532,
											-14277))))) {
				// If the caller supplied only one of the two names, neither default is set here,
				// so the other header is simply absent from the request.
				httpPost
						.setHeader(
								decryptString(-5522,
										-31769),
								AdminTokenUtil.ADMIN_REFERER);
				httpPost
						.setHeader(
								decryptString(-5532,
										-14277),
								AdminTokenUtil.ADMIN_REFERER);
			}
			ResponseHandler handler = new BasicResponseHandler();

			// Executing with a handler lets HttpClient release the connection after the handler
			// has read the entity, so nothing needs to be consumed here.
			resp = (String) client.execute(httpPost, handler);
			try {
				if (resp == null)
					throw new Exception(
							AgsadminLogCode.REMOTE_ADMIN_UNRESPONSIVE
									.message());
			} catch (IOException e) {
				throw toException(e);
			}
		} catch (IOException e) {
			throw handleConnectionIOException(adminURL, e);
		} finally {
			try {
				if (client != null)
					client.getConnectionManager().shutdown();
			} catch (Exception e) {
				throw toException(e);
			}

		}

		return new JSONObject(resp);
	}

	public static JSONObject getFromURL(String adminURL,
			List<NameValuePair> addParams, Map<String, String> headers)
			throws Exception {
		AgsadminLogCode[] logCodes = AdminTokenUtil.getLogCodes();
		DefaultHttpClient client = null;
		InputStream instream = null;
		try {
			// A null list leaves adminURL unchanged; a non-null list always appends '?', so an
			// empty list leaves a trailing '?'.
			if (addParams != null)
				adminURL += "?" + URLEncodedUtils.format(addParams, decryptString(-5515, -4787));
			client = getNewHttpClient(adminURL);
			HttpGet httpGet = new HttpGet(adminURL);
			// The timeout is set under a different string-table entry here than in the other
			// request methods.
			httpGet
					.getParams()
					.setParameter(
							decryptString(-5555,
									24488),
							Integer.valueOf(CONNECTION_TIMEOUT));
			if (headers != null) {
				Object keys = headers.keySet().iterator();
				do {
					if (!((Iterator) keys).hasNext())
						break;
					String key = (String) ((Iterator) keys).next();
					httpGet.setHeader(key, headers.get(key));
				} while (logCodes != null);
			}
			HttpResponse response = client.execute(httpGet);

			HttpEntity entity = response.getEntity();
			instream = entity.getContent();
			// StreamUtil reads the whole body before parsing; new String(byte[]) decodes it with
			// the platform default charset.
			byte[] resp = StreamUtil.readBytesFromStream(instream);

			return new JSONObject(new String(resp));
		} catch (IOException e) {
			throw new IOException(
					AgsadminLogCode.AGS_CONNECTION_ERROR.params(
							new Object[] { getHost(adminURL) })
							.message());
		} finally {
			// instream is still null when the failure happened before the body was opened; the
			// resulting NullPointerException is swallowed by the empty catch, so the original
			// exception keeps propagating.
			try {
				instream.close();
			} catch (Exception ignored) {
			}

			try {
				if (client != null)
					client.getConnectionManager().shutdown();
			} catch (Exception e) {
				throw toException(e);
			}
		}
	}

	/**
	 * Passes null headers, so the two default header values are added.
	 */
	public static InputStream getFromURL(String adminURL,
			Map<String, String> addParams, String user, String pwd)
			throws Exception {
		return getFromURL(adminURL, addParams, user, pwd, null);
	}

	/**
	 * GET that returns the whole reply body as an in-memory stream: it adds the default "f" value,
	 * encodes every parameter by hand into the query string, sends basic credentials when both are
	 * given, and applies the same default-header rule as postToURL. The status code is never
	 * checked, so an error body is returned just like a success body.
	 */
	public static InputStream getFromURL(String adminURL,
			Map<String, String> addParams, String user, String pwd,
			Map<String, String> headers) throws Exception {
		AgsadminLogCode[] logCodes = AdminTokenUtil.getLogCodes();
		DefaultHttpClient client = null;
		InputStream instream = null;
		try {
			if (addParams == null) {
				addParams = new HashMap();
			}
			try {
				if (!addParams.containsKey("f"))
					addParams.put("f", decryptString(-5565, 11163));
			} catch (Exception e) {
				throw toException(e);
			}
			// Each entry adds "key=value&" with both sides URL-encoded, so a trailing '&' always
			// remains; an entry name -> "a b" contributes "name=a+b&", since URLEncoder turns a
			// space into '+'.
			String xparams = "";
			if (addParams != null) {
				Iterator keys = addParams.keySet().iterator();
				do {
					if (!keys.hasNext())
						break;
					String key = (String) keys.next();
					xparams = xparams
							+ URLEncoder.encode(key,
									decryptString(-5515, -4787))
							+ "="
							+ URLEncoder.encode(addParams.get(key),
									decryptString(-5515, -4787)) + "&";
				} while (logCodes != null);
			}

			// adminURL is reassigned here, so handleConnectionIOException below receives the URL
			// with its query and strips the query again when building its message.
			adminURL += "?" + xparams;
			client = getNewHttpClient(adminURL);
			try {
				if (((user != null) && (pwd != null)))
					client
							.getCredentialsProvider()
							.setCredentials(
									AuthScope.ANY,
									new UsernamePasswordCredentials(user, pwd));
			} catch (Exception e) {
				throw toException(e);
			}
			HttpGet httpGet = new HttpGet(adminURL);
			httpGet
					.getParams()
					.setParameter(
							decryptString(-5518, -3348),
							Integer.valueOf(CONNECTION_TIMEOUT));
			if (headers != null) {
				Object keys = headers.keySet().iterator();
				do {
					if (!((Iterator) keys).hasNext())
						break;
					String key = (String) ((Iterator) keys).next();
					httpGet.setHeader(key, headers.get(key));
				} while (logCodes != null);
			}
			// Referer headers are only added when the caller supplied neither of them
			if ((headers == null)
					|| ((!headers
							.containsKey(decryptString(
									-5522, -31769)))
							&& (!headers
									.containsKey(decryptString(
											-5532, -14277))))) {
				httpGet
						.setHeader(
								decryptString(-5522, -31769),
								AdminTokenUtil.ADMIN_REFERER);
				httpGet
						.setHeader(
								decryptString(-5532, -14277),
								AdminTokenUtil.ADMIN_REFERER);
			}
			// Executed without a handler, so this method must read the entity and close its stream
			// itself, which the finally block does.
			HttpResponse response = client.execute(httpGet);

			HttpEntity entity = response.getEntity();
			instream = entity.getContent();
			byte[] resp = StreamUtil.readBytesFromStream(instream);
			// Buffering the whole body lets the finally block shut the client down before the
			// caller reads the returned stream.
			return new ByteArrayInputStream(resp);
		} catch (IOException e1) {
			throw handleConnectionIOException(adminURL, e1);
		} finally {
			try {
				instream.close();
			} catch (Exception ignored) {
			}

			try {
				if (client != null)
					client.getConnectionManager().shutdown();
			} catch (Exception e1) {
				throw toException(e1);
			}
		}
	}

	/**
	 * Downloads a reply body into memory and takes a file name from a response header. Unlike
	 * getFromURL it adds no "f" default and accepts no caller headers; it always sets two header
	 * names, from table entries other than those postToURL uses, to ADMIN_REFERER. The status code
	 * is not checked.
	 */
	public static DownloadFileResponse getDownloadFileResponseFromURL(
			String adminURL, Map<String, String> addParams, String user,
			String pwd) throws Exception {
		AgsadminLogCode[] logCodes = AdminTokenUtil.getLogCodes();
		DefaultHttpClient client = null;
		InputStream instream = null;
		try {
			if (addParams == null) {
				addParams = new HashMap();
			}
			// Keys and values are URL-encoded with charset names from two different table entries;
			// as in getFromURL a trailing '&' remains, and an empty map leaves adminURL followed
			// by a lone '?'.
			String xparams = "";
			if (addParams != null) {
				Iterator keys = addParams.keySet().iterator();
				do {
					if (!keys.hasNext())
						break;
					String key = (String) keys.next();
					xparams = xparams
							+ URLEncoder.encode(key,
									decryptString(-5524,
											-21263))
							+ "="
							+ URLEncoder.encode(addParams.get(key),
									decryptString(-5515, -4787)) + "&";
				} while (logCodes != null);
			}

			adminURL += "?" + xparams;
			client = getNewHttpClient(adminURL);
			try {
				if (((user != null) && (pwd != null)))
					client
							.getCredentialsProvider()
							.setCredentials(
									AuthScope.ANY,
									new UsernamePasswordCredentials(user, pwd));
			} catch (Exception e) {
				throw toException(e);
			}
			HttpGet httpGet = new HttpGet(adminURL);
			httpGet
					.getParams()
					.setParameter(
							decryptString(-5518, -3348),
							Integer.valueOf(CONNECTION_TIMEOUT));
			httpGet
					.setHeader(decryptString(-5517, 30060),
							AdminTokenUtil.ADMIN_REFERER);
			httpGet
					.setHeader(decryptString(-5520, 22108),
							AdminTokenUtil.ADMIN_REFERER);

			// With no response handler, a body is read and returned even from an error reply.
			HttpResponse response = client.execute(httpGet);

			DownloadFileResponse dfr = new DownloadFileResponse();

			HttpEntity entity = response.getEntity();

			Header[] h = response.getAllHeaders();
			String filename = "";
			// The file name comes from the first matching response header
			for (int i = 0; i < h.length; i++) {
				if (h[i].getName().equalsIgnoreCase(
						decryptString(-5516, -3108))) {
					String hval = h[i].getValue();

					// A matching header with a null value ends the search and leaves the file name
					// empty.
					if (hval == null)
						break;
					// indexOf looks for a marker from the string table; the name starts 10
					// characters after the marker's start and the value's last character is
					// dropped. With the marker at index 20 of a 40-character value, the name is
					// characters 30 through 38; a marker at index 0 or none at all leaves the name
					// empty.
					int ppos = hval.indexOf(decryptString(-5563, -2135));
					if (ppos > 0)
						filename = hval.substring(ppos + 10, hval.length() - 1);
					if (logCodes != null)
						break;
				}
				if (logCodes == null)
					break;
			}
			dfr.setFilename(filename);

			instream = entity.getContent();
			// IOUtils.toByteArray reads the whole body, so fileLength is the number of bytes
			// actually received rather than a value taken from a response header.
			byte[] bytes = IOUtils.toByteArray(instream);
			dfr.setFileLength(bytes.length);
			dfr.setInstream(new ByteArrayInputStream(bytes));
			dfr.setData(bytes);
			return dfr;
		} catch (IOException e1) {
			throw handleConnectionIOException(adminURL, e1);
		} finally {
			try {
				instream.close();
			} catch (Exception ignored) {
			}

			try {
				if (client != null)
					client.getConnectionManager().shutdown();
			} catch (Exception e1) {
				throw toException(e1);
			}
		}
	}

	/**
	 * Returns, rather than throws, a new IOException whose text is the
	 * AGS_COMPONENT_CONNECTION_ERROR message for the URL without its query string, a separator
	 * from the string table, and the original message. The original exception is not attached as
	 * the cause; only its message is carried over.
	 */
	protected static IOException handleConnectionIOException(String adminURL,
			IOException e1) {
		return (new IOException(AgsadminLogCode.AGS_COMPONENT_CONNECTION_ERROR
				.params(new Object[] { URLUtil
						.getUrlWithoutQueryParameters(adminURL) })
				.message()
				+ decryptString(-5507, 20154)
				+ e1.getMessage()));
	}

	/**
	 * Throws when obj has one of three error shapes and returns normally otherwise. The first two
	 * produce a plain Exception whose detail is a default text or the joined elements of an array
	 * field; the third, an error object, produces an HttpException carrying that object's code.
	 * The second shape is checked only when the first shape's key is absent, and the error-object
	 * check runs only when neither earlier check has thrown.
	 */
	public static void assertResponseSuccess(JSONObject obj, String url)
			throws Exception {
		AgsadminLogCode[] logCodes = AdminTokenUtil.getLogCodes();
		// Presence is tested under one table entry, the value is read under another, and it is
		// compared ignoring case with a third.
		if (obj.has(decryptString(-5521, -26987))) {
			if (obj.getString(decryptString(-5566, -1331))
					.equalsIgnoreCase(decryptString(-5564, 13859))) {
				StringBuilder errBuf = new StringBuilder();
				errBuf.append(decryptString(-5567, -10457));
				JSONArray arr = obj.optJSONArray(decryptString(-5512,
						-16987));
				if (arr != null) {
					// When the array exists the default text is discarded; elements are appended
					// with no separator, so ["a","b"] becomes "ab".
					errBuf = new StringBuilder();
					for (int i = 0; i < arr.length(); i++) {
						errBuf.append(arr.get(i));
						if (logCodes == null)
							break;
					}
				}
				throw new Exception(
						AgsadminLogCode.AGS_HOST_RETURNED_ERROR.params(
								new Object[] { url, errBuf }).message());
			}
		} else if ((obj.has(decryptString(-5526, 29664)))
				&& (!obj.getBoolean(decryptString(-5561,
						3667)))) {
			// Reached when the first key is absent and a boolean field named in the string table
			// is present and false; a true value falls through to the error-object check.
			StringBuilder errBuf = new StringBuilder();
			errBuf.append(decryptString(-5533, 22774));
			JSONArray arr = obj.optJSONArray(decryptString(-5506,
					-638));
			if (arr != null) {
				errBuf = new StringBuilder();
				for (int i = 0; i < arr.length(); i++) {
					errBuf.append(arr.get(i));
					if (logCodes == null)
						break;
				}
			}
			throw new Exception(
					AgsadminLogCode.AGS_HOST_RETURNED_ERROR.params(
							new Object[] { url, errBuf }).message());
		}
		if (obj.has(decryptString(-5508, 17626))) {
			JSONObject error = obj
					.getJSONObject(decryptString(-5508, 17626));
			int code = error.optInt(decryptString(-5534, 2365));
			String message = error.optString(decryptString(-5525,
					19109));
			// A null message is replaced by a default text from the string table before the
			// HttpException is built with the code.
			if (message == null)
				message = decryptString(-5535, -23438);
			throw new HttpException(
					AgsadminLogCode.AGS_HOST_RETURNED_ERROR.params(
							new Object[] { url, message }).message(), code);
		}
	}

	/**
	 * Reports whether a connection or request to url succeeds: null, a malformed URL or any
	 * exception during the attempt gives false. For the protocol named by one table entry it only
	 * opens a URLConnection; otherwise it runs a GET through getNewHttpClient and counts any HTTP
	 * status, 4xx and 5xx included, as alive because nothing checks the status.
	 */
	public static boolean isURLAlive(String url) {
		if (url == null)
			return false;
		try {
			HttpGet httpGet = null;

			DefaultHttpClient client = null;
			try {
				URL u = new URL(url);
				// The protocol is lower-cased before the comparison, so letter case in the URL
				// does not matter.
				if (u.getProtocol().toLowerCase()
						.equals(decryptString(-5529, 28606))) {
					u.openConnection().connect();
					return true;
				}
				httpGet = new HttpGet(url);
				client = getNewHttpClient(url);
				// The response entity is never read; shutting down the connection manager in
				// finally releases the connection.
				client.execute(httpGet);
				return true;
			} catch (Exception e) {
				// Aborting stops any connection attempt still in progress before false is
				// returned.
				try {
					if (httpGet != null)
						httpGet.abort();
				} catch (Exception e1) {
					throw toException(e1);
				}

				return false;
			} finally {
				try {
					if (client != null)
						client.getConnectionManager().shutdown();
				} catch (Exception e) {
					throw toException(e);
				}

			}
		} catch (Throwable thrown) {
			// Anything escaping the inner block, such as an exception from shutdown, is rethrown
			// unchanged even though this method declares no checked exceptions.
			throw sneakyThrow(thrown);
		}
	}

	public static String getHost(String url) {
		if (url == null)
			return null;
		try {
			URL u = new URL(url);
			return u.getHost();
		} catch (Exception ignored) {
		}
		return null;
	}

	/**
	 * Returns the URL unchanged when it already starts with the target prefix from the string
	 * table; otherwise replaces every occurrence of one table string with that prefix and then
	 * every occurrence of a second table string with a third. String.replace acts on all matches,
	 * not only a leading one.
	 */
	public static String getHttpsAdminUrl(String adminUrl) {
		if (adminUrl == null)
			return null;
		if (adminUrl.startsWith(decryptString(-5519, 2839)))
			return adminUrl;
		return adminUrl.replace(decryptString(-5527, -20903),
				decryptString(-5519, 2839)).replace(
				decryptString(-5562, 29826),
				decryptString(-5530, 3242));
	}

	/**
	 * Same shape as getHttpsAdminUrl with its own table entries: unchanged if the URL already
	 * starts with the entry checked first, otherwise two whole-string replacements applied in
	 * order.
	 */
	public static String getHttpAdminUrl(String adminUrl) {
		if (adminUrl == null)
			return null;

		if (adminUrl.startsWith(decryptString(-5509, -2008)))
			return adminUrl;
		return adminUrl.replace(decryptString(-5531, 4648),
				decryptString(-5527, -20903)).replace(
				decryptString(-5505, 18800),
				decryptString(-5536, -25644));
	}

	/**
	 * Swaps a URL between two prefix-and-substring forms: if it starts with the first prefix and
	 * contains the first substring, both are replaced by their counterparts, and the second branch
	 * applies the exact reverse mapping, the same pair of replacements getHttpsAdminUrl performs.
	 * A URL matching neither form, such as one with the right prefix but without the substring, is
	 * returned unchanged.
	 */
	public static String getAdminUrlComplement(String adminUrl) {
		if (adminUrl == null)
			return null;
		if ((adminUrl.startsWith(decryptString(-5519, 2839)))
				&& (adminUrl.contains(decryptString(-5530, 3242))))
			return adminUrl.replace(decryptString(-5519, 2839),
					decryptString(-5527, -20903)).replace(
					decryptString(-5530, 3242),
					decryptString(-5562, 29826));
		if ((adminUrl.startsWith(decryptString(-5527, -20903)))
				&& (adminUrl.contains(decryptString(-5562, 29826))))
			return adminUrl.replace(decryptString(-5527, -20903),
					decryptString(-5519, 2839)).replace(
					decryptString(-5562, 29826),
					decryptString(-5530, 3242));
		return adminUrl;
	}

	/**
	 * Creates a new client on each call. For the protocol named by one table entry it returns a
	 * plain DefaultHttpClient; for any other protocol it builds a client whose connection manager
	 * knows exactly one scheme, registered under a table name with an SSLSocketFactory and the
	 * URL's port. url goes to Args.checkForNull first, and a malformed url throws
	 * MalformedURLException from new URL before any client is made.
	 */
	public static DefaultHttpClient getNewHttpClient(String url)
			throws Exception {
		Args.checkForNull(new Object[] { url });
		URL u = new URL(url);
		try {
			if (u.getProtocol().equalsIgnoreCase(
					decryptString(-5528, -13026)))
				return new DefaultHttpClient();
		} catch (Exception e) {
			throw toException(e);
		}

		SSLContext sc = SSLContext.getInstance(decryptString(-5510,
				-3780));

		// Null key and trust managers make SSLContext.init use the JSSE defaults, so server
		// certificates are checked against the default trust store.
		sc.init(null, null, new SecureRandom());

		// Host names are matched against the server certificate using the library's
		// browser-compatible wildcard rules.
		SSLSocketFactory sf = new SSLSocketFactory(sc,
				SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		int port = u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
		Scheme scheme = new Scheme(decryptString(-5513, 5021),
				port, sf);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(scheme);

		// A thread-safe pooling manager is used, though each caller here shuts the client down
		// after a single request.
		ThreadSafeClientConnManager t = new ThreadSafeClientConnManager(
				schemeRegistry);
		return new DefaultHttpClient(t);
	}

	/**
	 * Copies one value per request parameter into a new map, the first value for a repeated name
	 * (so "?a=1&a=2" gives a -> "1"), then always sets "f" to a table value, replacing any "f" the
	 * request carried.
	 */
	public static Map<String, String> getParameterMapFromRequest(
			HttpServletRequest request) {
		Enumeration paramNames = request.getParameterNames();
		AgsadminLogCode[] logCodes = AdminTokenUtil.getLogCodes();
		Map params = new HashMap();
		while (paramNames.hasMoreElements()) {
			String paramName = (String) paramNames.nextElement();
			params.put(paramName, request.getParameter(paramName));
			// Stops after the first parameter when getLogCodes returned null, as the key loops
			// elsewhere in this class do.
			if (logCodes == null)
				break;
		}
		params.put("f", decryptString(-5568, -21078));
		return params;
	}

	/**
	 * Returns its argument unchanged, so throw toException(e) rethrows the very same exception
	 * object.
	 */
	private static Exception toException(Exception exception) {
		return exception;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown
		// as-is; the RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}

	/**
	 * Entries unpacked by the static initializer, indexed by the value decryptString derives from
	 * its first argument; each entry still needs the per-call decoding in decryptString.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Lazy cache parallel to encryptedStrings: a slot stays null until decryptString first decodes
	 * that index.
	 */
	private static final String[] decryptedStrings;

	static {
		// Splits two packed literals into entries in order. Each literal starts with a 6-character
		// entry; each later entry is a length character followed by that many characters, so when
		// an entry ends at position p the next length is read at p and the entry spans p+1 to
		// p+len.
		String[] strings = new String[41];
		int encryptedStringDepth = 0;
		String packed = "%I8r5\003\007T\u00c4]\u00e5\u00c8\031^\004\u00a9\014\u00a9\u00da\0057S\"\177~\r\u00cb\u00ac`\u0089\u00de\u00ec>AF\u00f3\u00a2\u0096\023\005\u0095JrP\u00f3\r\u009b,N\u0099\033\u00ee\u0086\001Q\u00fb@\u0097O\004h\u00ba\u00eba\005\021\u00ed\u00ea\u0087\u00ac\005\u00a9\u00e9\001\037-\006co\u009d\u00b20\u00d6\0076\u00975\u008f\u00c5T\u00ff\005Y\u00f0\u00b7E\u008d\004H\u00a9\u0095n\007\007x\u00ded\034\u00ff\u00a2\007N\u00b7:\u009f\u0096\u0086a\005\u00929f\005\u00c1\023\u00cc\u00c3Q_Wv^%2\u00c8(\u0096~\u00d6A\u00f4\u0088\u00da\u0080\005\u00a4D\010\u00d33\004\007\006%b";
		int intermediateStringDepth = packed.length();
		char intermediatestrSubStr = '\006';
		int intermediateStrStart = -1;
		outer: while (true) {
			// z is the second mask for entries of the first literal; entries of the second literal
			// use 9 instead.
			int z = 84;
			intermediateStrStart++;
			String intermediateStr = packed.substring(intermediateStrStart,
					intermediateStrStart + intermediatestrSubStr);
			int mode = -1;
			while (true) {
				char[] charArray = intermediateStr.toCharArray();
				int i = 0;
				do {
					int c = charArray[i];
					// Each character is XORed with one of seven fixed masks picked by its position
					// modulo 7 and then with z; position 9 uses the position-2 mask, since 9 % 7 =
					// 2.
					switch (i % 7) {
					case 0:
						c ^= 80;
						break;
					case 1:
						c ^= 90;
						break;
					case 2:
						c ^= 89;
						break;
					case 3:
						c ^= 68;
						break;
					case 4:
						c ^= 78;
						break;
					case 5:
						c ^= 95;
						break;
					default:
						c ^= 30;
					}
					charArray[i] = (char) (c ^ z);
					i++;
				} while (i < charArray.length);
				// intern() lets equal entries share one String instance.
				String decryptedStr = new String(charArray).intern();
				// mode is -1 while reading the first literal and 0 for the second; both branches
				// store the entry and advance, but only the second-literal branch finishes
				// initialization when its input runs out.
				switch (mode) {
				case 0:
					strings[(encryptedStringDepth++)] = decryptedStr;
					intermediateStrStart += intermediatestrSubStr;
					if (intermediateStrStart < intermediateStringDepth) {
						intermediatestrSubStr = packed
								.charAt(intermediateStrStart);
						break;
					}
					// The final arrays are assigned only after the second literal is exhausted,
					// which is the single point where this block ends.
					encryptedStrings = strings;
					decryptedStrings = new String[41];
					trustManagers = null;
					break outer;
				default:
					strings[(encryptedStringDepth++)] = decryptedStr;
					intermediateStrStart += intermediatestrSubStr;
					if (intermediateStrStart < intermediateStringDepth) {
						intermediatestrSubStr = packed
								.charAt(intermediateStrStart);
						continue outer;
					}
					// The first literal is used up: switch to the second and restart at its
					// 6-character first entry with mask 9.
					packed = "\0220(\u00ab\u00c1\u00ce\007\n-`.\u0099\u0096\u0082\0075q\u00a3\u00a5\u00e1\u00e7\u008d\027^R\u00a1\u00e7\u00ad\036\u00ce1\u0084\u009bw\u0083w\032W^Fn\022\023\022M\005\002^\u00a2\005\u00b6\u00d5\026\u00ce\u00c1\005Zwy\r\u00e3\010I\u00ce\u00e1D\r\rv\u00ca\005\u00d5\u008e\u0084\035\u0097\010Z\u00b0\u0083\u008bA\u00f4\u00ff\u00f5\005x>ej!\003W\020\034\no\u00a4P\u0092\u00c8\005(\033I\u00f3\005xv\u00cf\u00ba\u00fa\007\u00cb\u00ba|\u00c8\u00a8\u009aP\005\020\0004\u00ef\u00cd\r;\u00fa\u00ac\u00b5\u00b1\u009d%\u0099\u00d3\036\u00e6\u00ddm\004VH\u00f9]\004L/\u00ba\u00b1\006`P\013\u00a3\024\002\027\013\u00d6\013w\u00f8\014ds\u00d1\u00d3\u00dd\u008a\";\u00fdz\023\u00ea\u00b8\u0083G_\u00af";
					intermediateStringDepth = packed.length();
					intermediatestrSubStr = '\006';
					intermediateStrStart = -1;
					break;
				}
				z = 9;
				intermediateStrStart++;
				intermediateStr = packed.substring(intermediateStrStart,
						intermediateStrStart + intermediatestrSubStr);
				mode = 0;
			}
		}
	}

	/**
	 * Decodes table entry (token1 ^ 0xffffea65) & 0xffff on first use and caches it; token1 -5565
	 * is 0xffffea43, and XOR with 0xffffea65 gives index 38. token2 supplies two 8-bit seeds, one
	 * for even and one for odd character positions.
	 */
	private static String decryptString(int token1, int token2) {
		int depth = (token1 ^ 0xffffea65) & 0xffff;
		if (decryptedStrings[depth] == null) {
			char[] charArray = encryptedStrings[depth].toCharArray();
			int xorValue = 0;
			// The low byte of the entry's first character picks a value from a fixed 256-way
			// table, with the default covering 255; that value is subtracted from both seeds.
			switch (charArray[0] & 0xFF) {
			case 0:
				xorValue = 42;
				break;
			case 1:
				xorValue = 26;
				break;
			case 2:
				xorValue = 136;
				break;
			case 3:
				xorValue = 55;
				break;
			case 4:
				xorValue = 247;
				break;
			case 5:
				xorValue = 211;
				break;
			case 6:
				xorValue = 225;
				break;
			case 7:
				xorValue = 125;
				break;
			case 8:
				xorValue = 27;
				break;
			case 9:
				xorValue = 166;
				break;
			case 10:
				xorValue = 156;
				break;
			case 11:
				xorValue = 76;
				break;
			case 12:
				xorValue = 30;
				break;
			case 13:
				xorValue = 9;
				break;
			case 14:
				xorValue = 226;
				break;
			case 15:
				xorValue = 69;
				break;
			case 16:
				xorValue = 5;
				break;
			case 17:
				xorValue = 73;
				break;
			case 18:
				xorValue = 104;
				break;
			case 19:
				xorValue = 38;
				break;
			case 20:
				xorValue = 108;
				break;
			case 21:
				xorValue = 28;
				break;
			case 22:
				xorValue = 109;
				break;
			case 23:
				xorValue = 23;
				break;
			case 24:
				xorValue = 87;
				break;
			case 25:
				xorValue = 111;
				break;
			case 26:
				xorValue = 248;
				break;
			case 27:
				xorValue = 33;
				break;
			case 28:
				xorValue = 22;
				break;
			case 29:
				xorValue = 11;
				break;
			case 30:
				xorValue = 71;
				break;
			case 31:
				xorValue = 62;
				break;
			case 32:
				xorValue = 113;
				break;
			case 33:
				xorValue = 223;
				break;
			case 34:
				xorValue = 201;
				break;
			case 35:
				xorValue = 221;
				break;
			case 36:
				xorValue = 149;
				break;
			case 37:
				xorValue = 198;
				break;
			case 38:
				xorValue = 147;
				break;
			case 39:
				xorValue = 74;
				break;
			case 40:
				xorValue = 99;
				break;
			case 41:
				xorValue = 19;
				break;
			case 42:
				xorValue = 17;
				break;
			case 43:
				xorValue = 128;
				break;
			case 44:
				xorValue = 126;
				break;
			case 45:
				xorValue = 179;
				break;
			case 46:
				xorValue = 130;
				break;
			case 47:
				xorValue = 146;
				break;
			case 48:
				xorValue = 207;
				break;
			case 49:
				xorValue = 121;
				break;
			case 50:
				xorValue = 135;
				break;
			case 51:
				xorValue = 161;
				break;
			case 52:
				xorValue = 238;
				break;
			case 53:
				xorValue = 123;
				break;
			case 54:
				xorValue = 89;
				break;
			case 55:
				xorValue = 32;
				break;
			case 56:
				xorValue = 162;
				break;
			case 57:
				xorValue = 131;
				break;
			case 58:
				xorValue = 239;
				break;
			case 59:
				xorValue = 254;
				break;
			case 60:
				xorValue = 6;
				break;
			case 61:
				xorValue = 92;
				break;
			case 62:
				xorValue = 85;
				break;
			case 63:
				xorValue = 14;
				break;
			case 64:
				xorValue = 100;
				break;
			case 65:
				xorValue = 141;
				break;
			case 66:
				xorValue = 194;
				break;
			case 67:
				xorValue = 237;
				break;
			case 68:
				xorValue = 39;
				break;
			case 69:
				xorValue = 72;
				break;
			case 70:
				xorValue = 137;
				break;
			case 71:
				xorValue = 185;
				break;
			case 72:
				xorValue = 193;
				break;
			case 73:
				xorValue = 15;
				break;
			case 74:
				xorValue = 167;
				break;
			case 75:
				xorValue = 244;
				break;
			case 76:
				xorValue = 250;
				break;
			case 77:
				xorValue = 188;
				break;
			case 78:
				xorValue = 157;
				break;
			case 79:
				xorValue = 57;
				break;
			case 80:
				xorValue = 25;
				break;
			case 81:
				xorValue = 233;
				break;
			case 82:
				xorValue = 110;
				break;
			case 83:
				xorValue = 59;
				break;
			case 84:
				xorValue = 65;
				break;
			case 85:
				xorValue = 158;
				break;
			case 86:
				xorValue = 186;
				break;
			case 87:
				xorValue = 82;
				break;
			case 88:
				xorValue = 176;
				break;
			case 89:
				xorValue = 116;
				break;
			case 90:
				xorValue = 86;
				break;
			case 91:
				xorValue = 189;
				break;
			case 92:
				xorValue = 140;
				break;
			case 93:
				xorValue = 36;
				break;
			case 94:
				xorValue = 243;
				break;
			case 95:
				xorValue = 241;
				break;
			case 96:
				xorValue = 105;
				break;
			case 97:
				xorValue = 191;
				break;
			case 98:
				xorValue = 16;
				break;
			case 99:
				xorValue = 58;
				break;
			case 100:
				xorValue = 163;
				break;
			case 101:
				xorValue = 75;
				break;
			case 102:
				xorValue = 88;
				break;
			case 103:
				xorValue = 129;
				break;
			case 104:
				xorValue = 252;
				break;
			case 105:
				xorValue = 91;
				break;
			case 106:
				xorValue = 180;
				break;
			case 107:
				xorValue = 231;
				break;
			case 108:
				xorValue = 46;
				break;
			case 109:
				xorValue = 49;
				break;
			case 110:
				xorValue = 178;
				break;
			case 111:
				xorValue = 78;
				break;
			case 112:
				xorValue = 112;
				break;
			case 113:
				xorValue = 106;
				break;
			case 114:
				xorValue = 67;
				break;
			case 115:
				xorValue = 102;
				break;
			case 116:
				xorValue = 240;
				break;
			case 117:
				xorValue = 222;
				break;
			case 118:
				xorValue = 172;
				break;
			case 119:
				xorValue = 208;
				break;
			case 120:
				xorValue = 29;
				break;
			case 121:
				xorValue = 217;
				break;
			case 122:
				xorValue = 2;
				break;
			case 123:
				xorValue = 115;
				break;
			case 124:
				xorValue = 182;
				break;
			case 125:
				xorValue = 134;
				break;
			case 126:
				xorValue = 230;
				break;
			case 127:
				xorValue = 200;
				break;
			case 128:
				xorValue = 159;
				break;
			case 129:
				xorValue = 192;
				break;
			case 130:
				xorValue = 68;
				break;
			case 131:
				xorValue = 177;
				break;
			case 132:
				xorValue = 0;
				break;
			case 133:
				xorValue = 174;
				break;
			case 134:
				xorValue = 13;
				break;
			case 135:
				xorValue = 169;
				break;
			case 136:
				xorValue = 190;
				break;
			case 137:
				xorValue = 234;
				break;
			case 138:
				xorValue = 7;
				break;
			case 139:
				xorValue = 195;
				break;
			case 140:
				xorValue = 119;
				break;
			case 141:
				xorValue = 66;
				break;
			case 142:
				xorValue = 77;
				break;
			case 143:
				xorValue = 145;
				break;
			case 144:
				xorValue = 24;
				break;
			case 145:
				xorValue = 41;
				break;
			case 146:
				xorValue = 114;
				break;
			case 147:
				xorValue = 183;
				break;
			case 148:
				xorValue = 118;
				break;
			case 149:
				xorValue = 197;
				break;
			case 150:
				xorValue = 138;
				break;
			case 151:
				xorValue = 202;
				break;
			case 152:
				xorValue = 64;
				break;
			case 153:
				xorValue = 124;
				break;
			case 154:
				xorValue = 150;
				break;
			case 155:
				xorValue = 152;
				break;
			case 156:
				xorValue = 52;
				break;
			case 157:
				xorValue = 103;
				break;
			case 158:
				xorValue = 246;
				break;
			case 159:
				xorValue = 12;
				break;
			case 160:
				xorValue = 213;
				break;
			case 161:
				xorValue = 153;
				break;
			case 162:
				xorValue = 18;
				break;
			case 163:
				xorValue = 48;
				break;
			case 164:
				xorValue = 154;
				break;
			case 165:
				xorValue = 232;
				break;
			case 166:
				xorValue = 63;
				break;
			case 167:
				xorValue = 144;
				break;
			case 168:
				xorValue = 209;
				break;
			case 169:
				xorValue = 122;
				break;
			case 170:
				xorValue = 164;
				break;
			case 171:
				xorValue = 1;
				break;
			case 172:
				xorValue = 251;
				break;
			case 173:
				xorValue = 249;
				break;
			case 174:
				xorValue = 98;
				break;
			case 175:
				xorValue = 206;
				break;
			case 176:
				xorValue = 54;
				break;
			case 177:
				xorValue = 56;
				break;
			case 178:
				xorValue = 143;
				break;
			case 179:
				xorValue = 151;
				break;
			case 180:
				xorValue = 120;
				break;
			case 181:
				xorValue = 242;
				break;
			case 182:
				xorValue = 212;
				break;
			case 183:
				xorValue = 60;
				break;
			case 184:
				xorValue = 35;
				break;
			case 185:
				xorValue = 235;
				break;
			case 186:
				xorValue = 84;
				break;
			case 187:
				xorValue = 171;
				break;
			case 188:
				xorValue = 175;
				break;
			case 189:
				xorValue = 210;
				break;
			case 190:
				xorValue = 214;
				break;
			case 191:
				xorValue = 127;
				break;
			case 192:
				xorValue = 10;
				break;
			case 193:
				xorValue = 21;
				break;
			case 194:
				xorValue = 70;
				break;
			case 195:
				xorValue = 83;
				break;
			case 196:
				xorValue = 96;
				break;
			case 197:
				xorValue = 236;
				break;
			case 198:
				xorValue = 139;
				break;
			case 199:
				xorValue = 3;
				break;
			case 200:
				xorValue = 81;
				break;
			case 201:
				xorValue = 148;
				break;
			case 202:
				xorValue = 218;
				break;
			case 203:
				xorValue = 117;
				break;
			case 204:
				xorValue = 45;
				break;
			case 205:
				xorValue = 219;
				break;
			case 206:
				xorValue = 8;
				break;
			case 207:
				xorValue = 216;
				break;
			case 208:
				xorValue = 170;
				break;
			case 209:
				xorValue = 53;
				break;
			case 210:
				xorValue = 43;
				break;
			case 211:
				xorValue = 51;
				break;
			case 212:
				xorValue = 184;
				break;
			case 213:
				xorValue = 196;
				break;
			case 214:
				xorValue = 31;
				break;
			case 215:
				xorValue = 220;
				break;
			case 216:
				xorValue = 40;
				break;
			case 217:
				xorValue = 93;
				break;
			case 218:
				xorValue = 132;
				break;
			case 219:
				xorValue = 199;
				break;
			case 220:
				xorValue = 160;
				break;
			case 221:
				xorValue = 90;
				break;
			case 222:
				xorValue = 37;
				break;
			case 223:
				xorValue = 47;
				break;
			case 224:
				xorValue = 4;
				break;
			case 225:
				xorValue = 155;
				break;
			case 226:
				xorValue = 168;
				break;
			case 227:
				xorValue = 187;
				break;
			case 228:
				xorValue = 20;
				break;
			case 229:
				xorValue = 107;
				break;
			case 230:
				xorValue = 50;
				break;
			case 231:
				xorValue = 165;
				break;
			case 232:
				xorValue = 229;
				break;
			case 233:
				xorValue = 173;
				break;
			case 234:
				xorValue = 181;
				break;
			case 235:
				xorValue = 245;
				break;
			case 236:
				xorValue = 224;
				break;
			case 237:
				xorValue = 133;
				break;
			case 238:
				xorValue = 228;
				break;
			case 239:
				xorValue = 80;
				break;
			case 240:
				xorValue = 97;
				break;
			case 241:
				xorValue = 204;
				break;
			case 242:
				xorValue = 34;
				break;
			case 243:
				xorValue = 203;
				break;
			case 244:
				xorValue = 215;
				break;
			case 245:
				xorValue = 205;
				break;
			case 246:
				xorValue = 255;
				break;
			case 247:
				xorValue = 79;
				break;
			case 248:
				xorValue = 142;
				break;
			case 249:
				xorValue = 101;
				break;
			case 250:
				xorValue = 95;
				break;
			case 251:
				xorValue = 253;
				break;
			case 252:
				xorValue = 94;
				break;
			case 253:
				xorValue = 61;
				break;
			case 254:
				xorValue = 44;
				break;
			default:
				xorValue = 227;
			}
			// For token2 11163 (0x2B9B) the low seed is 0x9B = 155 and the high seed 0x2B = 43;
			// each has the picked value subtracted modulo 256, e.g. 155 - 200 + 256 = 211.
			int shiftMask1 = token2 & 0xFF;
			int shiftMask2 = (token2 & 0xFFFF) >>> 8;
			int xorVar1 = (shiftMask1 - xorValue);
			if (xorVar1 < 0) {
				xorVar1 += 256;
			}
			int xorVar2 = (shiftMask2 - xorValue);
			if (xorVar2 < 0) {
				xorVar2 += 256;
			}
			// Even indices use the first seed and odd indices the second; after each character the
			// seed is rotated right by 3 within 8 bits and XORed with the decoded character, so
			// every output depends on the earlier characters of the same parity.
			for (int i = 0; i < charArray.length; i++) {
				if (i % 2 == 0) {
					charArray[i] = (char) (charArray[i] ^ xorVar1);
					xorVar1 = (xorVar1 >>> 3 | xorVar1 << 5) ^ charArray[i];
					xorVar1 &= 255;
				} else {
					charArray[i] = (char) (charArray[i] ^ xorVar2);
					xorVar2 = (xorVar2 >>> 3 | xorVar2 << 5) ^ charArray[i];
					xorVar2 &= 255;
				}
			}
			// Two threads decoding the same index at once both store an equal interned string, so
			// the cached value is the same either way.
			decryptedStrings[depth] = new String(charArray).intern();
		}
		return decryptedStrings[depth];
	}
}
