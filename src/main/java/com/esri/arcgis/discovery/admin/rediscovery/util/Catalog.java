/*
 * Runs catalog discovery requests on one dedicated worker thread: handleRequest puts a SOAP or
 * binary request on an input queue and blocks on an output queue for the answer. The worker sets
 * up the ArcGIS engine and license once, then loops taking requests. Each request is turned into
 * an engine message and dispatched by message name to a builder that asks the admin client for
 * folders, services, token settings or message settings, and the reply is encoded back. init must
 * run first and waits until worker startup ends, rethrowing a startup failure; cleanup stops the
 * worker with a shutdown request, and request failures travel back as responses carrying the
 * exception.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

import com.esri.arcgis.discovery.BinaryRequest;
import com.esri.arcgis.discovery.BinaryResponse;
import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.SecurityCredential;
import com.esri.arcgis.discovery.SoapRequest;
import com.esri.arcgis.discovery.SoapResponse;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.admin.security.Privilege;
import com.esri.arcgis.discovery.admin.services.Extension;
import com.esri.arcgis.discovery.admin.services.ServiceCfg;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.servicelib.EsriProductCode;
import com.esri.arcgis.discovery.servicelib.impl.EmptyResponse;
import com.esri.arcgis.discovery.servicelib.impl.SOThreadClassLoader;
import com.esri.arcgis.discovery.servicelib.impl.ShutdownRequest;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.JSONUtil;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.TomcatUtil;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.server.IServiceDescription3Proxy;
import com.esri.arcgis.server.IServiceDescriptionArray;
import com.esri.arcgis.server.IServiceDescriptionArrayProxy;
import com.esri.arcgis.system.AoInitialize;
import com.esri.arcgis.system.EngineInitializer;
import com.esri.arcgis.system.IMessage;
import com.esri.arcgis.system.IPersistStream;
import com.esri.arcgis.system.IStream;
import com.esri.arcgis.system.IStringArray;
import com.esri.arcgis.system.IXMLSerializeData;
import com.esri.arcgis.system.IXMLStream;
import com.esri.arcgis.system.MemoryBlobStream;
import com.esri.arcgis.system.StrArray;
import com.esri.arcgis.system.XMLStream;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Front end used by the caller; the two queues below are shared with the worker, and handleRequest
 * pairs each request it queues with the next response it takes.
 */
public class Catalog {

	protected String id = null;

	/**
	 * Set by init; while it is null, cleanup has nothing to stop.
	 */
	protected CatalogThread catalogThread = null;

	/**
	 * Passed to the worker in init, so both sides use these same queue instances.
	 */
	protected BlockingQueue<Request> inQueue = new LinkedBlockingQueue<Request>();

	/**
	 * After init it holds nothing, or only the startup failure; later it holds one response for
	 * each request the worker processes.
	 */
	protected BlockingQueue<Response> outQueue = new LinkedBlockingQueue<Response>();

	protected Logger logger = null;

	public void init(String id) throws Exception {
		Args.checkForNull(new Object[] { id });
		this.id = id;
		logger = LoggerFactory.getServerLogger(
				PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false),
				PathFinder.getDefaultStatsDir());

		// The worker counts this latch down in its finally block, so init wakes whether startup
		// succeeded or failed.
		CountDownLatch startLatch = new CountDownLatch(1);
		catalogThread = new CatalogThread(inQueue, outQueue, startLatch);
		// Replaces the logger the worker built for itself; this is done before start, so run logs
		// through this logger from its first line.
		catalogThread.setLogger(logger);
		catalogThread.start();

		// Blocks until the worker has finished engine and license setup.
		startLatch.await();

