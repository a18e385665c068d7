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
import com.esri.arcgis.server.IServiceDescription3;
import com.esri.arcgis.server.IServiceDescription3Proxy;
import com.esri.arcgis.server.IServiceDescriptionArray;
import com.esri.arcgis.server.IServiceDescriptionArrayProxy;
import com.esri.arcgis.system.AoInitialize;
import com.esri.arcgis.system.EngineInitializer;
import com.esri.arcgis.system.IDocumentVersion;
import com.esri.arcgis.system.IMemoryBlobStream2;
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

public class Catalog {

	protected String id = null;

	protected CatalogThread catalogThread = null;

	protected BlockingQueue<Request> inQueue = new LinkedBlockingQueue<Request>();

	protected BlockingQueue<Response> outQueue = new LinkedBlockingQueue<Response>();

	protected Logger logger = null;

	public void init(String id) throws Exception {
		Args.checkForNull(new Object[] { id });
		this.id = id;
		logger = LoggerFactory.getServerLogger(
				PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false),
				PathFinder.getDefaultStatsDir());

		CountDownLatch startLatch = new CountDownLatch(1);
		catalogThread = new CatalogThread(inQueue, outQueue, startLatch);
		catalogThread.setLogger(logger);
		catalogThread.start();

		startLatch.await();

