/*
 * An Akka actor that supervises one child actor for each selected service and routes requests to
 * those children. A management request for the manager scans every folder's service
 * configurations, or a single-service START names one service. Either way it creates a
 * GPServiceActor or a GenericServiceActor and records it in a map keyed by the fully qualified
 * service name, and STOP requests stop these children. Service and stats requests are forwarded to
 * the matching child with the original sender kept, and catalog requests go to one catalog child
 * made in preStart. Targets that are not known get an exception reply instead. Strings used in
 * logging and comparisons come from an internal table that the static initializer unpacks and
 * decrypt decodes on first use.
 */
package com.esri.arcgis.discovery.admin.rediscovery.actors;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedActor;

import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementRequest;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementResponse;
import com.esri.arcgis.discovery.admin.rediscovery.util.Message;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceRequest;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.services.ServiceCfg;
import com.esri.arcgis.discovery.admin.services.ServiceManager;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;

import java.util.HashMap;
import java.util.Map;

public class ServicesManagerActor extends UntypedActor {
  /**
   * Holds the children, keyed by the name ServiceNameBuilder.buildFQServiceName builds. A key is
   * present only between this actor creating the child and stopping it. The map stays null until
   * preStart assigns it, and Akka runs preStart before delivering any message. All access comes
   * from this actor's own callbacks, one message at a time, so there is no locking.
   */
  private Map<String, ActorRef> actorsByName = null;
  /**
   * The single child that receives every CATALOG_REQUEST. It is created in preStart and stopped in
   * aroundPostStop.
   */
  private ActorRef catalogActor;
  /**
   * Assigned once in the static block, before any instance exists, and shared by all instances.
   */
  private static Logger logger;
  /**
   * The raw table filled by the static block. decrypt reads entries from it by index.
   */
  private static final String[] encryptedStrings;
  /**
   * Decoded entries, parallel to encryptedStrings. A null slot means that entry has not been
   * decoded yet.
   */
  private static final String[] decryptedCache;

  // Unpacks the encoded string table and creates the server logger.
  static {
    // Receives the chunks cut out below, and count is the next free slot.
    String[] strings = new String[11];
    int count = 0;
    String packed = "d\u0097\021P\025\u008fk\u0081M\u009a>\035]c^@B\010J\u00d7\003\u00a3\u0093\u00c6\001\u00ea\002=uV\u00ec\u00f4r%\u00b7\u009c%OT\u00f6\rmP\u00a06Y0\u00843T8fy\u00ee\u0091\u00f9\u008aB\rmXf\u0084\u0090\026}*\003\u00b6v\u0095\033Cu\u00f0\u00ee\u00c1\u00a7D\u00db\u00afG\u00af\u00b3\u00cb\026\u00d7<gB,Y,H\u009e\u008a\025\022\u00d3\010\0261\u00e8\0044a7\u00ea\010y\u00d4\005\u00b8\u0089\u00f6\u0080\030\033\u00f5R0\u00df]\u00f0\u00d71\u00dd\032\u00e1\030\002c\u00ee\u0092@\u0097\u00c8\u00e3\u00b0\037\r`gO\u009d\014\u00f6*\002+O\u00f7J\u00b6P|\u00dc\u00c1\nF\u00c6\024\u00b6\u008dD\022\u00c0[\u00b2\014\010\u00fa\u00dd1\u00b4\u00b45\u00de\u00bfq!`";
    int packedLength = packed.length();
    // The first chunk's length is fixed. Each later chunk's length is the character right after
    // the previous chunk, so the packed string alternates one length character and one payload.
    char chunkLength = '!';
    // Starts at -1 because the loop increments pos before slicing. On later passes that same
    // increment steps over the length character just read.
    int pos = -1;
    int key = 88;
    boolean secondPart = false;
    // Walks the first packed string, then swaps in the second one with its own key and walks that
    // too. secondPart ends the loop once the second string is used up.
    while (true) {
      pos++;
      String chunk = packed.substring(pos, pos + chunkLength);
      char[] chars = chunk.toCharArray();
      int k = 0;
      do {
        int mask;
        // The mask cycles through seven values by position, so positions k and k+7 in a chunk are
        // XORed with the same key ^ mask.
        switch (k % 7) {
        case 0:
          mask = 127;
          break;
        case 1:
          mask = 113;
          break;
        case 2:
          mask = 106;
          break;
        case 3:
          mask = 96;
          break;
        case 4:
          mask = 124;
          break;
        case 5:
          mask = 1;
          break;
        default:
          mask = 52;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
        k++;
      } while (k < chars.length);
      // Interning lets equal decoded entries share one instance.
      strings[count++] = new String(chars).intern();
      // Moves past the chunk. If characters remain, the one at pos gives the next chunk's length,
      // and the continue then skips it.
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      // The second packed string is decoded with a different key. Its chunks append after the
      // first string's chunks in the same array.
      packed = ">\u00af\u00c0\u00cd\u00b5\u00a6\u00e5>\006\u00f7\u00cd*\u00b9\037XU\0300\u009bJ\u00a3\u008a\035yJ\u0087\u00ff\010\u009b(/\u00a1\u0090\n\006\u0088\u0086\u00e5E\u00b4\u0091D\u00b1\u00b8";
      packedLength = packed.length();
      chunkLength = '!';
      pos = -1;
      key = 101;
      secondPart = true;
    }
    encryptedStrings = strings;
    // Sized like the raw table so decrypt can use the same index for both.
    decryptedCache = new String[11];
    logger = LoggerFactory.getServerLogger(
        PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false),
        PathFinder.getDefaultStatsDir());
  }