		// On startup failure the worker queues an error response before its finally releases the
		// latch, so that response is already visible here. On success the queue is empty and init
		// returns normally.
		synchronized (outQueue) {
			if (outQueue.peek() != null) {
				Response response = outQueue.poll();
				if ((response != null) && (response.getException() != null)) {
					Throwable ex = response.getException();
					logger.log(Level.SEVERE, CatalogLogCode.INTERNAL_SERVER_ERROR.params(ex
							.getLocalizedMessage()), ex);
					// Wrapped unchecked; the worker's run has already returned, so this instance
					// cannot serve requests.
					throw new RuntimeException(ex);
				}
			}
		}
	}

	public String getCatalogID() {
		return this.id;
	}

	/**
	 * Synchronous round trip: queue the request, then block for the worker's reply.
	 */
	protected Response handleRequest(Request request) throws Exception {
		logger.log(Level.FINE, CatalogLogCode.REQUEST_RECEIVED, new String[0]);
		if (request == null) {
			logger.log(Level.SEVERE, CatalogLogCode.REQUEST_CANNOT_BE_NULL, new String[0]);
			throw new Exception(
					CatalogLogCode.REQUEST_CANNOT_BE_NULL.message());
		}
		// The worker takes requests in FIFO order and answers each one with exactly one response,
		// success or failure, so with one caller at a time the next response taken is the reply to
		// this request.
		enqueueRequest(request);
		Response response = dequeueResponse();
		// Worker-side errors and an interrupted wait both arrive as a response with its exception
		// set; they are rethrown here wrapped in a checked Exception.
		if (response.getException() != null) {
			throw new Exception(response.getException());
		}

		logger.log(Level.FINE, CatalogLogCode.PROCESSED_REQUEST, new String[0]);

		return response;
	}

	public void cleanup() {
		// Does nothing before init or once the worker has ended.
		if ((this.catalogThread == null) || (!this.catalogThread.isAlive())) {
			return;
		}
		this.catalogThread.stopThread();
	}

	protected void enqueueRequest(Request req) {
		// If interrupted, the request is dropped and the interrupt flag is restored. The take in
		// dequeueResponse then fails at once, so handleRequest gets an error response instead of
		// hanging.
		try {
			this.inQueue.put(req);
		} catch (InterruptedException e) {
			logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN, new String[0]);
			Thread.currentThread().interrupt();
		}
	}

	protected Response dequeueResponse() {
		// On interrupt this returns an EmptyResponse holding the InterruptedException, so
		// handleRequest throws rather than getting null.
		try {
			return this.outQueue.take();
		} catch (InterruptedException e) {
			logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN, new String[0]);
			Thread.currentThread().interrupt();
			Response response = new EmptyResponse();
			response.setException(e);
			return response;
		}
	}

	/**
	 * Does all engine work: it initializes the engine on itself and handles every request, so
	 * engine objects are created and used on this one thread.
	 */
	private class CatalogThread extends Thread {

		/**
		 * One of four texts resolved once in the static initializer through decodeString.
		 */
		private static final String FIRST_TEXT;

		private static final String SECOND_TEXT;

		private static final String THIRD_TEXT;

		private static final String FOURTH_TEXT;

		/**
		 * Overwritten by the constructor with the queues owned by Catalog.
		 */
		protected BlockingQueue<Request> inQueue = new LinkedBlockingQueue<Request>();

		protected BlockingQueue<Response> outQueue = new LinkedBlockingQueue<Response>();

		/**
		 * volatile because stopThread sets it from the caller's thread while run reads it on this
		 * thread.
		 */
		private volatile boolean stopRequested = false;

		/**
		 * Default logger; Catalog.init swaps it through setLogger before the thread starts.
		 */
		private Logger logger = LoggerFactory.getServerLogger(
				PathFinder.getDefaultLogHomeDir(),
				PathFinder.getEtcDir(false),
				PathFinder.getDefaultStatsDir());

		/**
		 * Counted down once when startup ends, on success or failure.
		 */
		private CountDownLatch startLatch = null;

		/**
		 * Created at the start of run, so the message builders depend on startup having succeeded.
		 */
		private AdminClient adminClient = null;

		/**
		 * First-layer texts, one per slot across 53 slots, filled by the static initializer.
		 */
		private static final String[] ENCODED_STRINGS;

		/**
		 * Per-slot cache of decodeString results; a slot stays null until it is first requested.
		 */
		private static final String[] DECODED_STRINGS;

		// Splits the packed blobs into chunks (each prefixed by its length)
		// and removes the first layer of encoding from every chunk.
		static {
			// Receives each chunk in order; count is the next free slot.
			String[] texts = new String[53];
			int count = 0;
			// Per-position mask, cycled by index mod 7 and combined with the key of the current
			// blob.
			int[] mask = { 16, 20, 2, 123, 24, 123, 43 };
			String blob = "e\u00def\u00fc\u00b26%\007Q<#'R\u008e\u00ea\004\u00c3\u00d5\u00c7}'\u0086W\u00e9}\u00c7\u00ed\u00ee\u00e3\u00f7\u00c2\u009c\u00de\u008eC.\r\036\010\u0087\u00cf%\u00d4\021(\u00ab\u00b2\u0097HP#\u00ca\u00a1;{\000\u00e6\020;\u00970\u008f\000U~\u008e\u0080\033\u00c6<\u00e2\u00f1Cx\u00e5\u00cfyT\u00e5\u00af\u009bR\u00ab\u00a1\u00c74\016\u00dd\u00957\u00ea\u00d9( \u00bc\u00c2b\000Z}R\016F\u00c3D \u00b7q\u00ed\u0087q\027#\u00fc\u00df\u0092\031Je\u0089\u00ca\u00ed\u00c14 \u00967\u00ed\t\\\u00a8\u00ba\rf\u0093I\026\u00a3\u00d4\016p\u00e5\031\u00d4AZN\u0097Q{2\177u\u00c0K\u00eb\u00b5Dh\u00adG\u008e\u008c[\u0087\021\032\006!\u009fw\u0091\u00a1U\u00bd\u00baP\u00c2]%\u00ad1\u00ed:!\025\u00ff\u00a4\u008b\u008b\u00839\u00edg\007\u00a2\u009e\u008c\u0083\"/4\006\u00a4\u00aa\u00e4\013\u00ae\u00c1/\037\031\u00b6\u009c(\u00b8\u00a2P\u00bd\u00ee\031\001i\u009d\010\002\u0080=\030\027e]\u00e7\u00fb\u00b2\u0083\u00f3,|\u00a3\u00a4\u0081B\025\u008a ^\u00d2,X\u00c5\u0081\u00aeJ?m\u0097\021\034\u00a0Cr\u00b4\u00d6\037\u00c2\u00f3kQ\u0088\u00d9\u00cd\002ge\022\037\u0080\u00b3M`}\036\u0080\005\u00b4\u00e8\u00bat(\u00dax\u00d5\u00c7\021V\002\u00b8\036ndC\u00a5\u008a\u009a\u00ff\u00f7\u00fcp\u00ae\u00fb\u00f9$\u00ca\u00ed]G\u00ccs\u009c\u00d0\u00dbMt\u00b6{\u00c7j/\u00d7\u00a2\u00c1\u0093\u00e1\031\033#\u00b9\u00c9\u008f\u00c5\010y\u00f2\u00d2auS+$B\u00df\u0087Q\u009e\u00b1\u00c3\u00d1\u00edm\u00c0\u00ab\u00bc\013\u00b3.\u00bc\023\u00c8Xo\024\u00ab\017\u00b5$\033NF\u00ecj\r\036_6\u00bc\nQ\u008a\u00ea<\u008bj\u00a4\u00add\024\016?6\u0095\u0098\u00c7\u00b5\u00ea\u009d\u00aa\u00da\002\u00ff'v \u0086D\020\u00f0\u00deZWz[u\u00c2A\u00e8\u00b1\026:\u0095\u0095\u00e6(\u00c5\u00904l\u00db\u00dc\037\021\u00f5XT/\034B\u00cd\005\u00d1\021\"\001\003\u00c9\u0084\u0097L\u00b8\0206\023\u00f1\026_Kz\u00f2i\u00cd\u00cf\u00a7[\u00a4\"\u00ad\u0087zZ!\u00d04\u00fd\023\u00e8\037\033v;\u00d2\u00fb\010\u00a4\007\u00e0\u00ff\u00ee\u00b7@\u00b6\u00b2\u0098*\u00ce]\u00d2\u00b8\u00df+\023\u00ea\u00b6\r\u008b\u00b7\u00a5\u00e4\u009bZ\u00d7\003\u00d6\t\u00a5u\u00c9 \u00f1\u00b6\022\u00e6\u00b8\u008cJ\u0087\u009d\u00e2\u009c\u009a7\033\u00ca\n&\025\u00b9,\u00ff\te\u00e61\u00d9\002\025\u00f9\u00d4\u00a7\022\u00b0\u00e3\u00d6\003\014\u00daUWZ7\u00e2\032\006\u00ab\u0085E0\u00f9\t\u00ad\u00bc,\u0096\u00a5\u00f8\tm\u00bd\022\u0082\r\u0090\u00cc\u00c4tMnYl\u00a7\u00b6\u0090\\\004\u00f1j\032\032\u00f95\u00ff\u00d9)\u0081\u00f1<\u00ceZp\u00b7T\036\u00cf\u00f3y/&J\u009c\u0094\u008b\u0099b\u00b6(g\016\u00b9~\u00c9\u00e4\u009e\u00db:\u009f\u00e9/wX\u00cb\u00ba\u00e6*\010\u00f0N\000\u008b\u00d65eF\u00c2\030\014\u00c2\014Z\u00c1\u00c1.B/l\u0095$&\031\u0084\u00e9\013\u00fbS0\u00fc\u00e8\u0091\u0097\u00b3\u00e3\u008c\u00fd]3\014F\003\u00ba%^f3tet?\021R\u00a3l\001c\023`\u0085\\\u00ed\u009di\u00a1\002\u00f2\u00e4\026\u00b0\u00abi!P\u00aa\u00c2\u00e7\t\u00d4\u00ed.09\\\u00cf\u00ce\u00ef(\u00a3\u00b2!\u00e9\u00da\026\u00fc\u0085vT`VFw\u00ed_\"\u0096\u0090g]\u00f2\u00e9\u0098s\u00be\u00db\u00b1mv\024\u00fd\u0080\u00ff\u009a\u00e9)\u00d7\001\u008a$\u00b5\u00db\u00a3\u00f5E\u00986\u0096i\u00c7&\u00e0\u00b7\u00ea\u00b1\u0087\u00faI\u00f8\u00af\u00c5\u00e5\u00a6\u0094\030j\\\022!\006\u00b4-\u00e9\u00d6:\u00a8\017U\u00c6\004\u00dd\u00ab.\u0080\u00ea\u00c5\023\u0081\000e\u00a8{\0267h\u0094S\u00e7\u00cc\u00ee\u00b2*?\022C%\u00e11.V\u009e\u00fb\u00cc\u00bd;\030\u0087\u00b80o\u00da\u00a9\u00d7\004K\u00ba\u00c0\u00b8\u00a8\u008e\036\u00dd\u0094i\u00c6\u00b7\u00c1c\u00b4\022%\013\u00f24\u00e1x\027\u00a8\u00a5\u00fcP1\u00d6lr\u00a8M\u00b2}\u00bc\u0081\u00eb\u00c9e\u0097\u00a9\u00d9\u0080\u008b\033Z7\020\u00d7\0358\001^\t\u009a\u00ac\u00ca\u0094y\u00b8\u0092e\u00ce\027\016\u00d4\u0091\u00c7$,\u0096\u00aa\024\u00f1\u00ca\0220=R\u00da\u00c4\u0093\030\u00ac+\u00acJ\nQ\u00b2\u00d3R\u00bd\u00df\003\u00c2\u00e0k!\u00ddc\u00ee\u00d3#Q\u00c3m\u0091I\u009c\u00f5\u00d9\003\036\u00d1WMK@\u00de\u00f6\013\u00d9\u00ec9\u00dd\u00ad\u00ad\u00cf_\u00dd\u009b\016\u00bc\u00c4\u00a2)z\u00c27x1h\0209\u0087A\027\u00a3\004$\u00dd\u0092o@\u00c2\u00ce\u00fc\u0091\u00b3[\t?\\iC\u00ad\u00b6\u009d\u00ef\u009c\002(\u00d6\036\026\u00ea\002%\u009c\u00e0\037-R\u009f\u00e3\034\u00cc\032\u0092O\005;\u00f4\u00fd\u0087*k&\u00e4>\u00e1\u00e4\u00a90\026\u00ebJ\u00bd1kb\u00e1}\u008d\u0095\030]\u00b32}J\u00f8\u009bK\u00e9p\u00a8\013\u009f\u0092\nV\u0086_d\u00d2\014i\u00d0\t__r\u00eanwp\u009c\u0092";
			// The first chunk's length comes from this char literal, 36. Each later chunk in the
			// same blob reads its length from the char that follows the previous chunk.
			int chunkLength = '$';
			int key = 24;
			int position = 0;
			boolean lastBlob = false;
			while (true) {
				char[] chars = blob.substring(position, position + chunkLength)
						.toCharArray();
				int index = 0;
				do {
					// Each char is XORed with key ^ mask[index % 7]. In the first blob that is 24
					// ^ 16 = 8 at index 0 and 24 ^ 20 = 12 at index 1.
					chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
					index++;
				} while (index < chars.length);
				// Interned so that equal texts share one instance.
				texts[count++] = new String(chars).intern();
				position += chunkLength;
				// Data remains, so the next char gives the length of the following chunk and is
				// skipped.
				if (position < blob.length()) {
					chunkLength = blob.charAt(position);
					position++;
				} else if (!lastBlob) {
					blob = "\u00f6\u00f2\u00e4\u008e\r\u0095i\u009a\u00ab\u00d8\u00b4\u00a8\u00b3\u00c7<&n\u00dcT\034\u00be\022\024}\u00b0\u00d6\u00ad\u00a7\u00e4j[\u00f8\u00f0>\ru\u00d6\u00ca\u00a6\u00b3\u0087\021:\u00c0\u00e8\021\u00ae\u00d53\u00cd\031\u00e5s<\u00e0aB[\026\021=\u00da\u00bajA\u0085\u00c9\u00f6\u00b4\u009fW8\u0086\u00e6\u008eF\u0092-d\u00c7\u00b6(GA \000\u0082\u008b\u0091\u00c2\027\u008a\u00a8\u008f\u00fb\u00e3\030\u00a3\n\u00a4e\u00ab\u008d\u00e6{\u00ef\002\u00b4\004\0149\u00cb\u008a\u00f1;\013\u00a5\u00f4\u00a6\u00d2.\u0099\u0082\010}\u00a6\017\u00e5a\005T\u00c1";
					chunkLength = ')';
					key = 50;
					position = 0;
					lastBlob = true;
				} else {
					break;
				}
			}
			ENCODED_STRINGS = texts;
			DECODED_STRINGS = new String[53];
			// These four slots are resolved eagerly; every other slot is resolved on its first
			// decodeString call.
			FOURTH_TEXT = decodeString(-2287, 22006);
			THIRD_TEXT = decodeString(-2244, -29527);
			FIRST_TEXT = decodeString(-2259, 24393);
			SECOND_TEXT = decodeString(-2255, -1168);
		}

		public CatalogThread(BlockingQueue<Request> inQueue,
				BlockingQueue<Response> outQueue, CountDownLatch startLatch) {
			this.inQueue = inQueue;
			this.outQueue = outQueue;
			this.startLatch = startLatch;
			// The thread name comes from a stored string.
			this.setName(decodeString(-2256, 24913));
			// Daemon, so a worker left blocked on its queue does not keep the JVM alive.
			this.setDaemon(true);
		}

		@Override
		public void run() {
			try {
				this.adminClient = new AdminClient();
				// Builds a child class loader over one jar from the ArcGIS library directory, with
				// the current context loader as parent. It is installed on this thread before
				// engine setup, so code that consults the thread's context loader from then on
				// finds that jar.
				File jarFile = new File(PathFinder.getArcGISLibDir(false)
						+ File.separator + decodeString(-2280, 8765));

				SOThreadClassLoader classLoader = new SOThreadClassLoader(
						new URL[] { jarFile.toURI().toURL() },
						getContextClassLoader());
				setContextClassLoader(classLoader);

				logger.log(Level.FINE, CatalogLogCode.INIT_ENGINE, new String[0]);
				EngineInitializer.initializeServer(EsriProductCode.SERVER.toInt());

				// License initialization comes after the engine is initialized.
				logger.log(Level.FINE, CatalogLogCode.INIT_LICENSE, new String[0]);
				new AoInitialize().initialize(30);
			} catch (Throwable e) {
				logger.log(Level.SEVERE,
						CatalogLogCode.CATALOG_STARTUP_FAILED, e);
				Response response = new EmptyResponse();
				response.setException(e);
				enqueueResponse(response);
				return;
			} finally {
				this.startLatch.countDown();
			}

			// The flag is checked only between requests; a thread blocked in take is woken by the
			// ShutdownRequest that stopThread queues.
			while (!this.stopRequested) {
				try {
					Request request = dequeueRequest();
					// null arrives when take was interrupted. Both null and a ShutdownRequest end
					// the thread without sending a response.
					if ((request == null)
							|| (request instanceof ShutdownRequest)) {
						logger.log(Level.FINE, CatalogLogCode.SHUTTING_DOWN, new String[0]);
						return;
					}

					// Each request yields one response: either the built one or an error response
					// from one of the catches below.
					enqueueResponse(buildResponse(request));
				} catch (AutomationException ex) {
					// Rewrites the engine message with replaceAll, whose first argument is a
					// regular expression, inserting the error code in hex; a code of 255 inserts
					// ff. Unlike the other branches, this log call carries no stack trace.
					String msg = ex
							.getMessage()
							.replaceAll(
									decodeString(-2299, -25778),
									decodeString(-2278, 881) + Long.toHexString(ex.getCode()) + "");

					logger.log(
							Level.SEVERE,
							CatalogLogCode.ERROR_PROCESSING_CATALOG_REQUEST
									.params(msg), new String[0]);
					Response response = new EmptyResponse();
					response.setException(ex);
					enqueueResponse(response);
				} catch (IOException ex) {
					logger.log(
							Level.SEVERE,
							CatalogLogCode.ERROR_PROCESSING_CATALOG_REQUEST
									.params(ex.getLocalizedMessage()), ex);

					Response response = new EmptyResponse();
					response.setException(ex);
					enqueueResponse(response);
				} catch (UnsupportedOperationException ex) {
					logger.log(
							Level.SEVERE,
							CatalogLogCode.ERROR_PROCESSING_CATALOG_REQUEST
									.params(ex.getLocalizedMessage()), ex);
					Response response = new EmptyResponse();
					response.setException(ex);
					enqueueResponse(response);
				} catch (RuntimeException ex) {
					logger.log(
							Level.SEVERE,
							CatalogLogCode.ERROR_PROCESSING_CATALOG_REQUEST
									.params(ex.getLocalizedMessage()), ex);
					Response response = new EmptyResponse();
					response.setException(ex);
					enqueueResponse(response);
				} catch (Exception ex) {
					logger.log(
							Level.SEVERE,
							CatalogLogCode.ERROR_PROCESSING_CATALOG_REQUEST
									.params(ex.getLocalizedMessage()), ex);
					Response response = new EmptyResponse();
					response.setException(ex);
					enqueueResponse(response);
				}
			}
		}

		private Response buildResponse(Request request)
				throws AutomationException, IOException, Exception {
			// BinaryRequest is tested first. A request of neither type becomes an IOException,
			// which run turns into an error response.
			if ((request instanceof BinaryRequest)) {
				return buildBinaryResponse((BinaryRequest) request);
			}
			if ((request instanceof SoapRequest)) {
				return buildSoapResponse((SoapRequest) request);
			}

			throw new IOException(
					CatalogLogCode.UNKNOWN_REQUEST_TYPE.message());
		}

		private Response buildSoapResponse(SoapRequest soapRequest)
				throws AutomationException, IOException, Exception {
			String inputXMLString = soapRequest.getSoapRequest();
			this.logger.debug(decodeString(-2250, 20470));
			// Parses the SOAP text into an engine Message through an XML stream.
			IXMLStream xmlStream = new XMLStream();
			xmlStream.loadFromString(inputXMLString);
			IMessage inMessage = new com.esri.arcgis.system.Message();
			inMessage.readXML((IStream) xmlStream);

			Map props = new HashMap<String, String>();
			// Optional environment properties travel as one JSON text under a stored key; when
			// they are absent, an empty map is passed on.
			String encodedEnvProps = soapRequest.getAllEnvProperties().get(
					decodeString(-2243, -7035));
			if (encodedEnvProps != null) {
				props = JSONUtil.toMap(new JSONObject(encodedEnvProps));
			}
			IMessage outMessage = dispatchMessage(inMessage,
					soapRequest.getRequestURL(), soapRequest.getFolderName(),
					soapRequest.getSecurityCredential(), props);

			this.logger.debug(decodeString(-2270, -20054));
			// A fresh stream holds the reply so that no request XML is carried over.
			xmlStream = new XMLStream();
			outMessage.writeXML((IStream) xmlStream);
			String responseAsXMLStr = xmlStream.saveToString();
			return new SoapResponse(responseAsXMLStr);
		}

		private Response buildBinaryResponse(BinaryRequest binaryRequest)
				throws AutomationException, IOException, Exception {
			this.logger.debug(decodeString(-2253, -11879));
			MemoryBlobStream memoryBlobStream = new MemoryBlobStream();
			int inputLength = binaryRequest.getBinaryRequest().length;
			// The whole byte array is imported, then loaded as a persisted Message.
			memoryBlobStream.importFromMemory(
					binaryRequest.getBinaryRequest(), inputLength);
			com.esri.arcgis.system.Message inMessage = new com.esri.arcgis.system.Message();
			inMessage.load(memoryBlobStream);

			Map props = new HashMap<String, String>();
			String encodedEnvProps = binaryRequest.getAllEnvProperties().get(
					decodeString(-2301, -8815));
			if (encodedEnvProps != null) {
				props = JSONUtil.toMap(new JSONObject(encodedEnvProps));
			}
			IMessage outMessage = dispatchMessage(inMessage,
					binaryRequest.getRequestURL(),
					binaryRequest.getFolderName(),
					binaryRequest.getSecurityCredential(), props);

			// Fresh blob stream for the reply.
			memoryBlobStream = new MemoryBlobStream();

			this.logger.debug(decodeString(-2241, 21455));
			// The document version is set before save, so the reply is written in that stream
			// format.
			memoryBlobStream.setDocumentVersion(11);
			((IPersistStream) outMessage).save(memoryBlobStream, -1);

			// getSize sizes the buffer, and getMemory reports the bytes it wrote in
			// exportedSize[0]. copyOf trims the buffer to that count, so a 100-byte buffer with 80
			// bytes written yields 80 bytes.
			byte[] memory = new byte[memoryBlobStream.getSize()];
			int[] exportedSize = new int[1];
			memoryBlobStream.getMemory(memory, exportedSize);
			return new BinaryResponse(java.util.Arrays.copyOf(memory, exportedSize[0]));
		}

		private IMessage dispatchMessage(IMessage inMessage,
				String adminRequestUrl, String folderName,
				SecurityCredential credentials, Map<String, String> props)
				throws AutomationException, IOException, Exception {
			// A NullPointerException is reported by run's RuntimeException branch as an error
			// response.
			if (inMessage == null) {
				throw new NullPointerException(
						CatalogLogCode.INPUT_MESSAGE_MUST_NOT_BE_NULL
								.message());
			}

			String messageName = inMessage.getName();

			// The name is compared without case against seven stored names, each mapped to one
			// builder. Only the two service-listing builders receive the properties map.
			if (messageName.equalsIgnoreCase(decodeString(-2276, -30197))) {
				return buildFolderServicesMessage(inMessage, adminRequestUrl,
						folderName, credentials, props);
			}
			if (messageName.equalsIgnoreCase(decodeString(-2286, -26738))) {
				return buildServiceDescriptionsMessage(inMessage,
						adminRequestUrl, folderName, credentials, props);
			}
			if (messageName.equalsIgnoreCase(decodeString(-2242, -3796))) {
				return buildFolderNamesMessage(inMessage, folderName,
						credentials);
			}
			if (messageName.equalsIgnoreCase(decodeString(-2304, 9730))) {
				return buildMessageVersionMessage(inMessage);
			}
			if (messageName.equalsIgnoreCase(decodeString(-2245, -15796))) {
				return buildMessageFormatMessage(inMessage);
			}
			if (messageName.equalsIgnoreCase(decodeString(-2266, -14789))) {
				return buildTokenServiceUrlMessage(inMessage, adminRequestUrl);
			}
			if (messageName.equalsIgnoreCase(decodeString(-2271, 31874))) {
				return buildTokenMessage(inMessage);
			}

			// An unmatched name becomes an IOException, which run returns as an error response.
			throw new IOException(CatalogLogCode.UNKNOWN_REQUEST_TYPE.message());
		}

		private IMessage buildTokenMessage(IMessage inMessage) throws Exception {
			this.logger
					.debug(decodeString(-2283, -1362));
			IMessage outMessage = new com.esri.arcgis.system.Message();

			// The reply reuses the request's namespace when there is one, as in every builder
			// here.
			if (inMessage.getNamespaceURI() != null) {
				outMessage.setNamespaceURI(inMessage.getNamespaceURI());
			}
			boolean isTokenRequired = adminClient.isTokenRequired();
			outMessage.setName(decodeString(-2285, 10645));
			outMessage.getParameters().addBoolean(decodeString(-2247, -22301),
					isTokenRequired);
			return outMessage;
		}

		private IMessage buildTokenServiceUrlMessage(IMessage inMessage,
				String adminRequestUrl) throws Exception {
			this.logger
					.debug(decodeString(-2303, 22858));

			IMessage outMessage = new com.esri.arcgis.system.Message();

			if (inMessage.getNamespaceURI() != null) {
				outMessage.setNamespaceURI(inMessage.getNamespaceURI());
			}

			// String.replace removes every literal occurrence of a stored substring from the admin
			// URL, giving the base that the token path is appended to.
			String base = adminRequestUrl.replace(decodeString(-2257, 31708), "");

			String tokenServiceUrl = this.adminClient.getTokenServiceURL();
			// A null or empty admin answer yields an empty string parameter rather than the bare
			// base URL.
			if ((tokenServiceUrl != null) && (!tokenServiceUrl.equals(""))) {
				tokenServiceUrl = base + tokenServiceUrl;

				String webServerHomeDir = PathFinder.getWebServerHomeDir(false);
				// A positive SSL port from the web server's configuration switches the built URL
				// to https; zero or a negative value leaves it unchanged.
				int sslPort = TomcatUtil.isSSLEnabled(webServerHomeDir);

				if (sslPort > 0) {
					tokenServiceUrl = TomcatUtil
							.convertToHttpsURL(tokenServiceUrl);
				}
			}
			else {
				tokenServiceUrl = "";
			}

			outMessage.setName(decodeString(-2261, -29466));
			outMessage.getParameters().addString(decodeString(-2288, 20660),
					tokenServiceUrl);
			return outMessage;
		}

		private IMessage buildMessageFormatMessage(IMessage inMessage)
				throws Exception {
			this.logger.debug(decodeString(-2262, 29744));
			IMessage outMessage = new com.esri.arcgis.system.Message();

			if (inMessage.getNamespaceURI() != null) {
				outMessage.setNamespaceURI(inMessage.getNamespaceURI());
			}
			String messageFormat = this.adminClient.getMessageFormat();
			// With no format, the reply carries only the namespace: no name and no parameter.
			if (messageFormat == null) {
				return outMessage;
			}

			outMessage.setName(decodeString(-2249, 4484));
			outMessage.getParameters().addString(decodeString(-2251, -1967),
					messageFormat);
			return outMessage;
		}

		private IMessage buildMessageVersionMessage(IMessage inMessage)
				throws Exception {
			this.logger.debug(decodeString(-2258, 799));
			IMessage outMessage = new com.esri.arcgis.system.Message();

			if (inMessage.getNamespaceURI() != null) {
				outMessage.setNamespaceURI(inMessage.getNamespaceURI());
			}
			String messageVersion = this.adminClient.getMessageVersion();
			// As with the format, a null version yields a reply with no name or parameter.
			if (messageVersion == null) {
				return outMessage;
			}

			outMessage.setName(decodeString(-2252, -13115));
			outMessage.getParameters().addString(decodeString(-2254, 26114),
					messageVersion);
			return outMessage;
		}

		private IMessage buildFolderNamesMessage(IMessage inMessage,
				String folderName, SecurityCredential credentials)
				throws Exception {
			this.logger.debug(decodeString(-2279, -30976));
			IMessage outMessage = new com.esri.arcgis.system.Message();

			if (inMessage.getNamespaceURI() != null) {
				outMessage.setNamespaceURI(inMessage.getNamespaceURI());
			}
			String[] folderNames = new String[0];
			// Only a blank folder with credentials gets a per-user answer: a federated server
			// lists all folders, and otherwise the list is filtered by user and roles. A named
			// folder or missing credentials falls back to getFolderNames(null, null).
			if ((isBlank(folderName)) && (credentials != null)) {
				if (SiteManager.getInstance().getSecurityManager()
						.isFederatedServer()) {
					folderNames = this.adminClient.getFolderNames();
				} else {
					folderNames = this.adminClient.getFolderNames(
							credentials.getUsername(),
							parseRoles(credentials.getRoles()));
				}
			} else {
				folderNames = this.adminClient.getFolderNames(null, null);
			}
			IStringArray folders = new StrArray();
			// A null list yields an empty array, and blank names are dropped, so {"A", "", null,
			// "B"} becomes A, B.
			if (folderNames != null) {
				for (String folder : folderNames) {
					if (!isBlank(folder)) {
						folders.add(folder);
					}
				}
			}
			outMessage.setName(decodeString(-2264, 20665));
			outMessage.getParameters().addObject(decodeString(-2273, 8706), folders);

			return outMessage;
		}

		private IMessage buildServiceDescriptionsMessage(IMessage inMessage,
				String adminRequestUrl, String folderName,
				SecurityCredential credentials, Map<String, String> props)
				throws Exception {
			this.logger.debug(decodeString(-2248, -27005));
			IServiceDescriptionArray serviceDescriptions = new IServiceDescriptionArrayProxy(
					decodeString(-2277, -23505), decodeString(-2284, -3808), null);
			// catalog is an optional folder named inside the request message; a position below
			// zero is treated as absent.
			String catalog = null;
			IXMLSerializeData parameters = inMessage.getParameters();
			int position = parameters.find(decodeString(-2282, -8403));
			if (position >= 0) {
				catalog = parameters.getString(position);
			}

			// There are four cases. A folder in the URL with no conflicting catalog lists that
			// folder unprefixed, and a folder with a different catalog lists nothing. With
			// neither, the root is listed and then every folder with folder/ prefixes; with only a
			// catalog, that folder is listed with its prefix.
			if (!isBlank(folderName)) {
				// Compared without case, so folder Maps and catalog maps match.
				if ((catalog == null) || (folderName.equalsIgnoreCase(catalog))) {
					if (credentials != null) {
						ServiceCfg[] serviceCfgs = null;
						if (SiteManager.getInstance().getSecurityManager()
								.isFederatedServer()) {
							serviceCfgs = this.adminClient
									.getServiceCfgsInFederatedMode(folderName,
											Privilege.ACCESS, props);
						} else {
							serviceCfgs = this.adminClient.getServiceCfgs(
									folderName, credentials.getUsername(),
									parseRoles(credentials.getRoles()));
						}
						appendServiceDescriptions(null, serviceCfgs,
								adminRequestUrl, serviceDescriptions);
					} else {
						ServiceCfg[] serviceCfgs = this.adminClient
								.getServiceCfgs(folderName, null, null);
						appendServiceDescriptions(null, serviceCfgs,
								adminRequestUrl, serviceDescriptions);
					}
				}
			} else if (catalog == null) {
				if (credentials != null) {
					ServiceCfg[] serviceCfgs = null;
					if (SiteManager.getInstance().getSecurityManager()
							.isFederatedServer()) {
						serviceCfgs = this.adminClient
								.getServiceCfgsInFederatedMode("",
										Privilege.ACCESS, props);
					} else {
						serviceCfgs = this.adminClient.getServiceCfgs("",
								credentials.getUsername(),
								parseRoles(credentials.getRoles()));
					}

					appendServiceDescriptions(null, serviceCfgs,
							adminRequestUrl, serviceDescriptions);
				} else {
					ServiceCfg[] serviceCfgs = this.adminClient
							.getServiceCfgs("", null, null);

					appendServiceDescriptions(null, serviceCfgs,
							adminRequestUrl, serviceDescriptions);
				}

				// This folder list is unfiltered; access is filtered per folder through the
				// credential-aware lookups, using the one-argument form when there are no
				// credentials.
				String[] folderNames = this.adminClient.getFolderNames();
				for (String folder : folderNames) {
					ServiceCfg[] serviceCfgs = null;
					if (credentials == null) {
						serviceCfgs = this.adminClient
								.getServiceCfgs(folder);
					} else if (SiteManager.getInstance().getSecurityManager()
							.isFederatedServer()) {
						serviceCfgs = this.adminClient
								.getServiceCfgsInFederatedMode(folder,
										Privilege.ACCESS, props);
					} else {
						serviceCfgs = this.adminClient.getServiceCfgs(
								folder, credentials.getUsername(),
								parseRoles(credentials.getRoles()));
					}

					appendServiceDescriptions(folder, serviceCfgs,
							adminRequestUrl, serviceDescriptions);
				}
			} else if (credentials != null) {
				ServiceCfg[] serviceCfgs = null;
				if (SiteManager.getInstance().getSecurityManager()
						.isFederatedServer()) {
					serviceCfgs = this.adminClient
							.getServiceCfgsInFederatedMode(catalog,
									Privilege.ACCESS, props);
				} else {
					serviceCfgs = this.adminClient.getServiceCfgs(catalog,
							credentials.getUsername(),
							parseRoles(credentials.getRoles()));
				}
				// Passing null makes appendServiceDescriptions create a new array, which replaces
				// the empty one built above.
				serviceDescriptions = appendServiceDescriptions(catalog,
						serviceCfgs, adminRequestUrl, null);
			} else {
				ServiceCfg[] serviceCfgs = this.adminClient.getServiceCfgs(
						catalog, null, null);
				serviceDescriptions = appendServiceDescriptions(catalog,
						serviceCfgs, adminRequestUrl, null);
			}

			IMessage outMessage = new com.esri.arcgis.system.Message();

			if (inMessage.getNamespaceURI() != null) {
				outMessage.setNamespaceURI(inMessage.getNamespaceURI());
			}

			outMessage.setName(decodeString(-2272, -9096));
			outMessage.getParameters().addObject(decodeString(-2267, -1846),
					serviceDescriptions);

			return outMessage;
		}

		private IMessage buildFolderServicesMessage(IMessage inMessage,
				String adminRequestUrl, String folderName,
				SecurityCredential credentials, Map<String, String> props)
				throws Exception {
			this.logger.debug(decodeString(-2302, -21731));
			IServiceDescriptionArray serviceDescriptions = new IServiceDescriptionArrayProxy(
					decodeString(-2277, -23505), decodeString(-2284, -3808), null);
			IMessage outMessage = new com.esri.arcgis.system.Message();
			if (inMessage.getNamespaceURI() != null) {
				outMessage.setNamespaceURI(inMessage.getNamespaceURI());
			}
			// For a blank folder, root services come first, then each folder's services with
			// folder/ prefixes. With credentials, the folder list itself is filtered by user and
			// roles, unlike in buildServiceDescriptionsMessage.
			if (isBlank(folderName)) {
				if (credentials != null) {
					ServiceCfg[] serviceCfgs = null;
					if (SiteManager.getInstance().getSecurityManager()
							.isFederatedServer()) {
						serviceCfgs = this.adminClient
								.getServiceCfgsInFederatedMode("",
										Privilege.ACCESS, props);
					} else {
						serviceCfgs = this.adminClient.getServiceCfgs("",
								credentials.getUsername(),
								parseRoles(credentials.getRoles()));
					}

					appendServiceDescriptions(null, serviceCfgs,
							adminRequestUrl, serviceDescriptions);
				} else {
					ServiceCfg[] serviceCfgs = this.adminClient
							.getServiceCfgs("", null, null);

					appendServiceDescriptions(null, serviceCfgs,
							adminRequestUrl, serviceDescriptions);
				}

				if (credentials != null) {
					// Roles are parsed once and reused for the folder list and for every
					// per-folder lookup.
					List<String> roles = parseRoles(credentials.getRoles());
					String[] folderNames = this.adminClient.getFolderNames(
							credentials.getUsername(), roles);

					for (String folder : folderNames) {
						ServiceCfg[] serviceCfgs = null;
						if (SiteManager.getInstance().getSecurityManager()
								.isFederatedServer()) {
							serviceCfgs = this.adminClient
									.getServiceCfgsInFederatedMode(folder,
											Privilege.ACCESS, props);
						} else {
							serviceCfgs = this.adminClient.getServiceCfgs(
									folder, credentials.getUsername(),
									roles);
						}
						appendServiceDescriptions(folder, serviceCfgs,
								adminRequestUrl, serviceDescriptions);
					}
				} else {
					String[] folderNames = this.adminClient.getFolderNames(
							null, null);
					for (String folder : folderNames) {
						ServiceCfg[] serviceCfgs = this.adminClient
								.getServiceCfgs(folder, null, null);

						appendServiceDescriptions(folder, serviceCfgs,
								adminRequestUrl, serviceDescriptions);
					}
				}
			} else {
				// For a named folder, its services are listed unprefixed. This branch sets the
				// same name and parameter as the tail below and returns early.
				if (credentials != null) {
					ServiceCfg[] serviceCfgs = null;
					if (SiteManager.getInstance().getSecurityManager()
							.isFederatedServer()) {
						serviceCfgs = this.adminClient
								.getServiceCfgsInFederatedMode(folderName,
										Privilege.ACCESS, props);
					} else {
						serviceCfgs = this.adminClient.getServiceCfgs(
								folderName, credentials.getUsername(),
								parseRoles(credentials.getRoles()));
					}
					serviceDescriptions = appendServiceDescriptions(null,
							serviceCfgs, adminRequestUrl, null);
				} else {
					ServiceCfg[] serviceCfgs = this.adminClient.getServiceCfgs(
							folderName, null, null);

					serviceDescriptions = appendServiceDescriptions(null,
							serviceCfgs, adminRequestUrl, null);
				}

				outMessage.setName(decodeString(-2275, 3298));
				outMessage.getParameters().addObject(
						decodeString(-2260, -17911), serviceDescriptions);

				return outMessage;
			}

			outMessage.setName(decodeString(-2275, 3298));
			outMessage.getParameters().addObject(
					decodeString(-2260, -17911), serviceDescriptions);

			return outMessage;
		}

		/**
		 * Adds one entry for each started, non-deprecated service and one for each enabled
		 * extension of it, then returns the array it filled; a null array starts a new one.
		 */
		private IServiceDescriptionArray appendServiceDescriptions(
				String folderName, ServiceCfg[] serviceCfgs,
				String adminRequestUrl,
				IServiceDescriptionArray serviceDescriptions)
				throws Exception {
			if (serviceDescriptions == null) {
				serviceDescriptions = new IServiceDescriptionArrayProxy(
						decodeString(-2281, -29403), decodeString(-2274, 19274), null);
			}
			// With no configs, the array is returned unchanged, possibly still empty.
			if (serviceCfgs == null) {
				return serviceDescriptions;
			}
			for (ServiceCfg serviceCfg : serviceCfgs) {
				// Services that are not configured as STARTED, and deprecated ones, are left out
				// together with their extensions.
				if ((serviceCfg.getConfiguredState() != com.esri.arcgis.discovery.admin.State.STARTED)
						|| (serviceCfg.isDeprecated()))
					continue;
				IServiceDescription3Proxy serviceDescription = new IServiceDescription3Proxy(
						decodeString(-2268, 18484), decodeString(-2263, -26751), null);
				if (serviceCfg.getName() != null) {
					// With folder F and service S the name becomes F/S; with no folder it stays S.
					String identifier = serviceCfg.getName();
					if (!isBlank(folderName)) {
						identifier = folderName + "/" + identifier;
					}
					serviceDescription.setName(identifier);
				}
				if (serviceCfg.getType() != null) {
					serviceDescription.setType(serviceCfg.getType()
							.toString());
				}
				if (serviceCfg.getDescription() != null) {
					serviceDescription.setDescription(serviceCfg
							.getDescription());
				}
				if (serviceCfg.getCapabilities() != null) {
					serviceDescription.setCapabilities(serviceCfg
							.getCapabilities());
				}
				// The URL is built as base/F/S/T, or base/S/T without a folder, where T is the
				// service type.
				String serviceUrl = adminRequestUrl + "/";

				if (!isBlank(folderName)) {
					serviceUrl = serviceUrl + folderName + "/";
				}
				serviceUrl = serviceUrl + serviceCfg.getName() + "/"
						+ serviceCfg.getType();
				serviceDescription.setURL(serviceUrl);

				serviceDescriptions.add(serviceDescription);
				Map<String, Extension> extensions = serviceCfg
						.getAllExtensions();

				// Each enabled extension E gets its own entry with the service's name and
				// description, type E, the service type as parent and URL base/F/S/T/E. Its
				// capabilities come from the extension, not from the service.
				for (String extensionName : extensions.keySet()) {
					Extension extension = extensions
							.get(extensionName);
					if (!extension.isEnabled()) {
						continue;
					}
					serviceDescription = new IServiceDescription3Proxy(
							decodeString(-2246, 6259), decodeString(-2265, -17352), null);
					if (serviceCfg.getName() != null) {
						String identifier = serviceCfg.getName();
						if (!isBlank(folderName)) {
							identifier = folderName + "/" + identifier;
						}
						serviceDescription.setName(identifier);
					}
					serviceDescription.setType(extensionName);
					serviceDescription
							.setParentType(serviceCfg.getType());

					if (serviceCfg.getDescription() != null) {
						serviceDescription.setDescription(serviceCfg
								.getDescription());
					}
					if (extension.getCapabilities() != null) {
						serviceDescription.setCapabilities(extension
								.getCapabilities());
					}
					serviceDescription.setURL(serviceUrl + "/"
							+ extensionName);
					serviceDescriptions.add(serviceDescription);
				}

			}

			return serviceDescriptions;
		}

		public void stopThread() {
			this.stopRequested = true;
			// notifyAll wakes threads waiting on the queue's monitor; the take in dequeueRequest
			// is woken by the ShutdownRequest added next.
			synchronized (this.inQueue) {
				this.inQueue.notifyAll();
			}
			// It is added at the tail, behind any pending requests. Because run rechecks
			// stopRequested after each request, the thread exits after the current one and leaves
			// later queued entries unanswered.
			this.inQueue.add(new ShutdownRequest());
			this.logger.debug(decodeString(-2269, 26571));
		}

		public void setLogger(Logger logger) {
			this.logger = logger;
		}

		/**
		 * Only null and the empty string count as blank; a single space does not.
		 */
		private boolean isBlank(String string) {
			return (string == null) || (string.equals(""));
		}

		private void enqueueResponse(Response response) {
			// An interrupted put loses this response, and the thread keeps running.
			try {
				this.outQueue.put(response);
			} catch (InterruptedException e) {
				logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN, new String[0]);
			}
		}

		private Request dequeueRequest() {
			// Returns null on interrupt, which run treats like a shutdown request.
			try {
				return this.inQueue.take();
			} catch (InterruptedException e) {
				logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN, new String[0]);
			}
			return null;
		}

		/**
		 * Splits on commas, skips empty tokens and trims the rest, so "a, b,,c" gives [a, b, c]
		 * and null gives an empty list. A token of only spaces is not empty before trimming, so it
		 * is kept as an empty string.
		 */
		private List<String> parseRoles(String allRoles)
				throws UnsupportedOperationException {
			List<String> roles = new ArrayList<String>();
			if (allRoles == null) {
				return roles;
			}
			
			String[] tokens = allRoles.split(",");
			for (String token : tokens) {
				if (!token.equals("")) {
					roles.add(token.trim());
				}
			}
			return roles;
		}

		// Removes the second layer of encoding from a stored string and caches the result.
		private static String decodeString(int id, int seed) {
			// The low 16 bits of id XOR this constant select one of the 53 slots.
			int index = (id ^ 0xfffff731) & 0xffff;
			// Each slot is computed once, then served from DECODED_STRINGS.
			if (DECODED_STRINGS[index] == null) {
				char[] chars = ENCODED_STRINGS[index].toCharArray();
				int[] table = {
						214, 148, 207, 110, 33, 248, 208, 210, 251, 133,
						89, 10, 250, 11, 189, 126, 85, 212, 93, 242,
						249, 247, 252, 47, 163, 238, 216, 145, 7, 91,
						137, 68, 97, 22, 219, 18, 20, 94, 117, 130,
						37, 90, 79, 231, 81, 88, 51, 105, 203, 38,
						115, 17, 75, 56, 223, 29, 12, 136, 185, 139,
						141, 173, 147, 40, 127, 82, 192, 160, 39, 50,
						24, 167, 3, 222, 178, 2, 65, 57, 78, 155,
						245, 201, 77, 149, 6, 240, 98, 15, 69, 14,
						83, 195, 162, 171, 121, 220, 118, 183, 152, 187,
						213, 174, 125, 228, 206, 42, 232, 5, 19, 23,
						62, 4, 230, 8, 16, 71, 138, 59, 67, 92,
						165, 226, 177, 84, 111, 244, 156, 157, 140, 86,
						205, 253, 135, 202, 153, 164, 217, 237, 236, 221,
						76, 112, 175, 198, 66, 58, 34, 193, 254, 144,
						180, 49, 108, 114, 243, 63, 35, 72, 87, 227,
						53, 143, 194, 211, 109, 184, 61, 166, 26, 239,
						120, 55, 229, 246, 46, 134, 41, 176, 45, 30,
						104, 154, 182, 64, 60, 21, 74, 132, 52, 113,
						196, 168, 102, 235, 9, 199, 181, 31, 124, 225,
						172, 190, 70, 255, 54, 116, 131, 204, 142, 1,
						123, 13, 179, 106, 32, 186, 28, 100, 122, 159,
						233, 43, 107, 128, 73, 224, 25, 103, 209, 188,
						241, 101, 99, 234, 200, 191, 158, 170, 119, 215,
						169, 48, 96, 197, 27, 95, 44, 146, 36, 218,
						151, 129, 80, 0, 150, 161 };
				// The low byte of the first char picks a shift from the 256-entry table, and that
				// shift is subtracted from both bytes of the seed.
				int shift = table[chars[0] & 0xff];
				// The even key starts from the low byte of seed and the odd key from the next
				// byte, each minus shift and wrapped into 0..255. For seed 0x1234 and shift 0x40,
				// even = 0x34 - 0x40 + 256 = 0xF4 and odd = 0x12 - 0x40 + 256 = 0xD2.
				int evenKey = (seed & 0xff) - shift;
				if (evenKey < 0) {
					evenKey += 256;
				}
				int oddKey = ((seed & 0xffff) >>> 8) - shift;
				if (oddKey < 0) {
					oddKey += 256;
				}
				// Even and odd positions keep separate running keys. After each char, the key is
				// rotated right by 3 within 8 bits and XORed with the char just produced, so each
				// output depends on the earlier chars of the same parity.
				for (int k = 0; k < chars.length; k++) {
					if (k % 2 == 0) {
						chars[k] = (char) (chars[k] ^ evenKey);
						evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[k]) & 0xff;
					} else {
						chars[k] = (char) (chars[k] ^ oddKey);
						oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[k]) & 0xff;
					}
				}
				// Interned and cached so that later calls for this slot skip the loop.
				DECODED_STRINGS[index] = new String(chars).intern();
			}
			return DECODED_STRINGS[index];
		}

	}

}