		synchronized (outQueue) {
			if (outQueue.peek() != null) {
				Response response = outQueue.poll();
				if ((response != null) && (response.getException() != null)) {
					Throwable ex = response.getException();
					logger.log(Level.SEVERE, CatalogLogCode.INTERNAL_SERVER_ERROR.params(ex
							.getLocalizedMessage()), ex);
					throw new RuntimeException(ex);
				}
			}
		}
	}

	public String getCatalogID() {
		return this.id;
	}

	protected Response handleRequest(Request request) throws Exception {
		logger.log(Level.FINE, CatalogLogCode.REQUEST_RECEIVED, new String[0]);
		if (request == null) {
			logger.log(Level.SEVERE, CatalogLogCode.REQUEST_CANNOT_BE_NULL, new String[0]);
			throw new Exception(
					CatalogLogCode.REQUEST_CANNOT_BE_NULL.message());
		}
		enqueueRequest(request);
		Response response = dequeueResponse();
		if (response.getException() != null) {
			throw new Exception(response.getException());
		}

		logger.log(Level.FINE, CatalogLogCode.PROCESSED_REQUEST, new String[0]);

		return response;
	}

	public void cleanup() {
		if ((this.catalogThread == null) || (!this.catalogThread.isAlive())) {
			return;
		}
		this.catalogThread.stopThread();
	}

	protected void enqueueRequest(Request req) {
		try {
			this.inQueue.put(req);
		} catch (InterruptedException e) {
			logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN, new String[0]);
		}
	}

	protected Response dequeueResponse() {
		try {
			return this.outQueue.take();
		} catch (InterruptedException e) {
			logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN, new String[0]);
		}
		return null;
	}

	private class CatalogThread extends Thread {

		private static final String FIRST_TEXT;

		private static final String SECOND_TEXT;

		private static final String THIRD_TEXT;

		private static final String FOURTH_TEXT;

		protected BlockingQueue<Request> inQueue = new LinkedBlockingQueue<Request>();

		protected BlockingQueue<Response> outQueue = new LinkedBlockingQueue<Response>();

		private boolean stopRequested = false;

		private Logger logger = LoggerFactory.getServerLogger(
				PathFinder.getDefaultLogHomeDir(),
				PathFinder.getEtcDir(false),
				PathFinder.getDefaultStatsDir());

		private CountDownLatch startLatch = null;

		private AdminClient adminClient = null;

		private static final String[] ENCODED_STRINGS;

		private static final String[] DECODED_STRINGS;

		// Splits the packed blobs into chunks (each prefixed by its length)
		// and removes the first layer of encoding from every chunk.
		static {
			String[] texts = new String[53];
			int count = 0;
			int[] mask = { 16, 20, 2, 123, 24, 123, 43 };
			String blob = "";
			int chunkLength = '$';
			int key = 24;
			int position = 0;
			boolean lastBlob = false;
			while (true) {
				char[] chars = blob.substring(position, position + chunkLength)
						.toCharArray();
				int index = 0;
				do {
					chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
					index++;
				} while (index < chars.length);
				texts[count++] = new String(chars).intern();
				position += chunkLength;
				if (position < blob.length()) {
					chunkLength = blob.charAt(position);
					position++;
				} else if (!lastBlob) {
					blob = "";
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
			this.setName(decodeString(-2256, 24913));
			this.setDaemon(true);
		}

		@Override
		public void run() {
			try {
				this.adminClient = new AdminClient();
				File jarFile = new File(PathFinder.getArcGISLibDir(false)
						+ File.separator + decodeString(-2280, 8765));

				SOThreadClassLoader classLoader = new SOThreadClassLoader(
						new URL[] { jarFile.toURI().toURL() },
						getContextClassLoader());
				setContextClassLoader(classLoader);

				logger.log(Level.FINE, CatalogLogCode.INIT_ENGINE, new String[0]);
				EngineInitializer.initializeServer(EsriProductCode.SERVER.toInt());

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

			while (!this.stopRequested) {
				try {
					Request request = dequeueRequest();
					if ((request == null)
							|| (((Object) request instanceof ShutdownRequest))) {
						logger.log(Level.FINE, CatalogLogCode.SHUTTING_DOWN, new String[0]);
						return;
					}

					enqueueResponse(buildResponse(request));
				} catch (AutomationException ex) {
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
					throw ex;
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
			if (((Object) request instanceof BinaryRequest)) {
				return buildBinaryResponse((BinaryRequest) (Object) request);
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
			IXMLStream xmlStream = new XMLStream();
			xmlStream.loadFromString(inputXMLString);
			IMessage inMessage = new com.esri.arcgis.system.Message();
			inMessage.readXML((IStream) xmlStream);

			Map props = new HashMap<String, String>();
			String encodedEnvProps = (String) soapRequest.getAllEnvProperties().get(
					decodeString(-2243, -7035));
			if (encodedEnvProps != null) {
				props = JSONUtil.toMap(new JSONObject(encodedEnvProps));
			}
			IMessage outMessage = dispatchMessage(inMessage,
					soapRequest.getRequestURL(), soapRequest.getFolderName(),
					soapRequest.getSecurityCredential(), props);

			this.logger.debug(decodeString(-2270, -20054));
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
			((IMemoryBlobStream2) memoryBlobStream).importFromMemory(
					binaryRequest.getBinaryRequest(), inputLength);
			com.esri.arcgis.system.Message inMessage = new com.esri.arcgis.system.Message();
			((IPersistStream) inMessage).load(memoryBlobStream);

			Map props = new HashMap<String, String>();
			String encodedEnvProps = (String) binaryRequest.getAllEnvProperties().get(
					decodeString(-2301, -8815));
			if (encodedEnvProps != null) {
				props = JSONUtil.toMap(new JSONObject(encodedEnvProps));
			}
			IMessage outMessage = dispatchMessage(inMessage,
					binaryRequest.getRequestURL(),
					binaryRequest.getFolderName(),
					binaryRequest.getSecurityCredential(), props);

			memoryBlobStream = new MemoryBlobStream();

			this.logger.debug(decodeString(-2241, 21455));
			((IDocumentVersion) memoryBlobStream).setDocumentVersion(11);
			((IPersistStream) outMessage).save(memoryBlobStream, -1);

			byte[] memory = null;
			int[] exportedSize = null;
			((IMemoryBlobStream2) memoryBlobStream).getMemory(memory, exportedSize);
			return new BinaryResponse(memory);
		}

		private IMessage dispatchMessage(IMessage inMessage,
				String adminRequestUrl, String folderName,
				SecurityCredential credentials, Map<String, String> props)
				throws AutomationException, IOException, Exception {
			if (inMessage == null) {
				throw new NullPointerException(
						CatalogLogCode.INPUT_MESSAGE_MUST_NOT_BE_NULL
								.message());
			}

			String messageName = inMessage.getName();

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

			return null;
		}

		private IMessage buildTokenMessage(IMessage inMessage) throws Exception {
			this.logger
					.debug(decodeString(-2283, -1362));
			IMessage outMessage = new com.esri.arcgis.system.Message();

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

			String base = adminRequestUrl.replace(decodeString(-2257, 31708), "");

			String tokenServiceUrl = this.adminClient.getTokenServiceURL();
			if ((tokenServiceUrl != null) && (!tokenServiceUrl.equals(""))) {
				tokenServiceUrl = base + tokenServiceUrl;

				String webServerHomeDir = PathFinder.getWebServerHomeDir(false);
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
			if (folderNames != null) {
				for (String folderName1 : folderNames) {
					if (!isBlank(folderName1)) {
						folders.add(folderName1);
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
			String catalog = null;
			IXMLSerializeData parameters = inMessage.getParameters();
			int position = parameters.find(decodeString(-2282, -8403));
			if (position >= 0) {
				catalog = parameters.getString(position);
			}

			if (!isBlank(folderName)) {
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

				String[] folderNames = this.adminClient.getFolderNames();
				for (String folderName1 : folderNames) {
					ServiceCfg[] serviceCfgs = this.adminClient
							.getServiceCfgs(folderName1);

					appendServiceDescriptions(folderName1, serviceCfgs,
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
					List<String> roles = parseRoles(credentials.getRoles());
					String[] folderNames = this.adminClient.getFolderNames(
							credentials.getUsername(), roles);

					for (String folderName1 : folderNames) {
						ServiceCfg[] serviceCfgs = null;
						if (SiteManager.getInstance().getSecurityManager()
								.isFederatedServer()) {
							serviceCfgs = this.adminClient
									.getServiceCfgsInFederatedMode(folderName1,
											Privilege.ACCESS, props);
						} else {
							serviceCfgs = this.adminClient.getServiceCfgs(
									folderName1, credentials.getUsername(),
									roles);
						}
						appendServiceDescriptions(folderName1, serviceCfgs,
								adminRequestUrl, serviceDescriptions);
					}
				} else {
					String[] folderNames = this.adminClient.getFolderNames(
							null, null);
					for (String folderName2 : folderNames) {
						ServiceCfg[] serviceCfgs = this.adminClient
								.getServiceCfgs(folderName2, null, null);

						appendServiceDescriptions(folderName2, serviceCfgs,
								adminRequestUrl, serviceDescriptions);
					}
				}
			} else {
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

		private IServiceDescriptionArray appendServiceDescriptions(
				String folderName, ServiceCfg[] serviceCfgs,
				String adminRequestUrl,
				IServiceDescriptionArray serviceDescriptions)
				throws Exception {
			if (serviceDescriptions == null) {
				serviceDescriptions = new IServiceDescriptionArrayProxy(
						decodeString(-2281, -29403), decodeString(-2274, 19274), null);
			}
			if (serviceCfgs == null) {
				return serviceDescriptions;
			}
			for (ServiceCfg serviceCfg : serviceCfgs) {
				if ((serviceCfg.getConfiguredState() != com.esri.arcgis.discovery.admin.State.STARTED)
						|| (serviceCfg.isDeprecated()))
					continue;
				IServiceDescription3Proxy serviceDescription = new IServiceDescription3Proxy(
						decodeString(-2268, 18484), decodeString(-2263, -26751), null);
				if (serviceCfg.getName() != null) {
					String identifier = serviceCfg.getName();
					if (!isBlank(folderName)) {
						identifier = folderName + "" + identifier;
					}
					((IServiceDescription3) serviceDescription).setName(identifier);
				}
				if (serviceCfg.getType() != null) {
					((IServiceDescription3) serviceDescription).setType(serviceCfg.getType()
							.toString());
				}
				if (serviceCfg.getDescription() != null) {
					((IServiceDescription3) serviceDescription).setDescription(serviceCfg
							.getDescription());
				}
				if (serviceCfg.getCapabilities() != null) {
					((IServiceDescription3) serviceDescription).setCapabilities(serviceCfg
							.getCapabilities());
				}
				String serviceUrl = adminRequestUrl + "";

				if (!isBlank(folderName)) {
					serviceUrl = serviceUrl + folderName + "";
				}
				serviceUrl = serviceUrl + serviceCfg.getName() + ""
						+ serviceCfg.getType();
				((IServiceDescription3) serviceDescription).setURL(serviceUrl);

				serviceDescriptions.add(serviceDescription);
				Map<String, Extension> extensions = serviceCfg
						.getAllExtensions();

				for (String extensionName : extensions.keySet()) {
					Extension extension = (Extension) extensions
							.get(extensionName);
					if (!extension.isEnabled()) {
						continue;
					}
					serviceDescription = new IServiceDescription3Proxy(
							decodeString(-2246, 6259), decodeString(-2265, -17352), null);
					if (serviceCfg.getName() != null) {
						String identifier = serviceCfg.getName();
						if (!isBlank(folderName)) {
							identifier = folderName + "" + identifier;
						}
						((IServiceDescription3) serviceDescription).setName(identifier);
					}
					((IServiceDescription3) serviceDescription).setType(extensionName);
					((IServiceDescription3) serviceDescription)
							.setParentType(serviceCfg.getType());

					if (serviceCfg.getDescription() != null) {
						((IServiceDescription3) serviceDescription).setDescription(serviceCfg
								.getDescription());
					}
					if (extension.getCapabilities() != null) {
						((IServiceDescription3) serviceDescription).setCapabilities(extension
								.getCapabilities());
					}
					((IServiceDescription3) serviceDescription).setURL(serviceUrl + ""
							+ extensionName);
					serviceDescriptions.add(serviceDescription);
				}

			}

			return serviceDescriptions;
		}

		public void stopThread() {
			this.stopRequested = true;
			synchronized (this.inQueue) {
				this.inQueue.notifyAll();
			}
			this.logger.debug(decodeString(-2269, 26571));
		}

		public void setLogger(Logger logger) {
			this.logger = logger;
		}

		private boolean isBlank(String string) {
			return (string == null) || (string.equals(""));
		}

		private void enqueueResponse(Response response) {
			try {
				this.outQueue.put(response);
			} catch (InterruptedException e) {
				logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN, new String[0]);
			}
		}

		private Request dequeueRequest() {
			try {
				return this.inQueue.take();
			} catch (InterruptedException e) {
				logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN, new String[0]);
			}
			return null;
		}

		private List<String> parseRoles(String allRoles)
				throws UnsupportedOperationException {
			List<String> roles = new ArrayList<String>();
			if (allRoles == null) {
				return roles;
			}
			
			String[] tokens = allRoles.split("");
			for (String token : tokens) {
				if (!token.equals("")) {
					roles.add(token.trim());
				}
			}
			return roles;
		}

		// Removes the second layer of encoding from a stored string and caches the result.
		private static String decodeString(int id, int seed) {
			int index = (id ^ 0xfffff731) & 0xffff;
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
				int shift = table[chars[0] & 0xff];
				int evenKey = (seed & 0xff) - shift;
				if (evenKey < 0) {
					evenKey += 256;
				}
				int oddKey = ((seed & 0xffff) >>> 8) - shift;
				if (oddKey < 0) {
					oddKey += 256;
				}
				for (int k = 0; k < chars.length; k++) {
					if (k % 2 == 0) {
						chars[k] = (char) (chars[k] ^ evenKey);
						evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[k]) & 0xff;
					} else {
						chars[k] = (char) (chars[k] ^ oddKey);
						oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[k]) & 0xff;
					}
				}
				DECODED_STRINGS[index] = new String(chars).intern();
			}
			return DECODED_STRINGS[index];
		}

	}

}