  /**
   * Creates the catalog child and the empty child map. Children made through getContext are
   * supervised by this actor and are stopped by Akka when it stops.
   */
  @Override
  public void preStart() throws Exception {
    logger.debug(decrypt(-3728, 824));
    this.catalogActor = getContext().actorOf(Props.create(ESRICatalogServerActor.class));
    this.actorsByName = new HashMap<String, ActorRef>();
  }

  /**
   * Stops the catalog child and empties the map. Service children are not stopped one by one here;
   * they go down with this actor as its children.
   */
  @Override
  public void aroundPostStop() {
    logger.debug(decrypt(-3719, 2723));
    context().stop(this.catalogActor);
    this.actorsByName.clear();
  }

  /**
   * Dispatches on Message.type. Management requests act on the child map or on one child, service
   * and catalog requests are forwarded, and EXCEPTION messages are only logged.
   */
  public void onReceive(Object message) throws Exception {
    Message msg = null;
    // Objects that are not a Message are dropped without any reply.
    if (!(message instanceof Message)) {
      return;
    }

    Message.MessageType messageType = ((Message) message).type;

    ManagementRequest.Resource resource = null;
    ManagementRequest.Event event = null;
    String fqName = null;
    String folderName = null;
    String serviceName = null;
    String serviceType = null;
    // Message types with no case below fall through the switch and get no reply.
    switch (messageType) {
      case MANAGEMENT_REQUEST:
        ManagementRequest mr = (ManagementRequest) ((Message) message).messageData;
        folderName = mr.folderName;
        serviceName = mr.serviceName;
        serviceType = mr.serviceType;
        // Built with the same builder that INITIALIZE uses, so START, STOP and STATS look up the
        // same keys that a scan would have stored.
        fqName = ServiceNameBuilder.buildFQServiceName(folderName, serviceName, serviceType);
        resource = mr.resource;
        event = mr.event;
        try {
          // Set before any branch runs, so it is in place even for requests that end in a
          // not-found reply.
          Logger.setRequestID(mr.requestID);
          if (resource == ManagementRequest.Resource.SERVICES_MANAGER) {
            if (event == ManagementRequest.Event.INITIALIZE) {
              SiteManager siteMgr = SiteManager.getInstance();
              ServiceManager mgr;
              // When the site is not ready no children are created, but the SUCCEEDED reply below
              // is still sent.
              if (siteMgr.isSiteReady()) {
                mgr = siteMgr.getServiceManager();
                Folder[] folders = mgr.getAllFolders();
                for (Folder folder : folders) {
                  ServiceCfg[] serviceConfigurations = mgr
                      .getAllServiceCfgs(folder.getName());
                  for (ServiceCfg sCfg : serviceConfigurations) {
                    // Skips configurations whose configured state is not STARTED, and also those
                    // whose provider matches neither of two table entries, ignoring case. For
                    // example, a STARTED service with a non-matching provider is skipped.
                    if ((sCfg.getConfiguredState() != State.STARTED) || ((!sCfg.getProvider().equalsIgnoreCase(decrypt(-3721, 29943))) && (!sCfg
                        .getProvider().equalsIgnoreCase(decrypt(-3722, -7937))))) {
                      continue;
                    }
                    String serviceFQN = ServiceNameBuilder.buildFQServiceName(folder
                        .getName(), sCfg.getName(), sCfg.getType());
                    // Names already in the map keep their existing child, so repeating INITIALIZE
                    // creates nothing twice. For example, a folder with three qualifying services,
                    // two already registered, gains one new child.
                    if (!this.actorsByName.containsKey(serviceFQN)) {
                      logger.debug(decrypt(-3726, 26464) + serviceFQN + "");

                      ActorRef serviceRef = null;
                      // A type equal to this table entry, ignoring case, gets a GPServiceActor;
                      // every other type gets a GenericServiceActor. Both receive folder, service
                      // name and type as constructor arguments.
                      if (sCfg.getType().equalsIgnoreCase(decrypt(-3724, 22210))) {
                        serviceRef = getContext().actorOf(Props.create(
                            GPServiceActor.class, new Object[] { folder.getName(),
                                sCfg.getName(), sCfg.getType() }));
                      } else {
                        serviceRef = getContext().actorOf(Props.create(
                            GenericServiceActor.class, new Object[] { folder.getName(),
                                sCfg.getName(), sCfg.getType() }));
                      }
                      // Registers the child so later START, STOP, STATS and SERVICE_REQUEST
                      // messages can find it by name.
                      if (serviceRef != null) {
                        this.actorsByName.put(serviceFQN, serviceRef);
                      }
                    }
                  }
                }
              }
              msg = Message.buildManagementResponse(
                  ManagementResponse.ResponseStatus.SUCCEEDED, null);
              getSender().tell(msg, getSelf());
            } else if (event == ManagementRequest.Event.INITIALIZE_TEST) {
              msg = Message.buildManagementResponse(
                  ManagementResponse.ResponseStatus.SUCCEEDED, null);
              getSender().tell(msg, getSelf());
            } else if (event == ManagementRequest.Event.STOP) {
              // Stops every service child and empties the map. The catalog child is left running.
              logger.debug(decrypt(-3727, 4104));
              for (ActorRef actor : this.actorsByName.values()) {
                context().stop(actor);
              }
              this.actorsByName.clear();
              msg = Message.buildManagementResponse(
                  ManagementResponse.ResponseStatus.SUCCEEDED, null);
              getSender().tell(msg, getSelf());
            } else {
              // Any other event addressed to the manager gets the not-found exception reply.
              replyServiceNotFound((Message) message);
            }
          } else if (resource == ManagementRequest.Resource.SERVICE) {

            // If the service is missing, its provider matches neither of this branch's pair of
            // table entries, or it is already registered, then no child is made. The reply is
            // still SUCCEEDED in each of those cases.
            if (event == ManagementRequest.Event.START) {
              Service s = SiteManager
                  .getInstance().getServiceManager()
                  .getService(folderName, serviceName, serviceType);

              ActorRef ref = null;
              if (s != null) {
                if ((s.getProvider().equalsIgnoreCase(decrypt(-3718, -30987)))
                    || (s.getProvider().equalsIgnoreCase(decrypt(-3720, -21640)))) {
                  logger.debug(decrypt(-3723, 31468) + fqName + "");
                  if (!this.actorsByName.containsKey(fqName)) {
                    // Uses the type from the request, where INITIALIZE uses the configuration's
                    // type. The comparison uses its own table entry.
                    if (serviceType.equalsIgnoreCase(decrypt(-3725, -25912))) {
                      ref = getContext().actorOf(
                          Props.create(GPServiceActor.class, new Object[] { folderName,
                              serviceName, serviceType }));
                    } else {
                      ref = getContext().actorOf(
                          Props.create(GenericServiceActor.class, new Object[] {
                              folderName, serviceName, serviceType }));
                    }
                    if (ref != null) {
                      this.actorsByName.put(fqName, ref);
                    }
                  }
                }
              }
              msg = Message.buildManagementResponse(
                  ManagementResponse.ResponseStatus.SUCCEEDED, null);
              getSender().tell(msg, getSelf());
            } else if ((event == ManagementRequest.Event.STOP)
                && (this.actorsByName.containsKey(fqName))) {
              // Stops the child first and then drops its key, so a later START for the same name
              // creates a fresh child.
              context().stop(this.actorsByName.get(fqName));
              this.actorsByName.remove(fqName);
              msg = Message.buildManagementResponse(
                  ManagementResponse.ResponseStatus.SUCCEEDED, null);
              getSender().tell(msg, getSelf());
            } else if ((event == ManagementRequest.Event.STATS)
                && (this.actorsByName.containsKey(fqName))) {
              this.actorsByName.get(fqName).tell(message, getSender());
            } else {
              replyServiceNotFound((Message) message);
            }
          } else
            replyServiceNotFound((Message) message);
        } catch (Exception e) {
          throw rethrow(e);
        }
        break;
      case SERVICE_REQUEST:
        ServiceRequest req = (ServiceRequest) ((Message) message).messageData;
        // Must equal the fully qualified form stored as a map key, or the request is answered with
        // not-found.
        String fqsn = req.fqsn;
        try {
          // A registered name forwards the whole Message with the original sender kept, so the
          // service child replies to the requester.
          if (this.actorsByName.containsKey(fqsn)) {
            this.actorsByName.get(fqsn).tell(message, getSender());
          } else
            replyServiceNotFound((Message) message);
        } catch (Exception e) {
          throw rethrow(e);
        }
        break;
      case CATALOG_REQUEST:
        // Forwarded without any checks, with the original sender kept.
        this.catalogActor.tell(message, getSender());
        break;
      case EXCEPTION:
        // An incoming EXCEPTION message is logged at debug level and gets no reply.
        Exception ex = (Exception) ((Message) message).messageData;
        logger.debug(ex);
    }
  }

  /**
   * Answers the current sender with a Message of type EXCEPTION whose data is a new exception
   * carrying the SERVICE_NOT_FOUND text.
   */
  private void replyServiceNotFound(Message message) {
    // Counts down the incoming message's waitTimeoutLatch before the reply is sent.
    message.waitTimeoutLatch.countDown();
    Message msg = new Message();
    msg.type = Message.MessageType.EXCEPTION;
    msg.messageData = new Exception(AgsadminLogCode.SERVICE_NOT_FOUND
        .message());
    getSender().tell(msg, getSelf());
  }

  /**
   * Returns its argument unchanged, so each call site writes throw rethrow(e) and throws the same
   * instance.
   */
  private static Exception rethrow(Exception e) {
    return e;
  }

  // Decodes an entry of the string table once and caches the result.
  private static final String decrypt(int id, int seed) {
    // The id is mapped to an index by XOR with 0xFFFFF170, which equals -3728, and the low 16 bits
    // are kept. So -3728 gives 0, -3719 gives 9 and -3718 gives 10. The cache is checked first.
    String value = decryptedCache[(id ^ 0xFFFFF170) & 0xFFFF];
    if (value == null) {
      value = encryptedStrings[(id ^ 0xFFFFF170) & 0xFFFF];
      char[] valueChars = value.toCharArray();
      int xorValue;
      // The low byte of the entry's first character selects the base key from this 256-way table.
      // That first character is then decoded too, by the loop below.
      switch (valueChars[0] & 0xFF) {
      case 0:
        xorValue = 52;
        break;
      case 1:
        xorValue = 104;
        break;
      case 2:
        xorValue = 237;
        break;
      case 3:
        xorValue = 206;
        break;
      case 4:
        xorValue = 251;
        break;
      case 5:
        xorValue = 158;
        break;
      case 6:
        xorValue = 188;
        break;
      case 7:
        xorValue = 26;
        break;
      case 8:
        xorValue = 77;
        break;
      case 9:
        xorValue = 140;
        break;
      case 10:
        xorValue = 157;
        break;
      case 11:
        xorValue = 130;
        break;
      case 12:
        xorValue = 231;
        break;
      case 13:
        xorValue = 73;
        break;
      case 14:
        xorValue = 138;
        break;
      case 15:
        xorValue = 232;
        break;
      case 16:
        xorValue = 129;
        break;
      case 17:
        xorValue = 110;
        break;
      case 18:
        xorValue = 9;
        break;
      case 19:
        xorValue = 103;
        break;
      case 20:
        xorValue = 46;
        break;
      case 21:
        xorValue = 83;
        break;
      case 22:
        xorValue = 216;
        break;
      case 23:
        xorValue = 176;
        break;
      case 24:
        xorValue = 66;
        break;
      case 25:
        xorValue = 128;
        break;
      case 26:
        xorValue = 97;
        break;
      case 27:
        xorValue = 1;
        break;
      case 28:
        xorValue = 152;
        break;
      case 29:
        xorValue = 99;
        break;
      case 30:
        xorValue = 175;
        break;
      case 31:
        xorValue = 49;
        break;
      case 32:
        xorValue = 255;
        break;
      case 33:
        xorValue = 61;
        break;
      case 34:
        xorValue = 71;
        break;
      case 35:
        xorValue = 108;
        break;
      case 36:
        xorValue = 44;
        break;
      case 37:
        xorValue = 63;
        break;
      case 38:
        xorValue = 38;
        break;
      case 39:
        xorValue = 146;
        break;
      case 40:
        xorValue = 54;
        break;
      case 41:
        xorValue = 125;
        break;
      case 42:
        xorValue = 29;
        break;
      case 43:
        xorValue = 27;
        break;
      case 44:
        xorValue = 132;
        break;
      case 45:
        xorValue = 76;
        break;
      case 46:
        xorValue = 220;
        break;
      case 47:
        xorValue = 10;
        break;
      case 48:
        xorValue = 59;
        break;
      case 49:
        xorValue = 82;
        break;
      case 50:
        xorValue = 229;
        break;
      case 51:
        xorValue = 156;
        break;
      case 52:
        xorValue = 16;
        break;
      case 53:
        xorValue = 186;
        break;
      case 54:
        xorValue = 184;
        break;
      case 55:
        xorValue = 84;
        break;
      case 56:
        xorValue = 133;
        break;
      case 57:
        xorValue = 164;
        break;
      case 58:
        xorValue = 204;
        break;
      case 59:
        xorValue = 227;
        break;
      case 60:
        xorValue = 179;
        break;
      case 61:
        xorValue = 149;
        break;
      case 62:
        xorValue = 219;
        break;
      case 63:
        xorValue = 208;
        break;
      case 64:
        xorValue = 65;
        break;
      case 65:
        xorValue = 114;
        break;
      case 66:
        xorValue = 28;
        break;
      case 67:
        xorValue = 40;
        break;
      case 68:
        xorValue = 197;
        break;
      case 69:
        xorValue = 11;
        break;
      case 70:
        xorValue = 247;
        break;
      case 71:
        xorValue = 121;
        break;
      case 72:
        xorValue = 90;
        break;
      case 73:
        xorValue = 96;
        break;
      case 74:
        xorValue = 30;
        break;
      case 75:
        xorValue = 248;
        break;
      case 76:
        xorValue = 178;
        break;
      case 77:
        xorValue = 153;
        break;
      case 78:
        xorValue = 202;
        break;
      case 79:
        xorValue = 235;
        break;
      case 80:
        xorValue = 23;
        break;
      case 81:
        xorValue = 230;
        break;
      case 82:
        xorValue = 80;
        break;
      case 83:
        xorValue = 36;
        break;
      case 84:
        xorValue = 162;
        break;
      case 85:
        xorValue = 136;
        break;
      case 86:
        xorValue = 222;
        break;
      case 87:
        xorValue = 56;
        break;
      case 88:
        xorValue = 238;
        break;
      case 89:
        xorValue = 151;
        break;
      case 90:
        xorValue = 89;
        break;
      case 91:
        xorValue = 141;
        break;
      case 92:
        xorValue = 228;
        break;
      case 93:
        xorValue = 70;
        break;
      case 94:
        xorValue = 169;
        break;
      case 95:
        xorValue = 88;
        break;
      case 96:
        xorValue = 60;
        break;
      case 97:
        xorValue = 215;
        break;
      case 98:
        xorValue = 117;
        break;
      case 99:
        xorValue = 226;
        break;
      case 100:
        xorValue = 57;
        break;
      case 101:
        xorValue = 24;
        break;
      case 102:
        xorValue = 205;
        break;
      case 103:
        xorValue = 168;
        break;
      case 104:
        xorValue = 189;
        break;
      case 105:
        xorValue = 87;
        break;
      case 106:
        xorValue = 119;
        break;
      case 107:
        xorValue = 223;
        break;
      case 108:
        xorValue = 43;
        break;
      case 109:
        xorValue = 244;
        break;
      case 110:
        xorValue = 120;
        break;
      case 111:
        xorValue = 148;
        break;
      case 112:
        xorValue = 78;
        break;
      case 113:
        xorValue = 48;
        break;
      case 114:
        xorValue = 135;
        break;
      case 115:
        xorValue = 3;
        break;
      case 116:
        xorValue = 124;
        break;
      case 117:
        xorValue = 144;
        break;
      case 118:
        xorValue = 196;
        break;
      case 119:
        xorValue = 50;
        break;
      case 120:
        xorValue = 236;
        break;
      case 121:
        xorValue = 75;
        break;
      case 122:
        xorValue = 47;
        break;
      case 123:
        xorValue = 233;
        break;
      case 124:
        xorValue = 191;
        break;
      case 125:
        xorValue = 134;
        break;
      case 126:
        xorValue = 32;
        break;
      case 127:
        xorValue = 181;
        break;
      case 128:
        xorValue = 239;
        break;
      case 129:
        xorValue = 85;
        break;
      case 130:
        xorValue = 12;
        break;
      case 131:
        xorValue = 7;
        break;
      case 132:
        xorValue = 242;
        break;
      case 133:
        xorValue = 185;
        break;
      case 134:
        xorValue = 72;
        break;
      case 135:
        xorValue = 127;
        break;
      case 136:
        xorValue = 253;
        break;
      case 137:
        xorValue = 224;
        break;
      case 138:
        xorValue = 170;
        break;
      case 139:
        xorValue = 8;
        break;
      case 140:
        xorValue = 33;
        break;
      case 141:
        xorValue = 211;
        break;
      case 142:
        xorValue = 101;
        break;
      case 143:
        xorValue = 0;
        break;
      case 144:
        xorValue = 55;
        break;
      case 145:
        xorValue = 210;
        break;
      case 146:
        xorValue = 137;
        break;
      case 147:
        xorValue = 37;
        break;
      case 148:
        xorValue = 123;
        break;
      case 149:
        xorValue = 194;
        break;
      case 150:
        xorValue = 21;
        break;
      case 151:
        xorValue = 147;
        break;
      case 152:
        xorValue = 159;
        break;
      case 153:
        xorValue = 234;
        break;
      case 154:
        xorValue = 246;
        break;
      case 155:
        xorValue = 53;
        break;
      case 156:
        xorValue = 4;
        break;
      case 157:
        xorValue = 62;
        break;
      case 158:
        xorValue = 51;
        break;
      case 159:
        xorValue = 241;
        break;
      case 160:
        xorValue = 39;
        break;
      case 161:
        xorValue = 41;
        break;
      case 162:
        xorValue = 150;
        break;
      case 163:
        xorValue = 31;
        break;
      case 164:
        xorValue = 35;
        break;
      case 165:
        xorValue = 174;
        break;
      case 166:
        xorValue = 212;
        break;
      case 167:
        xorValue = 109;
        break;
      case 168:
        xorValue = 19;
        break;
      case 169:
        xorValue = 126;
        break;
      case 170:
        xorValue = 91;
        break;
      case 171:
        xorValue = 192;
        break;
      case 172:
        xorValue = 166;
        break;
      case 173:
        xorValue = 122;
        break;
      case 174:
        xorValue = 25;
        break;
      case 175:
        xorValue = 81;
        break;
      case 176:
        xorValue = 139;
        break;
      case 177:
        xorValue = 95;
        break;
      case 178:
        xorValue = 200;
        break;
      case 179:
        xorValue = 213;
        break;
      case 180:
        xorValue = 217;
        break;
      case 181:
        xorValue = 171;
        break;
      case 182:
        xorValue = 199;
        break;
      case 183:
        xorValue = 105;
        break;
      case 184:
        xorValue = 113;
        break;
      case 185:
        xorValue = 22;
        break;
      case 186:
        xorValue = 68;
        break;
      case 187:
        xorValue = 190;
        break;
      case 188:
        xorValue = 131;
        break;
      case 189:
        xorValue = 155;
        break;
      case 190:
        xorValue = 207;
        break;
      case 191:
        xorValue = 187;
        break;
      case 192:
        xorValue = 100;
        break;
      case 193:
        xorValue = 209;
        break;
      case 194:
        xorValue = 58;
        break;
      case 195:
        xorValue = 145;
        break;
      case 196:
        xorValue = 74;
        break;
      case 197:
        xorValue = 93;
        break;
      case 198:
        xorValue = 79;
        break;
      case 199:
        xorValue = 142;
        break;
      case 200:
        xorValue = 143;
        break;
      case 201:
        xorValue = 250;
        break;
      case 202:
        xorValue = 177;
        break;
      case 203:
        xorValue = 6;
        break;
      case 204:
        xorValue = 20;
        break;
      case 205:
        xorValue = 245;
        break;
      case 206:
        xorValue = 67;
        break;
      case 207:
        xorValue = 193;
        break;
      case 208:
        xorValue = 69;
        break;
      case 209:
        xorValue = 111;
        break;
      case 210:
        xorValue = 107;
        break;
      case 211:
        xorValue = 34;
        break;
      case 212:
        xorValue = 92;
        break;
      case 213:
        xorValue = 94;
        break;
      case 214:
        xorValue = 165;
        break;
      case 215:
        xorValue = 214;
        break;
      case 216:
        xorValue = 160;
        break;
      case 217:
        xorValue = 98;
        break;
      case 218:
        xorValue = 45;
        break;
      case 219:
        xorValue = 182;
        break;
      case 220:
        xorValue = 249;
        break;
      case 221:
        xorValue = 5;
        break;
      case 222:
        xorValue = 18;
        break;
      case 223:
        xorValue = 240;
        break;
      case 224:
        xorValue = 115;
        break;
      case 225:
        xorValue = 225;
        break;
      case 226:
        xorValue = 163;
        break;
      case 227:
        xorValue = 254;
        break;
      case 228:
        xorValue = 118;
        break;
      case 229:
        xorValue = 243;
        break;
      case 230:
        xorValue = 14;
        break;
      case 231:
        xorValue = 15;
        break;
      case 232:
        xorValue = 17;
        break;
      case 233:
        xorValue = 161;
        break;
      case 234:
        xorValue = 195;
        break;
      case 235:
        xorValue = 112;
        break;
      case 236:
        xorValue = 173;
        break;
      case 237:
        xorValue = 252;
        break;
      case 238:
        xorValue = 2;
        break;
      case 239:
        xorValue = 106;
        break;
      case 240:
        xorValue = 218;
        break;
      case 241:
        xorValue = 13;
        break;
      case 242:
        xorValue = 42;
        break;
      case 243:
        xorValue = 64;
        break;
      case 244:
        xorValue = 167;
        break;
      case 245:
        xorValue = 221;
        break;
      case 246:
        xorValue = 154;
        break;
      case 247:
        xorValue = 198;
        break;
      case 248:
        xorValue = 102;
        break;
      case 249:
        xorValue = 183;
        break;
      case 250:
        xorValue = 172;
        break;
      case 251:
        xorValue = 86;
        break;
      case 252:
        xorValue = 180;
        break;
      case 253:
        xorValue = 116;
        break;
      case 254:
        xorValue = 203;
        break;
      default:
        xorValue = 201;
      }
      int key = xorValue;
      // The even-position key is the seed's low byte minus the base key, wrapped into 0..255. With
      // seed 824, which is 3*256+56, and a base key of 100, this gives 56-100+256 = 212.
      int evenKey = (seed & 0xFF) - key;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // The odd-position key uses the seed's second byte the same way. With the same seed and base
      // key, 3-100+256 = 159.
      int oddKey = ((seed & 0xFFFF) >>> 8) - key;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions each run their own key. After each character, that key is rotated
      // right three bits within a byte and XORed with the decoded character. So every key depends
      // on the decoded characters before it at the same parity.
      for (int j = 0; j < valueChars.length; j++) {
        if (j % 2 == 0) {
          valueChars[j] = ((char) (valueChars[j] ^ evenKey));
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ valueChars[j]) & 0xFF;
        } else {
          valueChars[j] = ((char) (valueChars[j] ^ oddKey));
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ valueChars[j]) & 0xFF;
        }
      }
      value = new String(valueChars).intern();
      // Stores the decoded entry, so later calls with an id that maps to the same index skip
      // decoding and return this interned value.
      decryptedCache[(id ^ 0xFFFFF170) & 0xFFFF] = value;
    }
    // Read from the cache on both paths, so the freshly decoded value and a cached one come back
    // the same way.
    return decryptedCache[(id ^ 0xFFFFF170) & 0xFFFF];
  }
}
