/*
 * Converts the server's admin objects to DOM elements and back. Each toXML overload builds a new
 * root element and appends its children in a fixed order, and the matching xmlTo method reads
 * those children back, parsing numbers, booleans and enum names on the way. Fixed tag names come
 * from decode, which draws on a packed string table that the static initializer unpacks once at
 * class load and then caches each decoded entry. Property-style children instead take their tags
 * from map keys or node names, with the first letter raised when writing and lowered when reading.
 * Instance-count text becomes a number through computeInstancesBasedOnString, which can depend on
 * the host's processor counts.
 */
package com.esri.arcgis.discovery.admin.store;

import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.cluster.ClusterInfo;
import com.esri.arcgis.discovery.admin.cluster.ClusterProtocol;
import com.esri.arcgis.discovery.admin.cluster.ClusterProtocolType;
import com.esri.arcgis.discovery.admin.machine.HardwareConfiguration;
import com.esri.arcgis.discovery.admin.machine.ServerMachine;
import com.esri.arcgis.discovery.admin.services.Extension;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.IsolationLevel;
import com.esri.arcgis.discovery.admin.services.LoadBalancingPolicy;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.system.ServerDirectory;
import com.esri.arcgis.discovery.admin.system.ServerDirectoryCleanupMode;
import com.esri.arcgis.discovery.admin.system.ServerDirectoryType;
import com.esri.arcgis.discovery.admin.uploads.Item;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.XMLUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class contains static methods to help serialize/deserialize the various server admin
 * objects to/from their represented XML data. 
 */
public class XMLSerializer {
  // Names decoded when the class loads; not read by this class
  private static final String PRELOADED_NAME_FOURTH;
  private static final String PRELOADED_NAME_FIRST;
  private static final String PRELOADED_NAME_SECOND;
  private static final String PRELOADED_NAME_THIRD;
  
  // Custom separators/delimiters
  private static final String EMPTY_STRING = "";
  private static final String MACHINE_SERVICE_NAME_SEPARATOR = "_";
  private static final String EMPTY_MARKER = "";
  /**
   * Lower bound used by computeInstancesBasedOnString when it derives an instance count from the
   * physical processor count, so a host with fewer physical processors still gets at least this
   * many.
   */
  private static final int MIN_INSTANCES_FLOOR = 4;
  /**
   * Upper bound for the same derivation, applied after the floor, so large hosts are limited to
   * this many instances.
   */
  private static final int MAX_INSTANCES_CAP = 32;
    
  // supplementary/common XML element/attribute names
  public static final String ELEM_MACHINES = "Machines";
  /**
   * The methods of this class take their tag names from decode rather than from these final
   * constants. Because the constants are compile-time constants, other classes that use them hold
   * inlined copies and must be recompiled when a value here changes.
   */
  public static final String ELEM_MACHINE = "Machine";
  public static final String ELEM_MACHINE_NAME = "MachineName";
  public static final String ELEM_ADMIN_URL = "AdminURL";
  public static final String ELEM_CONFIGURED_STATE = "ConfiguredState";
  
  // cluster-related names
  public static String ELEM_CLUSTERS;
  /**
   * These cluster tag fields are not final and are assigned at the end of the static initializer,
   * so they read as null until class initialization finishes. ELEM_CLUSTER, ELEM_CLUSTER_NAME and
   * ELEM_CLUSTER_PROTOCOL shape the cluster XML in both directions, and ELEM_CLUSTER_NAME also
   * names the service's cluster child. Since they are not compile-time constants, every call reads
   * their current value.
   */
  public static String ELEM_CLUSTER;
  public static String ELEM_CLUSTER_NAME;
  public static String ELEM_MACHINE_NAMES;
  public static String ELEM_CLUSTER_PROTOCOL;
  public static final String ELEM_CLUSTER_PROT_TYPE = "Type";
  public static final String ELEM_UDP_MCAST_PORT = "MulticastPort";
  public static final String ELEM_UDP_MCAST_ADDRESS =  "MulticastAddress";
  public static final String ELEM_TCP_CLUSTER_PORT = "TCPClusterPort";
  
  // service-related names
  public static final String ELEM_SERVICES = "Services";
  public static final String ELEM_SERVICE = "Service";
  public static final String ELEM_PROPERTIES = "Properties";
  public static final String ELEM_SERVICE_NAME = "ServiceName";
  public static final String ELEM_PRIVATE = "Private";
  public static final String ELEM_SERVICE_TYPE = "Type";
  public static final String ELEM_CAPABILITIES = "Capabilities";
  public static final String ELEM_LOAD_BALANCING = "LoadBalancing";
  public static final String ELEM_MIN_INSTANCES_PER_NODE = "MinInstancesPerNode";
  public static final String ELEM_MAX_INSTANCES_PER_NODE = "MaxInstancesPerNode";
  public static final String ELEM_MAX_INSTANCES_PER_CTXT = "instancesPerContainer";
  public static final String ELEM_MAX_WAIT_TIME = "MaxWaitTime";
  public static final String ELEM_MAX_IDLE_TIME = "MaxIdleTime";
  public static final String ELEM_MAX_USAGE_TIME = "MaxUsageTime";
  public static final String ELEM_MAX_UPLOAD_FILE_SIZE = "MaxUploadFileSize";
  public static final String ELEM_RECYCLE_INTERVAL = "RecycleInterval";
  public static final String ELEM_DESCRIPTION = "Description";
  public static final String ELEM_EXTENSIONS = "Extensions";
  
  // folder related names
  public static final String ELEM_FOLDERS = "Folders";
  public static final String ELEM_FOLDER = "Folder";
  public static final String ELEM_FOLDER_NAME = "FolderName";
  /**
   * An alias rather than a separate literal, so any change to ELEM_DESCRIPTION also changes the
   * folder description tag.
   */
  public static final String ELEM_FOLDER_DESCRIPTION = ELEM_DESCRIPTION;
  public static final String ELEM_FOLDER_WEB_ENCRYPTED = "WebEncrypted";
  public static final String ELEM_FOLDER_ISDEFAULT =  "IsDefault";
  
  // default service related names
  public static final String ELEM_SERVICE_ISDEFAULT =  "IsDefault";
  
  public static final String ELEM_ISOLATION_LEVEL =  "IsolationLevel";
  
  public static final String ELEM_MANAGES =  "Manages";
  
	  public static final String ELEM_START_AUTO =  "StartAutomatically";
	  
	  public static final String ELEM_DATASETS =  "DataSets";
	  
	  public static final String ELEM_FRAMEWORK_PROPS =  "FrameworkProperties";
  	  public static final String ELEM_DATASET =  "DataSet";
  	  public static final String ELEM_DATASET_NAME =  "DataSetName";
  	  
	  public static final String ELEM_THUMBNAIL =  "Thumbnail";
	  public static final String ELEM_PROVIDER =  "Provider";
	  public static final String ELEM_ITEMINFO =  "ItemInfo";
	  public static final String ELEM_ITEMINFO_DESCRIPTION =  "Description";
	  public static final String ELEM_ITEMINFO_SUMMARY =  "Summary";
	  public static final String ELEM_ITEMINFO_TAGS =  "Tags";
	  public static final String ELEM_ITEMINFO_TAG =  "Tag";
	  public static final String ELEM_ITEMINFO_ACCESS =  "AccessInformation";
	    
	  public static final String ELEM_EXTENSION =  "Extension";
  	  public static final String ELEM_TYPE_NAME =  "TypeName";
  	  public static final String ELEM_ENABLED =  "Enabled";
  	  
  	public static final String ELEM_SERVER_DIRS = "Directories";
  	public static final String ELEM_SERVER_DIR = "Directory";
  	public static final String ELEM_SERVER_DIR_NAME = "Name";
  	public static final String ELEM_PHYSICAL_PATH = "PhysicalPath";
  	public static final String ELEM_VIRTUAL_PATH = "VirtualPath";
  	public static final String ELEM_DIR_TYPE = "DirectoryType";
  	public static final String ELEM_CLEANUP_MODE = "CleanupMode";
  	public static final String ELEM_MAX_FILE_AGE = "MaxFileAge";
  
  	public static final String ELEM_ITEMS = "Items";
  	public static final String ELEM_ITEM = "Item";
  	public static final String ELEM_ITEM_ID = "ItemID";
  	public static final String ELEM_PATH_ON_SERVER = "PathOnServer";
  	public static final String ELEM_ITEM_DATE = "Date";
  	public static final String ELEM_ITEM_NAME = "ItemName";
  	public static final String ELEM_ITEM_DESC = "Description";
  	public static final String ELEM_COMMITTED = "Committed";
	
  	public static final String ELEM_EVENTS = "Events";
  	public static final String ELEM_EVENT = "Event";
  	public static final String ELEM_PUBLISHED_DATE = "PublishedDate";
  	public static final String ELEM_TITLE = "Title";
  	public static final String ELEM_AUTHOR = "Author";
  	public static final String ELEM_LINK = "Link";
   
  /**
   * Holds one unpacked chunk per slot, in the order the static initializer produced them. decode
   * reaches a slot through code ^ 0x23ab.
   */
  private static final String[] ENCODED_STRINGS;
  /**
   * A lazily filled cache with one decoded string per slot of ENCODED_STRINGS. A null slot means
   * decode has not yet been asked for that index.
   */
  private static final String[] DECODED_STRINGS;

  // Unpacks the encoded name table; each chunk after the first is preceded by its length.
  static {
    // There is room for exactly 117 chunks across both sources. If the sources held more,
    // encodings[count++] would throw ArrayIndexOutOfBoundsException during class initialization,
    // and the class could not be used at all.
    String[] encodings = new String[117];
    int count = 0;
    String src = "\024\010\u0095\u00d8V\t\"\u00e5\017D\035t\u00ad\u0090\u00c2!M[H\033A\u0081\u00a4\u00f4\r%\u00b7\u00b9\u00fa\u00ecl\u00f9Mq>\016rX\007\177X\u00da \u00ae\u00f5R\nUc\u00f1`n,H4\"\027\004A\u00ad{w\r\u0084T\u008d\u0086j\u00e3)\u00bck\000M\u00b50\t!\u00f4\u00db\u009b\006}\u00f2\u00dc\001\r0\031\001\u00e8\u00ab\032\027'\u00d85\u00de\u00dcR\002\u00a2>\017m\u0084o\u00caU\u00d9\u00c2\177>B\u00eb\024x\u00dd7\023\r\u00b1\u0084\u00d8]\u00b2~\u00c6\u009aO\177A\u00ccR]\014A\u0088\033\013\u00a7\u00e4\u00caS\u00eb\u00db^z\u00a2\034\u0096\016-N\u0092K\u00b0\u008d\u0086\u00f2io^jY\u00b9\nO\u008eew\u009fXL\u00b2\u00d7\u00d8\013\u0085^\u0095;p\t5\u00dd\u00f4\u00b1U\014\u00a0\014r\u00e7\u00da\u00c8\u0088\u0083\u009c\u00ebb7\005P\u00f4\u00b6\u00e3\u00b8\010\rE-\010\u009agp\u009a\016PZ=\u00c9E\u00dd8\u00f8\u00be.\u00a4B\006\u00bc\004\u008c\u008e\u00c2\023\016-a\023\u00b7U\u00d9\u008cBz?c\u0080z\u00c6\013\u00d1\u00fe\u00cd\u00b5\u00ca4\u0088\u00fc\u00c1\u00a65\014t\u00e5\u00b0s\u00a4\u00df\u00b7\u00fa\u009f\0141\u00e6\016\u00b0\u00cc\u00a0\002#oB\u0094\u00a3\u00e5X\u00db\035\u00ad\t/\u00c4\032\u009d>\u00bd\u00f5\u00c4\u00e1\023c\u009c_t\u00f2'\u008bt$\031\u00a8\u008b6\013\002'\u00aa\u00edf\n\u0088\u00bd\u009d\021\u0080\u0094\u00af+\u00ab\u00eb\010_I\u00d5\u00e6\010m\"\u0091\021|@<\u0088/\021\u00b3\u00bd\u00b1\u00c2\004cg\u00da$\017\027\nJ\032R\027\u009b\u00cf\u00f1\u00bb\u00f9\002\013\u0097X\000^\u0081\u00aa\023\u00f8\013L\u00a3\016U\u00e9\u00bde\u00fa\004\u00c9\u00d62\021\u0086\007\u00e6\u00d5";
    // srcLen must equal the length of the same literal held in src, because the loop compares pos
    // against it to decide when the current source is used up.
    int srcLen = "\024\010\u0095\u00d8V\t\"\u00e5\017D\035t\u00ad\u0090\u00c2!M[H\033A\u0081\u00a4\u00f4\r%\u00b7\u00b9\u00fa\u00ecl\u00f9Mq>\016rX\007\177X\u00da \u00ae\u00f5R\nUc\u00f1`n,H4\"\027\004A\u00ad{w\r\u0084T\u008d\u0086j\u00e3)\u00bck\000M\u00b50\t!\u00f4\u00db\u009b\006}\u00f2\u00dc\001\r0\031\001\u00e8\u00ab\032\027'\u00d85\u00de\u00dcR\002\u00a2>\017m\u0084o\u00caU\u00d9\u00c2\177>B\u00eb\024x\u00dd7\023\r\u00b1\u0084\u00d8]\u00b2~\u00c6\u009aO\177A\u00ccR]\014A\u0088\033\013\u00a7\u00e4\u00caS\u00eb\u00db^z\u00a2\034\u0096\016-N\u0092K\u00b0\u008d\u0086\u00f2io^jY\u00b9\nO\u008eew\u009fXL\u00b2\u00d7\u00d8\013\u0085^\u0095;p\t5\u00dd\u00f4\u00b1U\014\u00a0\014r\u00e7\u00da\u00c8\u0088\u0083\u009c\u00ebb7\005P\u00f4\u00b6\u00e3\u00b8\010\rE-\010\u009agp\u009a\016PZ=\u00c9E\u00dd8\u00f8\u00be.\u00a4B\006\u00bc\004\u008c\u008e\u00c2\023\016-a\023\u00b7U\u00d9\u008cBz?c\u0080z\u00c6\013\u00d1\u00fe\u00cd\u00b5\u00ca4\u0088\u00fc\u00c1\u00a65\014t\u00e5\u00b0s\u00a4\u00df\u00b7\u00fa\u009f\0141\u00e6\016\u00b0\u00cc\u00a0\002#oB\u0094\u00a3\u00e5X\u00db\035\u00ad\t/\u00c4\032\u009d>\u00bd\u00f5\u00c4\u00e1\023c\u009c_t\u00f2'\u008bt$\031\u00a8\u008b6\013\002'\u00aa\u00edf\n\u0088\u00bd\u009d\021\u0080\u0094\u00af+\u00ab\u00eb\010_I\u00d5\u00e6\010m\"\u0091\021|@<\u0088/\021\u00b3\u00bd\u00b1\u00c2\004cg\u00da$\017\027\nJ\032R\027\u009b\u00cf\u00f1\u00bb\u00f9\002\013\u0097X\000^\u0081\u00aa\023\u00f8\013L\u00a3\016U\u00e9\u00bde\u00fa\004\u00c9\u00d62\021\u0086\007\u00e6\u00d5"
        .length();
    // The first source starts with an 8-character chunk and is unmasked with seed 89. The bottom
    // of the loop switches to chunk length 12 and seed 78 for the second source.
    int encLen = 8;
    int seed = 89;
    boolean lastSource = false;
    // pos starts at -1 because each pass begins with pos++, and on later passes that increment
    // steps over the length character read at the bottom. Trace: the first chunk occupies 0..7,
    // pos becomes 8, the length character at 8 is read, and pos++ then starts the next chunk at 9.
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = src.substring(pos, pos + encLen).toCharArray();
      int i = 0;
      // The do-while touches chars[0] before checking the length, so a chunk length of zero would
      // produce an empty array and throw ArrayIndexOutOfBoundsException.
      do {
        int mask;
        // The XOR mask cycles through seven fixed values by position and is combined with the
        // current source's seed. For seed 89, the first character of every chunk is XORed with 89
        // ^ 127 = 38, the second with 89 ^ 53 = 108, and the eighth wraps back to 38.
        switch (i % 7) {
          case 0:
            mask = 127;
            break;
          case 1:
            mask = 53;
            break;
          case 2:
            mask = 36;
            break;
          case 3:
            mask = 62;
            break;
          case 4:
            mask = 34;
            break;
          case 5:
            mask = 15;
            break;
          default:
            mask = 52;
            break;
        }
        chars[i] = (char) (chars[i] ^ (seed ^ mask));
        i++;
      } while (i < chars.length);
      // Each unmasked chunk is interned and stored at the next free slot. Its slot therefore
      // depends only on how many chunks came before it, counting across both sources.
      encodings[count++] = new String(chars).intern();
      pos += encLen;
      // When characters remain, the character right after the chunk gives the length of the next
      // chunk, and unpacking continues in the same source.
      if (pos < srcLen) {
        encLen = src.charAt(pos);
        continue;
      }
      // Running out of the second source ends unpacking. Running out of the first swaps in the
      // second source's text, length, chunk size, seed and start position, and sets lastSource so
      // the next exhaustion breaks out.
      if (lastSource)
        break;
      src = "\035\u0080\u00cc\031\u0087\022\"8m\u00cb\u009c}\0131\u00db\u00edA\u00fal\u0089y\u00ad\u0089\u0082\006\031\u0091j\u00ba\u00ec\u009c\013\033Jd\u00e9\u00f8\u00a9\u00c9m\u00a5\013\u0083\014U\u00a3zsj\u00bf\u00c0\u00c6\u00f34\u00d2\u0086\014\u00d3\u00d0\030 \u0097@\u00f0\u00d7a\tj\u00ca\017g\u00ee\002|dW\u00fb]M+3\u0092\u0082\034w\025{\034\024K\u00df\u00b2\"\u0089\014\u00e4\u00e6\u0095\031\026\177\000a\u008c.\u00ff\u00e3\010\u00f3\u00celT\003\u00bd\037\024\002-\u0084\013\003\u00d9\u0093\u008e<\u00f8<6\u00a4\037\u00a1\013\u009e\033\003fWW$\u00e3#\u0083Z\013$\007v\u00de\u00b0)\u0081\u00b4\u00ef\u0083\u00d5\007\u00e3\u00e3n\u00f1C\t\027\013\u00d8\u00b3\u00b9Y_\u00ff\u00ab\u00fb\u00c1\035\002\003\u0083\u00d3\u0085\010k\u0082$\u00d8\"\u00f5Y\u008f\t\u00bc\u00d8p\014\u0096`j\u00dfX\004\022P\u00a0&\007:\u00c1\u0087\u00e6\u00f0\u00d8l\007\u00ac\u009b;\u008a\u00c2\u0084\025\013C[\u00caD1\\f\u008fx\u00935\t\u009e\u00be\u00bb\u00b0\u00fc\u00f1\u00b7\006m\013JA\u00ba\u009d\031\u009a\u0098z0\u00963\014\0007\u00e3R\u00e5)\u00e2\024%tn\u0098\013\u00863\u00d2\u00f9\u00dcH\u00bf\u0086\u00d2\034\u00a2\010\u00f6\033\u00a76>U\021)\tp\u00df\u00db\u00f6\u00ce+\u00e4\016\u0082\0047\035\u00af+\0041\u00ac\u00d2\u00a2\017\r\u008d\u00b3<\u00f8\u00b0`\u0096v\u00ab\u0099\u00b9\u00e5-\u00c6\013;W\u00b7\u00f1\u00c4}\u00e2\003\u00c8\u009f'\017\026 \u00cb\u00ff\u0092}\u0094O\030\u00fd\u0086\002\u00c79\u00c9\010\u009b\u0091\u00f5\u00914\004\u0092\u00d2\004\037+\027R\010;\u00b4.\036c-q\u0094\021*\u00fa\u0095X\u0094\u00d7tc\\+\025\u00a6\u00cc\u0091 Ei\r\u00a3}\u0086\u0091\u00ae\u00c0B\u0089\u0087\025\u00c0-d\007\010\u00c8~L\u00cb\n\u00a6\023\t:\u00f1\\\006\u00d7\u00e0\u009f\u00bc\u0091No\037b\u00d2\u00ffE\003n\007N\u00b6\002\u00ec\007\u00d96\n\u00b7\u00fdXF\u00ae\035\u00a5\u00e7j\u0098\013\000\u0095\u00d0\u00a9(v\177b{\u00b3Q\016N;>\u00c0\u00d3\033jv\u00c4\u00d7\030\u00ec\u00aa]\025\u00aa\037.+\u0098\u00be\u00ca\010\021\u00d4E\u0093m\u00d6\u00f1\030\u00b0\u008f\024\u009f\u00a4\n\u00f1s\u00ebc\u00c8\u0099$X\u009a\u00b6\0142\u00b2)_;\u00da\u00b5!\u009f\u00e8\u00c2\031\n\u00c7!(0:\u00ab\u0091\u00cc\u00a8\u00d9\0076\u00e3\u00de\u00d5[G\u00a8\034g\u00bf\010%\u0080\u0082N\u008d}\u00bdx6,J\u00b0m\u00a0\001;R\u00f7\r\u0085\u00f8\u00e3c\034\u00b4\t\u00b3\u009b\u0084M\u00ee[J\u00fa\u0086\027 \022\u00e5\u00e5r\u00a2\u0091\u00fa\u00a0\u00f8\u00e2Rg\u0088\u00b9\u00c2w\u00fa\u009a\u008f\u0093\016q\007\u00e8,\032%700\014Y\017<\u00d2\u00ba1\u00e2\022\u00fd#?r\023\u00b7\u00eb0o\u00ea\u00b1}S\017\0108\\\u00d1\004\0133~\u009a\t\014\u00f9\u009c]\u00a9?q\u00e5\u00f1\u00c3\u00cd>R\010!\u009bl\u00ed\002\u00e3F\u00d6\0064\u00b3\u00cf\u00feX\024\017\u00fc\u0090\u00a8\u00bdX\u00c2\u0096\u00e9Ae\u00f1\005\u00ce\n\024\n\033\u0095\u00b3\u00a6Iy\u00ff\u0096e\u0092\t\u008b\030\031d\u00a8k=U<\014\u00a2\u00c8\u00c7\u008a\u0099\u0090\025}\u00da\u00c1_\u0087\022\002\u00c8\017\024\u00fb\u00b7\u00a9\u00888\u00ca\r#\r\u00eb\006?\u00e7\r\r\026Y\u008d&\u00ab\u00f1\u00a3@j\u00ce+\033a\0206\032\002\u00f3\u00e9\u00a8\u00efp\u00f0\036\u009f\u00ef&\u0087\u0092~\013\002|G/\u009cqEv4h\u00b1\006WQD\u00d3-\u00af\010\u0089`\u00fa6\030\u0082\u00d5\u0099\010\014\u00ebcQ}\u00cd\u00b2\u0088\r\u00ea\000\u0099\u00b0\u009a\u00c0\u0081}=\u00ae-\u00dc\034\0076C2[\u00ce\014c\0071\005\u00e0\u0093\u00f9\0250\r\025Uf\032e\u0095~\u00d7\u00c2\u00fb\u00d2v\u00e3\010\u00b8\u00cf\u0091Z\u00b8}\003\u00fd\010\u00a8\r\u00e1\u0092\u00b45,\005\013^:\u00d9\u00ca\u00b5n\u00c9SP\u00cc=\004\033\u00f8\u00a0Y\020\t\177\u00e5_\025=p\u00c2\003H\u00e1%\u00e9\u00dekU\021\u00a2,\u0084\u0082\u00b6\u008c0\010\u00d4F\004\013\u00ee$d\u00f3\u00e1\010>\u00a7\u008fj~\023\u00c9\u00c8\016\t\u0095\u00d6\025\u00ce\u00a1\u00c9!\u00b0=\u0096\u00b1{\u00f6\010@\u00f8\017\u00bf\u0095cd\t\014\u009e\u00cf\u00c4\u00ca\u00a52\001r\u0081/\u00b0\u00f3\014{\u00b6\u00bf\u00d1\u00d2\u00eb\u00d7L\021e\u008e\u00ac";
      srcLen = "\035\u0080\u00cc\031\u0087\022\"8m\u00cb\u009c}\0131\u00db\u00edA\u00fal\u0089y\u00ad\u0089\u0082\006\031\u0091j\u00ba\u00ec\u009c\013\033Jd\u00e9\u00f8\u00a9\u00c9m\u00a5\013\u0083\014U\u00a3zsj\u00bf\u00c0\u00c6\u00f34\u00d2\u0086\014\u00d3\u00d0\030 \u0097@\u00f0\u00d7a\tj\u00ca\017g\u00ee\002|dW\u00fb]M+3\u0092\u0082\034w\025{\034\024K\u00df\u00b2\"\u0089\014\u00e4\u00e6\u0095\031\026\177\000a\u008c.\u00ff\u00e3\010\u00f3\u00celT\003\u00bd\037\024\002-\u0084\013\003\u00d9\u0093\u008e<\u00f8<6\u00a4\037\u00a1\013\u009e\033\003fWW$\u00e3#\u0083Z\013$\007v\u00de\u00b0)\u0081\u00b4\u00ef\u0083\u00d5\007\u00e3\u00e3n\u00f1C\t\027\013\u00d8\u00b3\u00b9Y_\u00ff\u00ab\u00fb\u00c1\035\002\003\u0083\u00d3\u0085\010k\u0082$\u00d8\"\u00f5Y\u008f\t\u00bc\u00d8p\014\u0096`j\u00dfX\004\022P\u00a0&\007:\u00c1\u0087\u00e6\u00f0\u00d8l\007\u00ac\u009b;\u008a\u00c2\u0084\025\013C[\u00caD1\\f\u008fx\u00935\t\u009e\u00be\u00bb\u00b0\u00fc\u00f1\u00b7\006m\013JA\u00ba\u009d\031\u009a\u0098z0\u00963\014\0007\u00e3R\u00e5)\u00e2\024%tn\u0098\013\u00863\u00d2\u00f9\u00dcH\u00bf\u0086\u00d2\034\u00a2\010\u00f6\033\u00a76>U\021)\tp\u00df\u00db\u00f6\u00ce+\u00e4\016\u0082\0047\035\u00af+\0041\u00ac\u00d2\u00a2\017\r\u008d\u00b3<\u00f8\u00b0`\u0096v\u00ab\u0099\u00b9\u00e5-\u00c6\013;W\u00b7\u00f1\u00c4}\u00e2\003\u00c8\u009f'\017\026 \u00cb\u00ff\u0092}\u0094O\030\u00fd\u0086\002\u00c79\u00c9\010\u009b\u0091\u00f5\u00914\004\u0092\u00d2\004\037+\027R\010;\u00b4.\036c-q\u0094\021*\u00fa\u0095X\u0094\u00d7tc\\+\025\u00a6\u00cc\u0091 Ei\r\u00a3}\u0086\u0091\u00ae\u00c0B\u0089\u0087\025\u00c0-d\007\010\u00c8~L\u00cb\n\u00a6\023\t:\u00f1\\\006\u00d7\u00e0\u009f\u00bc\u0091No\037b\u00d2\u00ffE\003n\007N\u00b6\002\u00ec\007\u00d96\n\u00b7\u00fdXF\u00ae\035\u00a5\u00e7j\u0098\013\000\u0095\u00d0\u00a9(v\177b{\u00b3Q\016N;>\u00c0\u00d3\033jv\u00c4\u00d7\030\u00ec\u00aa]\025\u00aa\037.+\u0098\u00be\u00ca\010\021\u00d4E\u0093m\u00d6\u00f1\030\u00b0\u008f\024\u009f\u00a4\n\u00f1s\u00ebc\u00c8\u0099$X\u009a\u00b6\0142\u00b2)_;\u00da\u00b5!\u009f\u00e8\u00c2\031\n\u00c7!(0:\u00ab\u0091\u00cc\u00a8\u00d9\0076\u00e3\u00de\u00d5[G\u00a8\034g\u00bf\010%\u0080\u0082N\u008d}\u00bdx6,J\u00b0m\u00a0\001;R\u00f7\r\u0085\u00f8\u00e3c\034\u00b4\t\u00b3\u009b\u0084M\u00ee[J\u00fa\u0086\027 \022\u00e5\u00e5r\u00a2\u0091\u00fa\u00a0\u00f8\u00e2Rg\u0088\u00b9\u00c2w\u00fa\u009a\u008f\u0093\016q\007\u00e8,\032%700\014Y\017<\u00d2\u00ba1\u00e2\022\u00fd#?r\023\u00b7\u00eb0o\u00ea\u00b1}S\017\0108\\\u00d1\004\0133~\u009a\t\014\u00f9\u009c]\u00a9?q\u00e5\u00f1\u00c3\u00cd>R\010!\u009bl\u00ed\002\u00e3F\u00d6\0064\u00b3\u00cf\u00feX\024\017\u00fc\u0090\u00a8\u00bdX\u00c2\u0096\u00e9Ae\u00f1\005\u00ce\n\024\n\033\u0095\u00b3\u00a6Iy\u00ff\u0096e\u0092\t\u008b\030\031d\u00a8k=U<\014\u00a2\u00c8\u00c7\u008a\u0099\u0090\025}\u00da\u00c1_\u0087\022\002\u00c8\017\024\u00fb\u00b7\u00a9\u00888\u00ca\r#\r\u00eb\006?\u00e7\r\r\026Y\u008d&\u00ab\u00f1\u00a3@j\u00ce+\033a\0206\032\002\u00f3\u00e9\u00a8\u00efp\u00f0\036\u009f\u00ef&\u0087\u0092~\013\002|G/\u009cqEv4h\u00b1\006WQD\u00d3-\u00af\010\u0089`\u00fa6\030\u0082\u00d5\u0099\010\014\u00ebcQ}\u00cd\u00b2\u0088\r\u00ea\000\u0099\u00b0\u009a\u00c0\u0081}=\u00ae-\u00dc\034\0076C2[\u00ce\014c\0071\005\u00e0\u0093\u00f9\0250\r\025Uf\032e\u0095~\u00d7\u00c2\u00fb\u00d2v\u00e3\010\u00b8\u00cf\u0091Z\u00b8}\003\u00fd\010\u00a8\r\u00e1\u0092\u00b45,\005\013^:\u00d9\u00ca\u00b5n\u00c9SP\u00cc=\004\033\u00f8\u00a0Y\020\t\177\u00e5_\025=p\u00c2\003H\u00e1%\u00e9\u00dekU\021\u00a2,\u0084\u0082\u00b6\u008c0\010\u00d4F\004\013\u00ee$d\u00f3\u00e1\010>\u00a7\u008fj~\023\u00c9\u00c8\016\t\u0095\u00d6\025\u00ce\u00a1\u00c9!\u00b0=\u0096\u00b1{\u00f6\010@\u00f8\017\u00bf\u0095cd\t\014\u009e\u00cf\u00c4\u00ca\u00a52\001r\u0081/\u00b0\u00f3\014{\u00b6\u00bf\u00d1\u00d2\u00eb\u00d7L\021e\u008e\u00ac"
          .length();
      encLen = 12;
      pos = -1;
      seed = 78;
      lastSource = true;
    }
    // Both arrays must be assigned before the decode calls below, because decode reads
    // ENCODED_STRINGS and writes DECODED_STRINGS. Moving these assignments later would make the
    // initializer throw NullPointerException.
    ENCODED_STRINGS = encodings;
    DECODED_STRINGS = new String[117];
    // These calls run at class load and fill their cache slots right away. Later decode calls for
    // the same codes return the cached strings without decoding again.
    PRELOADED_NAME_FIRST = decode(9118, -18428);
    PRELOADED_NAME_SECOND = decode(9177, -31295);
    PRELOADED_NAME_THIRD = decode(9146, -12510);
    PRELOADED_NAME_FOURTH = decode(9094, 28073);
    // The cluster tag fields are filled only here, after the table is ready. They depend on the
    // same cache as every other decode call.
    ELEM_CLUSTERS = decode(9090, -13196);
    ELEM_CLUSTER = decode(9093, 6839);
    ELEM_CLUSTER_NAME = decode(9159, 9251);
    ELEM_MACHINE_NAMES = decode(9148, -25389);
    ELEM_CLUSTER_PROTOCOL = decode(9108, 28757);
  }
  /**
   * Builds a Cluster from its element. The cluster name child becomes the ClusterInfo, each
   * machine tag under the first matching container adds one machine name, and an optional protocol
   * child is decoded through xmlToClusterProtocol. A missing container or protocol leaves the
   * cluster without machines or without a protocol rather than failing.
   */
  public static Cluster xmlToCluster(Element clusterElem) throws Exception {
    Args.checkForNull(new Object[] { clusterElem });
    String clusterName = XMLUtil.getTextContentOfChildElement(clusterElem, ELEM_CLUSTER_NAME, false);
    Cluster serverCluster = new Cluster(new ClusterInfo(clusterName));
    // getElementsByTagName searches all descendants in document order, not only direct children,
    // so the first match anywhere below clusterElem is taken as the container.
    NodeList machineNodeList = clusterElem.getElementsByTagName(decode(9167, 31734));
    try {
      if (machineNodeList != null && machineNodeList.getLength() > 0) {
        Element macsElem = (Element)machineNodeList.item(0);
        NodeList machineNodes = macsElem.getElementsByTagName(decode(9127, -3371));
        // Each match contributes its full text content unchanged, so whitespace and duplicate
        // names reach addMachine as written. An empty container adds nothing.
        for (int j = 0; j < machineNodes.getLength(); j++)
          serverCluster.addMachine(machineNodes.item(j).getTextContent()); 
      } 
    } catch (Exception e) {
      throw e;
    } 
    // The XPath expression is the decoded prefix followed by ELEM_CLUSTER_PROTOCOL, evaluated
    // against clusterElem for a single node. When nothing matches, the result is not a Node and
    // the protocol is left unset.
    Object clusterProtNode = XMLUtil.runXPathQuery(decode(9122, -23086) + ELEM_CLUSTER_PROTOCOL, clusterElem, XPathConstants.NODE);
    try {
      if (clusterProtNode != null && clusterProtNode instanceof Node) {
        // The cast assumes the query selected an element. xmlToClusterProtocol returns null for
        // types other than UDP multicast and TCP, and that null is then stored as the protocol.
        ClusterProtocol cp = xmlToClusterProtocol((Element)clusterProtNode);
        serverCluster.getClusterInfo().setProtocol(cp);
      } 
    } catch (Exception e) {
      throw e;
    } 
    return serverCluster;
  }
  /**
   * Writes the protocol type first, then only the fields of that type: address and port for UDP
   * multicast, or the cluster port for TCP. For any other type it returns null. A null cp throws
   * NullPointerException at getType().
   */
  public static Element toXML(ClusterProtocol cp, Document doc) throws Exception {
    Element cpRoot = XMLUtil.createElement(doc, ELEM_CLUSTER_PROTOCOL, null);
    try {
      // The reader passes this text to ClusterProtocolType.valueOf, so the round trip depends on
      // toString() returning the constant's name.
      cpRoot.appendChild(XMLUtil.createElement(doc, decode(9112, -27977), cp.getType().toString()));
      if (cp.getType() == ClusterProtocolType.UDP_MULTICAST) {
        cpRoot.appendChild(XMLUtil.createElement(doc, decode(9157, 7714), cp.getUDPMcastAddress()));
        // Ports are written as decimal text, so 5000 becomes "5000", and xmlToClusterProtocol
        // reads them back with Integer.parseInt.
        cpRoot.appendChild(XMLUtil.createElement(doc, decode(9154, 25457), String.valueOf(cp.getUDPMcastPort())));
        return cpRoot;
      } 
      if (cp.getType() == ClusterProtocolType.TCP) {
        cpRoot.appendChild(XMLUtil.createElement(doc, decode(9126, 20044), String.valueOf(cp.getTCPClusterPort())));
        return cpRoot;
      } 
      return null;
    } catch (Exception e) {
      throw e;
    } 
  }
  /**
   * Emits the cluster element with its name, a container holding one child per machine name, and
   * the protocol element, in that order. The protocol goes through toXML(ClusterProtocol), so a
   * cluster whose protocol is null fails there with NullPointerException.
   */
  public static Element toXML(Cluster theCluster, Document doc) throws Exception {
    Args.checkForNull(new Object[] { theCluster });
    Args.checkForNull(new Object[] { doc });
    Element rootNode = XMLUtil.createElement(doc, ELEM_CLUSTER, null);
    rootNode.appendChild(XMLUtil.createElement(doc, ELEM_CLUSTER_NAME, theCluster.getClusterInfo().getClusterName()));
    // This container tag comes from a different table code than the one xmlToCluster searches for
    // (9143 here, 9167 when reading). Changing one of those entries leaves the other unchanged.
    Element theMachinesNode = XMLUtil.createElement(doc, decode(9143, 23628), null);
    String[] machines = theCluster.getMachines();
    for (String m : machines)
      theMachinesNode.appendChild(XMLUtil.createElement(doc, decode(9127, -3371), m)); 
    rootNode.appendChild(theMachinesNode);
    rootNode.appendChild(toXML(theCluster.getClusterInfo().getProtocol(), doc));
    return rootNode;
  }
  /**
   * Reads the type child first and requires it. Missing text makes ClusterProtocolType.valueOf
   * throw NullPointerException, and unknown text makes it throw IllegalArgumentException. It then
   * reads the fields for that type, and returns null for any type other than UDP multicast or TCP.
   */
  public static ClusterProtocol xmlToClusterProtocol(Element cpElem) throws Exception {
    ClusterProtocolType type = ClusterProtocolType.valueOf(XMLUtil.getTextContentOfChildElement(cpElem, decode(9112, -27977), false));
    ClusterProtocol cp = new ClusterProtocol(type);
    try {
      if (type == ClusterProtocolType.UDP_MULTICAST) {
        cp.setUDPMcastAddress(XMLUtil.getTextContentOfChildElement(cpElem, decode(9162, 16502), false));
        // Port text that is absent or not a decimal int makes Integer.parseInt throw
        // NumberFormatException, which propagates to the caller.
        cp.setUDPMcastPort(Integer.parseInt(XMLUtil.getTextContentOfChildElement(cpElem, decode(9165, -5261), false)));
        return cp;
      } 
      if (type == ClusterProtocolType.TCP) {
        cp.setTCPClusterPort(Integer.parseInt(XMLUtil.getTextContentOfChildElement(cpElem, decode(9144, 22533), false)));
        return cp;
      } 
      return null;
    } catch (Exception e) {
      throw e;
    } 
  }
  /**
   * Reads the machine name, admin URL and configured state from child elements. The state text
   * goes to State.valueOf, so a missing or unknown value throws instead of falling back to a
   * default.
   */
  public static ServerMachine xmlToServerMachine(Element macElem) throws Exception {
    Args.checkForNull(new Object[] { macElem });
    String machineName = XMLUtil.getTextContentOfChildElement(macElem, decode(9127, -3371), false);
    ServerMachine mi = new ServerMachine(machineName);
    mi.setAdminURL(XMLUtil.getTextContentOfChildElement(macElem, decode(9202, -12902), false));
    mi.setConfiguredState(State.valueOf(XMLUtil.getTextContentOfChildElement(macElem, decode(9194, 14440), false)));
    return mi;
  }
  /**
   * Writes name, admin URL and configured state. A null admin URL aborts with an exception
   * carrying the NULL_ADMSVCURL_ERROR message after the name child has already been added, so the
   * partly built element is never returned. A null configured state throws NullPointerException at
   * toString().
   */
  public static Element toXML(ServerMachine machine, Document doc) throws Exception {
    Args.checkForNull(new Object[] { machine });
    Element machineRoot = XMLUtil.createElement(doc, decode(9186, 11185), null);
    machineRoot.appendChild(XMLUtil.createElement(doc, decode(9097, -20677), machine.getMachineName()));
    try {
      if (machine.getAdminURL() == null) {
        try {
          throw new Exception(AgsadminLogCode.NULL_ADMSVCURL_ERROR.message());
        } catch (Exception e) {
          throw e;
        } 
      } 
      machineRoot.appendChild(XMLUtil.createElement(doc, decode(9179, 24051), machine.getAdminURL()));
      machineRoot.appendChild(XMLUtil.createElement(doc, decode(9194, 14440), machine.getConfiguredState().toString()));
    } catch (Exception e) {
      throw e;
    } 
    return machineRoot;
  }
  /**
   * Writes name, description and the two flags, with booleans written as "true" or "false" by
   * String.valueOf. Nothing checks for null, so a null folder fails at getName().
   */
  public static Element toXML(Folder queryFolder, Document doc) throws Exception {
    Element folderRoot = XMLUtil.createElement(doc, decode(9160, -26766), null);
    folderRoot.appendChild(XMLUtil.createElement(doc, decode(9185, -9551), queryFolder.getName()));
    folderRoot.appendChild(XMLUtil.createElement(doc, decode(9107, -4145), queryFolder.getDescription()));
    folderRoot.appendChild(XMLUtil.createElement(doc, decode(9205, 24911), String.valueOf(queryFolder.isWebEncrypted())));
    folderRoot.appendChild(XMLUtil.createElement(doc, decode(9116, 1333), String.valueOf(queryFolder.isDefault())));
    return folderRoot;
  }
  /**
   * Reads a folder back. WebEncrypted goes through Boolean.parseBoolean, which yields true only
   * for "true" ignoring case and false for anything else, including null. IsDefault is applied
   * only when its lookup returns non-null, so a missing element keeps whatever value Folder starts
   * with.
   */
  public static Folder xmlToFolder(Element folderElem) throws Exception {
    String folderName = XMLUtil.getTextContentOfChildElement(folderElem, decode(9135, 4068), false);
    Folder folder = new Folder(folderName);
    folder.setDescription(XMLUtil.getTextContentOfChildElement(folderElem, decode(9107, -4145), false));
    folder.setWebEncrypted(Boolean.parseBoolean(XMLUtil.getTextContentOfChildElement(folderElem, decode(9147, -2366), false)));
    String isDefaultText = XMLUtil.getTextContentOfChildElement(folderElem, decode(9116, 1333), false);
    try {
      if (isDefaultText != null)
        folder.setIsDefault(Boolean.parseBoolean(isDefaultText)); 
    } catch (Exception e) {
      throw e;
    } 
    return folder;
  }
  /**
   * Rebuilds a Service in a fixed order: identity and descriptive text, the required configured
   * state, instance counts, optional limits, the policy enums and managed services. Four
   * XPath-selected groups follow (service properties, extensions, data sets, framework
   * properties), then the item info block. Optional scalars are set only when their lookup returns
   * non-null, so missing ones keep the Service defaults, while present but malformed ones throw
   * NumberFormatException or IllegalArgumentException.
   */
  public static Service xmlToService(Element serviceElem) throws Exception {
    Args.checkForNull(new Object[] { serviceElem });
    // The text from this first lookup is passed to the constructor and becomes the parent of every
    // extension read below. setName then stores the text of a separate table entry.
    String serviceName = XMLUtil.getTextContentOfChildElement(serviceElem, decode(9103, -2533), false);
    Service service = new Service(serviceName);
    service.setName(XMLUtil.getTextContentOfChildElement(serviceElem, decode(9161, -12596), false));
    service.setDescription(XMLUtil.getTextContentOfChildElement(serviceElem, decode(9088, -17044), false));
    String pvdtxt = XMLUtil.getTextContentOfChildElement(serviceElem, decode(9104, -17600), false);
    try {
      if (pvdtxt != null)
        service.setProvider(pvdtxt); 
    } catch (Exception e) {
      throw e;
    } 
    // Private becomes true only when the text equals the decoded token ignoring case. Any other
    // present text sets false, and a missing element leaves the service untouched.
    String privateText = XMLUtil.getTextContentOfChildElement(serviceElem, decode(9196, -16537), false);
    try {
      if (privateText != null)
        service.setPrivate(privateText.equalsIgnoreCase(decode(9158, -27904))); 
    } catch (Exception e) {
      throw e;
    } 
    // Configured state is mandatory here. A missing element makes State.valueOf throw
    // NullPointerException, and an unknown name makes it throw IllegalArgumentException.
    service.setConfiguredState(State.valueOf(XMLUtil.getTextContentOfChildElement(serviceElem, decode(9130, 26217), false)));
    String isDefaultText = XMLUtil.getTextContentOfChildElement(serviceElem, decode(9206, 32353), false);
    try {
      if (isDefaultText != null)
        service.setIsDefault(Boolean.parseBoolean(isDefaultText)); 
    } catch (Exception e) {
      throw e;
    } 
    service.setCapabilities(XMLUtil.getTextContentOfChildElement(serviceElem, decode(9213, 1307), false));
    String clusterName = XMLUtil.getTextContentOfChildElement(serviceElem, ELEM_CLUSTER_NAME, false);
    try {
      if (clusterName != null)
        service.setClusterName(clusterName); 
    } catch (Exception e) {
      throw e;
    } 
    // Min and max instance text goes through computeInstancesBasedOnString, so a missing element
    // yields 0 and symbolic values scale with the host's processors.
    service.setMinInstancesPerNode(computeInstancesBasedOnString(XMLUtil.getTextContentOfChildElement(serviceElem, decode(9137, 7564), false)));
    service.setMaxInstancesPerNode(computeInstancesBasedOnString(XMLUtil.getTextContentOfChildElement(serviceElem, decode(9187, -13022), false)));
    String maxCtxtText = XMLUtil.getTextContentOfChildElement(serviceElem, decode(9190, 7686), false);
    try {
      if (maxCtxtText != null)
        service.setMaxInstancesPerCtxt(Integer.parseInt(maxCtxtText)); 
    } catch (Exception e) {
      throw e;
    } 
    // The wait, idle, usage and upload-size limits are parsed as long, and the recycle interval as
    // int. Text such as "60000" is stored as 60000, while "60s" throws NumberFormatException.
    String txt = XMLUtil.getTextContentOfChildElement(serviceElem, decode(9095, 20529), false);
    try {
      if (txt != null)
        service.setMaxWaitTime(Long.parseLong(txt)); 
    } catch (Exception e) {
      throw e;
    } 
    txt = XMLUtil.getTextContentOfChildElement(serviceElem, decode(9184, -3875), false);
    try {
      if (txt != null)
        service.setMaxIdleTime(Long.parseLong(txt)); 
    } catch (Exception e) {
      throw e;
    } 
    txt = XMLUtil.getTextContentOfChildElement(serviceElem, decode(9102, 27097), false);
    try {
      if (txt != null)
        service.setMaxUsageTime(Long.parseLong(txt)); 
    } catch (Exception e) {
      throw e;
    } 
    txt = XMLUtil.getTextContentOfChildElement(serviceElem, decode(9198, -19928), false);
    try {
      if (txt != null)
        service.setMaxUploadFileSize(Long.parseLong(txt)); 
    } catch (Exception e) {
      throw e;
    } 
    txt = XMLUtil.getTextContentOfChildElement(serviceElem, decode(9121, 16074), false);
    try {
      if (txt != null)
        service.setRecycleInterval(Integer.parseInt(txt)); 
    } catch (Exception e) {
      throw e;
    } 
    // Load balancing and isolation level must be exact enum constant names for valueOf. Absent
    // elements leave the service defaults in place.
    txt = XMLUtil.getTextContentOfChildElement(serviceElem, decode(9129, 23285), false);
    if (txt != null)
      service.setLoadBalancingPolicy(LoadBalancingPolicy.valueOf(txt)); 
    String iLevTxt = XMLUtil.getTextContentOfChildElement(serviceElem, decode(9150, 27439), false);
    if (iLevTxt != null)
      service.setIsolationLevel(IsolationLevel.valueOf(iLevTxt)); 
    String manSvcs = XMLUtil.getTextContentOfChildElement(serviceElem, decode(9155, 3387), false);
    if (manSvcs != null) {
      // Managed services form a comma list split without trimming. "a,b" adds a and b, "a, b" adds
      // a and " b", and an empty string adds one empty name, because String.split returns a single
      // empty element.
      String[] arr = manSvcs.split(",");
      for (String s : arr)
        service.addManagedService(s); 
    } 
    // Each selected node's name has its first letter lowered before being stored, so
    // MaxRecordCount becomes maxRecordCount. toXML(Service) raises that letter again, so keys
    // survive a round trip. Unlike the loops below, this one does not filter by node type.
    Object propCont = XMLUtil.runXPathQuery(decode(9178, 28355), serviceElem, 
        XPathConstants.NODESET);
    if (propCont instanceof NodeList) {
      NodeList propNodeList = (NodeList)propCont;
      for (int i = 0; i < propNodeList.getLength(); i++) {
        StringBuilder tmpStr = new StringBuilder(propNodeList.item(i).getNodeName());
        tmpStr.setCharAt(0, Character.toLowerCase(tmpStr.charAt(0)));
        txt = propNodeList.item(i).getTextContent();
        service.setServiceProperty(tmpStr.toString(), txt);
      } 
    } 
    // Only element nodes are converted. Each goes through xmlToServiceExtension with serviceName
    // as its parent and is registered under its own type, so two extensions with the same type
    // reach addExtension with the same key.
    Object extCont = XMLUtil.runXPathQuery(decode(9099, 22796), serviceElem, 
        XPathConstants.NODESET);
    if (extCont instanceof NodeList) {
      NodeList serviceExtensionList = (NodeList)extCont;
      for (int i = 0; i < serviceExtensionList.getLength(); i++) {
        Node curNode = serviceExtensionList.item(i);
        try {
          if (curNode.getNodeType() == Node.ELEMENT_NODE) {
            Extension se = xmlToServiceExtension((Element)curNode, serviceName);
            service.addExtension(se.getType(), se);
          } 
        } catch (Exception e) {
          throw e;
        } 
      } 
    } 
    // extCont is reused for the data set query. The whole text content of each element node
    // becomes one data set entry, in document order.
    extCont = XMLUtil.runXPathQuery(decode(9106, -15232), serviceElem, 
        XPathConstants.NODESET);
    if (extCont instanceof NodeList) {
      NodeList dataSets = (NodeList)extCont;
      for (int i = 0; i < dataSets.getLength(); i++) {
        Node curNode = dataSets.item(i);
        try {
          if (curNode.getNodeType() == Node.ELEMENT_NODE)
            service.addDataSet(curNode.getTextContent()); 
        } catch (Exception e) {
          throw e;
        } 
      } 
    } 
    // Framework properties keep the node name exactly as written, without the first-letter
    // lowering applied to service properties.
    extCont = XMLUtil.runXPathQuery(decode(9215, 17212), serviceElem, 
        XPathConstants.NODESET);
    if (extCont instanceof NodeList) {
      NodeList frameworkProps = (NodeList)extCont;
      for (int i = 0; i < frameworkProps.getLength(); i++) {
        Node curNode = frameworkProps.item(i);
        try {
          if (curNode.getNodeType() == Node.ELEMENT_NODE)
            service.setFrameworkProperty(curNode.getNodeName(), curNode.getTextContent()); 
        } catch (Exception e) {
          throw e;
        } 
      } 
    } 
    // The item info node is looked up once, and four children are read from it. Tags come from a
    // second query whose result is cast to Element, and XMLUtil.getTextContentOfChildElements
    // collects the text of its tag children.
    Object itCont = XMLUtil.runXPathQuery(decode(9141, -31121), serviceElem, XPathConstants.NODE);
    service.setItemInfoDescription(XMLUtil.getTextContentOfChildElement((Node)itCont, decode(9107, -4145), false));
    service.setItemInfoSummary(XMLUtil.getTextContentOfChildElement((Node)itCont, decode(9210, 6528), false));
    service.setItemInfoAccessInformation(XMLUtil.getTextContentOfChildElement((Node)itCont, decode(9142, 6886), false));
    service.setItemInfoThumbnailFile(XMLUtil.getTextContentOfChildElement((Node)itCont, decode(9113, -6926), false));
    itCont = XMLUtil.runXPathQuery(decode(9100, 6358), serviceElem, XPathConstants.NODE);
    service.setItemInfoTags(XMLUtil.getTextContentOfChildElements((Element)itCont, decode(9115, 25472)));
    return service;
  }
  /**
   * Writes the service element with its children in a fixed order: name, description, type,
   * optional provider, state, capabilities, cluster name, the numeric limits and the two enum
   * policies. Containers for properties, extensions and data sets come last. Numbers are written
   * with String.valueOf, so the reader's parseInt and parseLong calls accept them back.
   */
  public static Element toXML(Service service, Document doc) throws Exception {
    Args.checkForNull(new Object[] { service });
    Args.checkForNull(new Object[] { doc });
    Element serviceRoot = XMLUtil.createElement(doc, decode(9214, 11910), null);
    try {
      serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9140, -28125), service.getName()));
      serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9107, -4145), service.getDescription()));
      serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9112, -27977), service.getType()));
      // Provider is written only when set, which matches the reader, since it applies a provider
      // only when the element is present.
      if (service.getProvider() != null)
        serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9145, -3309), service.getProvider())); 
    } catch (Exception e) {
      throw e;
    } 
    // A null configured state is passed on as null text rather than failing here. xmlToService,
    // however, needs this element to hold a valid State name.
    State conState = service.getConfiguredState();
    String theState = null;
    if (conState != null)
      theState = conState.toString(); 
    serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9194, 14440), theState));
    serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9176, 9275), service.getCapabilities()));
    serviceRoot.appendChild(XMLUtil.createElement(doc, ELEM_CLUSTER_NAME, service.getClusterName()));
    serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9212, -5444), String.valueOf(service.getMinInstancesPerNode())));
    serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9120, 21758), String.valueOf(service.getMaxInstancesPerNode())));
    serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9091, -31329), String.valueOf(service.getMaxInstancesPerCtxt())));
    serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9124, 10178), String.valueOf(service.getMaxWaitTime())));
    serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9195, 7447), String.valueOf(service.getMaxIdleTime())));
    serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9183, 10371), String.valueOf(service.getMaxUsageTime())));
    serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9156, -16023), String.valueOf(service.getMaxUploadFileSize())));
    serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9200, 29829), String.valueOf(service.getRecycleInterval())));
    // Both toString() calls require the policies to be non-null; a null policy throws
    // NullPointerException.
    serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9133, 26622), service.getLoadBalancingPolicy().toString()));
    serviceRoot.appendChild(XMLUtil.createElement(doc, decode(9139, 8493), service.getIsolationLevel().toString()));
    // The properties container is attached before it is filled, and it is appended even when the
    // map is empty, which gives an empty element.
    Element svcProps = XMLUtil.createElement(doc, decode(9136, 24506), null);
    serviceRoot.appendChild(svcProps);
    Map<String, String> serviceProps = service.getServiceProperties();
    // Each key's first letter is upper-cased to form the child tag, so maxRecordCount becomes
    // MaxRecordCount. An empty key throws StringIndexOutOfBoundsException at setCharAt. Children
    // appear in whatever order the returned map yields its keys.
    for (String pr : serviceProps.keySet()) {
      StringBuilder tmpStr = new StringBuilder(pr);
      tmpStr.setCharAt(0, Character.toUpperCase(tmpStr.charAt(0)));
      String value = serviceProps.get(pr);
      svcProps.appendChild(XMLUtil.createElement(doc, tmpStr.toString(), value));
    } 
    Element extensions = XMLUtil.createElement(doc, decode(9189, -29278), null);
    serviceRoot.appendChild(extensions);
    Map<String, Extension> svcExtensions = service.getAllExtensions();
    // Each extension is written through toXML(Extension). The map key itself is not written,
    // because the reader rebuilds the key from the extension's type.
    for (String extensionType : svcExtensions.keySet()) {
      Extension theExtension = svcExtensions.get(extensionType);
      Element theExtRoot = toXML(theExtension, doc);
      extensions.appendChild(theExtRoot);
    } 
    Element datasets = XMLUtil.createElement(doc, decode(9152, 23329), null);
    serviceRoot.appendChild(datasets);
    String[] serviceDataSets = service.getAllDataSets();
    // Writes one child per data set, in array order. xmlToService reads them back as element text
    // in document order.
    for (String sds : serviceDataSets)
      datasets.appendChild(XMLUtil.createElement(doc, decode(9164, -31377), sds)); 
    return serviceRoot;
  }
  /**
   * Builds an Extension owned by parent from its type, capabilities and enabled flag. Each element
   * child of the selected properties node is then copied into the extension's properties, with the
   * first letter of the tag lowered. Boolean.valueOf returns true only for "true" ignoring case,
   * so a missing enabled element means disabled.
   */
  public static Extension xmlToServiceExtension(Element extElem, String parent) throws Exception {
    Args.checkForNull(new Object[] { extElem });
    String type = XMLUtil.getTextContentOfChildElement(extElem, decode(9131, 4956), false);
    Extension ext = new Extension(parent, type);
    ext.setCapabilities(XMLUtil.getTextContentOfChildElement(extElem, decode(9176, 9275), false));
    ext.setEnabled(Boolean.valueOf(XMLUtil.getTextContentOfChildElement(extElem, decode(9119, -16069), false)));
    Object propCont = XMLUtil.runXPathQuery(decode(9191, -4400), extElem, 
        XPathConstants.NODESET);
    if (propCont instanceof NodeList) {
      NodeList propNodeList = (NodeList)propCont;
      for (int k = 0; k < propNodeList.getLength(); k++) {
        Node curNode = propNodeList.item(k);
        try {
          // Text and other non-element nodes are skipped, so whitespace between property elements
          // never becomes a property.
          if (curNode.getNodeType() == Node.ELEMENT_NODE) {
            StringBuilder tmpStr = new StringBuilder(curNode.getNodeName());
            tmpStr.setCharAt(0, Character.toLowerCase(tmpStr.charAt(0)));
            ext.setExtensionProperty(tmpStr.toString(), curNode.getTextContent());
          } 
        } catch (Exception e) {
          throw e;
        } 
      } 
    } 
    return ext;
  }
  /**
   * Writes type, enabled flag, capabilities and a properties container. Each property tag is its
   * key with the first letter raised, the inverse of the lowering in xmlToServiceExtension. Keys
   * must be non-empty for setCharAt(0) to succeed.
   */
  public static Element toXML(Extension ext, Document doc) throws Exception {
    Args.checkForNull(new Object[] { ext });
    Args.checkForNull(new Object[] { doc });
    Element extRoot = XMLUtil.createElement(doc, decode(9111, 12119), null);
    extRoot.appendChild(XMLUtil.createElement(doc, decode(9166, 22230), ext.getType()));
    extRoot.appendChild(XMLUtil.createElement(doc, decode(9128, -1348), String.valueOf(ext.isEnabled())));
    extRoot.appendChild(XMLUtil.createElement(doc, decode(9176, 9275), ext.getCapabilities()));
    Element extProps = XMLUtil.createElement(doc, decode(9125, -20391), null);
    extRoot.appendChild(extProps);
    Map<String, String> extProperties = ext.getExtensionProperties();
    for (String pr : extProperties.keySet()) {
      StringBuilder tmpStr = new StringBuilder(pr);
      tmpStr.setCharAt(0, Character.toUpperCase(tmpStr.charAt(0)));
      String value = extProperties.get(pr);
      extProps.appendChild(XMLUtil.createElement(doc, tmpStr.toString(), value));
    } 
    return extRoot;
  }
  /**
   * Reads all seven children first, then requires the physical path and directory type. If either
   * is missing, it throws an exception built from MISSING_XML_ELEMS with those two tag names as
   * parameters; the name is not checked. Description, virtual path, cleanup mode and max file age
   * are applied only when present, the last two through valueOf and parseLong.
   */
  public static ServerDirectory xmlToServerDirectory(Element sdElem) throws Exception {
    Args.checkForNull(new Object[] { sdElem });
    String dirName = XMLUtil.getTextContentOfChildElement(sdElem, decode(9134, -12456), false);
    String physicalPath = XMLUtil.getTextContentOfChildElement(sdElem, decode(9098, -21098), false);
    String dirType = XMLUtil.getTextContentOfChildElement(sdElem, decode(9123, 28067), false);
    String vPath = XMLUtil.getTextContentOfChildElement(sdElem, decode(9092, 25216), false);
    String description = XMLUtil.getTextContentOfChildElement(sdElem, decode(9107, -4145), false);
    String cleanupMode = XMLUtil.getTextContentOfChildElement(sdElem, decode(9149, -13182), false);
    String maxFileAge = XMLUtil.getTextContentOfChildElement(sdElem, decode(9207, 12553), false);
    try {
      if (physicalPath == null || dirType == null)
        throw new Exception(AgsadminLogCode.MISSING_XML_ELEMS.params(decode(9188, 18425), decode(9197, -17373)).message()); 
    } catch (Exception e) {
      throw e;
    } 
    // The directory type text must match a ServerDirectoryType constant exactly, or valueOf throws
    // IllegalArgumentException.
    ServerDirectory result = new ServerDirectory(dirName, physicalPath, ServerDirectoryType.valueOf(dirType));
    try {
      if (description != null)
        result.setDescription(description); 
    } catch (Exception e) {
      throw e;
    } 
    try {
      if (vPath != null)
        result.setVirtualPath(vPath); 
    } catch (Exception e) {
      throw e;
    } 
    try {
      if (cleanupMode != null)
        result.setCleanupMode(ServerDirectoryCleanupMode.valueOf(cleanupMode)); 
    } catch (Exception e) {
      throw e;
    } 
    try {
      if (maxFileAge != null)
        result.setMaxFileAge(Long.parseLong(maxFileAge)); 
    } catch (Exception e) {
      throw e;
    } 
    return result;
  }
  /**
   * Writes name, physical path, type, cleanup mode and max file age unconditionally, then the
   * virtual path and description only when non-null. Name, physical path and virtual path are
   * trimmed, so " out " is written as "out", while the description keeps its spacing. A null name,
   * path, type or cleanup mode throws NullPointerException.
   */
  public static Element toXML(ServerDirectory sd, Document doc) throws Exception {
    Args.checkForNull(new Object[] { sd });
    Args.checkForNull(new Object[] { doc });
    Element sdRoot = XMLUtil.createElement(doc, decode(9208, 18051), null);
    try {
      sdRoot.appendChild(XMLUtil.createElement(doc, decode(9151, 20657), sd.getName().trim()));
      sdRoot.appendChild(XMLUtil.createElement(doc, decode(9188, 18425), sd.getDirectoryPath().trim()));
      sdRoot.appendChild(XMLUtil.createElement(doc, decode(9197, -17373), sd.getDirectoryType().toString()));
      sdRoot.appendChild(XMLUtil.createElement(doc, decode(9105, -24978), sd.getCleanupMode().toString()));
      sdRoot.appendChild(XMLUtil.createElement(doc, decode(9211, -25829), String.valueOf(sd.getMaxFileAge())));
      if (sd.getVirtualPath() != null)
        sdRoot.appendChild(XMLUtil.createElement(doc, decode(9117, -32677), sd.getVirtualPath().trim())); 
    } catch (Exception e) {
      throw e;
    } 
    try {
      if (sd.getDescription() != null)
        sdRoot.appendChild(XMLUtil.createElement(doc, decode(9107, -4145), sd.getDescription())); 
    } catch (Exception e) {
      throw e;
    } 
    return sdRoot;
  }
  /**
   * Reads an uploaded item. Id, name, description, committed flag and server path are copied as
   * text. The date accepts either epoch milliseconds or text in the decoded date pattern.
   */
  public static Item xmlToPackageItem(Element itemElem) throws Exception {
    Args.checkForNull(new Object[] { itemElem });
    String id = XMLUtil.getTextContentOfChildElement(itemElem, decode(9096, 23583), false);
    String name = XMLUtil.getTextContentOfChildElement(itemElem, decode(9114, 22750), false);
    String description = XMLUtil.getTextContentOfChildElement(itemElem, decode(9107, -4145), false);
    String date = XMLUtil.getTextContentOfChildElement(itemElem, decode(9192, 27042), false);
    String committed = XMLUtil.getTextContentOfChildElement(itemElem, decode(9132, 9072), false);
    String pathOnServer = XMLUtil.getTextContentOfChildElement(itemElem, decode(9203, 5929), false);
    Item item = new Item();
    item.setItemID(id);
    SimpleDateFormat df;
    long dateVal = 0L;
    // The date is first read as a millisecond count, so "1500" gives 1500. Any failure there,
    // including null text, falls back to SimpleDateFormat, and if that parse throws ParseException
    // the date stays 0. Null text makes df.parse throw NullPointerException, which the inner catch
    // does not handle, so it propagates.
    try {
      dateVal = Long.parseLong(date);
    } catch (Exception ex) {
      try {
        // A new formatter is created on each fallback, so no SimpleDateFormat instance is shared
        // between calls or threads.
        df = new SimpleDateFormat(decode(9209, -8335));
        dateVal = df.parse(date).getTime();
      } catch (ParseException pe) {}
    } 
    item.setDate(dateVal);
    item.setItemName(name);
    item.setDescription(description);
    // Committed is true only for "true" ignoring case; a missing element or any other text gives
    // false.
    item.setCommitted(Boolean.parseBoolean(committed));
    item.setPathOnServer(pathOnServer);
    return item;
  }
  /**
   * Writes name, id, date, description, server path and committed flag. The date is written as the
   * raw millisecond count, which xmlToPackageItem accepts on its first parse attempt without
   * needing the date pattern.
   */
  public static Element toXML(Item pkgItem, Document doc) throws Exception {
    Args.checkForNull(new Object[] { pkgItem });
    Args.checkForNull(new Object[] { doc });
    Element itemRoot = XMLUtil.createElement(doc, decode(9110, -32322), null);
    itemRoot.appendChild(XMLUtil.createElement(doc, decode(9199, -29933), pkgItem.getItemName()));
    itemRoot.appendChild(XMLUtil.createElement(doc, decode(9201, 28671), pkgItem.getItemID()));
    itemRoot.appendChild(XMLUtil.createElement(doc, decode(9109, -23502), String.valueOf(pkgItem.getDate())));
    itemRoot.appendChild(XMLUtil.createElement(doc, decode(9107, -4145), pkgItem.getDescription()));
    itemRoot.appendChild(XMLUtil.createElement(doc, decode(9101, 13083), pkgItem.getPathOnServer()));
    itemRoot.appendChild(XMLUtil.createElement(doc, decode(9138, 29686), String.valueOf(pkgItem.isCommitted())));
    return itemRoot;
  }
  /**
   * Turns instance-count text into a number; null text gives 0. Text containing the first decoded
   * token scales the processor count by a multiplier, and text containing either of two other
   * tokens gives the physical processor count clamped to 4..32. Any other text must be a plain
   * int, so "3" gives 3 while "three" throws NumberFormatException; tokens are matched by contains
   * on the upper-cased text.
   */
  public static int computeInstancesBasedOnString(String serviceInstancesTxt) {
    int computedValue = 0;
    // availableProcessors() reports how many processors the JVM may use at the moment of the call,
    // so the same text can yield different counts on different hosts or runs.
    int coreCount = Runtime.getRuntime().availableProcessors();
    if (serviceInstancesTxt != null) {
      if (serviceInstancesTxt.toUpperCase().contains(decode(9193, -29519))) {
        int defaultValue = 1;
        // With a separator present, the multiplier is a substring. It starts after a prefix whose
        // length is the sum of two decoded strings' lengths plus one for the separator, and it
        // ends one character before the end (the length of "" plus "}"). Without a separator, the
        // multiplier stays 1.
        if (serviceInstancesTxt.toUpperCase().contains("_"))
          defaultValue = Integer.parseInt(serviceInstancesTxt.substring(
                decode(9089, -23207).length() + decode(9153, -27).length() + "_".length(), serviceInstancesTxt.length() - 
                ("".length() + 
                "}".length()))); 
        // For example, with 8 available processors a multiplier of 2 yields 16, and with no
        // separator the result is 8.
        computedValue = coreCount * defaultValue;
        return computedValue;
      } 
      if (serviceInstancesTxt.toUpperCase().contains(decode(9163, 28283)) || 
        serviceInstancesTxt.toUpperCase().contains(decode(9204, 26575))) {
        int physicalCpuCount = HardwareConfiguration.getInstance().getPhysicalProcessorCount();
        // Clamp examples: 2 physical processors give max(4, 2) = 4, 12 give 12, and 48 give
        // min(48, 32) = 32.
        computedValue = Math.min(Math.max(MIN_INSTANCES_FLOOR, physicalCpuCount), MAX_INSTANCES_CAP);
        return computedValue;
      } 
      computedValue = Integer.parseInt(serviceInstancesTxt);
    } 
    return computedValue;
  }

  /**
   * Maps a code to a table index with code ^ 0x23ab, kept to 16 bits, so code 9131 (0x23ab) would
   * map to index 0. The string is decoded once per index and cached, so the seed matters only on
   * the first call for an index, and every call site for a code must pass the same seed. An index
   * of 117 or more throws ArrayIndexOutOfBoundsException.
   */
  private static final String decode(int code, int seed) {
    int key = code ^ 0x23ab;
    key &= 0xFFFF;
    String ret = DECODED_STRINGS[key];
    if (ret == null) {
      char[] encodedChars = ENCODED_STRINGS[key].toCharArray();
      int firstEncodedChar = encodedChars[0] & 0xFF;
      int shiftAmount;
      // The low byte of the chunk's first character picks a shift amount from this fixed table,
      // where cases 0 to 254 are listed and 255 falls to the default. That first character is
      // decoded as well, so it serves as both key selector and data. An empty chunk would throw at
      // encodedChars[0].
      switch (firstEncodedChar) {
        case 0:
          shiftAmount = 238;
          break;

        case 1:
          shiftAmount = 85;
          break;

        case 2:
          shiftAmount = 3;
          break;

        case 3:
          shiftAmount = 166;
          break;

        case 4:
          shiftAmount = 6;
          break;

        case 5:
          shiftAmount = 179;
          break;

        case 6:
          shiftAmount = 111;
          break;

        case 7:
          shiftAmount = 44;
          break;

        case 8:
          shiftAmount = 14;
          break;

        case 9:
          shiftAmount = 172;
          break;

        case 10:
          shiftAmount = 208;
          break;

        case 11:
          shiftAmount = 237;
          break;

        case 12:
          shiftAmount = 23;
          break;

        case 13:
          shiftAmount = 229;
          break;

        case 14:
          shiftAmount = 101;
          break;

        case 15:
          shiftAmount = 165;
          break;

        case 16:
          shiftAmount = 73;
          break;

        case 17:
          shiftAmount = 253;
          break;

        case 18:
          shiftAmount = 224;
          break;

        case 19:
          shiftAmount = 60;
          break;

        case 20:
          shiftAmount = 50;
          break;

        case 21:
          shiftAmount = 88;
          break;

        case 22:
          shiftAmount = 81;
          break;

        case 23:
          shiftAmount = 150;
          break;

        case 24:
          shiftAmount = 255;
          break;

        case 25:
          shiftAmount = 245;
          break;

        case 26:
          shiftAmount = 249;
          break;

        case 27:
          shiftAmount = 210;
          break;

        case 28:
          shiftAmount = 33;
          break;

        case 29:
          shiftAmount = 234;
          break;

        case 30:
          shiftAmount = 103;
          break;

        case 31:
          shiftAmount = 217;
          break;

        case 32:
          shiftAmount = 164;
          break;

        case 33:
          shiftAmount = 151;
          break;

        case 34:
          shiftAmount = 51;
          break;

        case 35:
          shiftAmount = 64;
          break;

        case 36:
          shiftAmount = 8;
          break;

        case 37:
          shiftAmount = 146;
          break;

        case 38:
          shiftAmount = 129;
          break;

        case 39:
          shiftAmount = 4;
          break;

        case 40:
          shiftAmount = 190;
          break;

        case 41:
          shiftAmount = 216;
          break;

        case 42:
          shiftAmount = 162;
          break;

        case 43:
          shiftAmount = 152;
          break;

        case 44:
          shiftAmount = 26;
          break;

        case 45:
          shiftAmount = 155;
          break;

        case 46:
          shiftAmount = 56;
          break;

        case 47:
          shiftAmount = 202;
          break;

        case 48:
          shiftAmount = 53;
          break;

        case 49:
          shiftAmount = 97;
          break;

        case 50:
          shiftAmount = 246;
          break;

        case 51:
          shiftAmount = 108;
          break;

        case 52:
          shiftAmount = 135;
          break;

        case 53:
          shiftAmount = 158;
          break;

        case 54:
          shiftAmount = 19;
          break;

        case 55:
          shiftAmount = 220;
          break;

        case 56:
          shiftAmount = 173;
          break;

        case 57:
          shiftAmount = 254;
          break;

        case 58:
          shiftAmount = 87;
          break;

        case 59:
          shiftAmount = 192;
          break;

        case 60:
          shiftAmount = 214;
          break;

        case 61:
          shiftAmount = 109;
          break;

        case 62:
          shiftAmount = 178;
          break;

        case 63:
          shiftAmount = 113;
          break;

        case 64:
          shiftAmount = 231;
          break;

        case 65:
          shiftAmount = 83;
          break;

        case 66:
          shiftAmount = 48;
          break;

        case 67:
          shiftAmount = 168;
          break;

        case 68:
          shiftAmount = 174;
          break;

        case 69:
          shiftAmount = 132;
          break;

        case 70:
          shiftAmount = 128;
          break;

        case 71:
          shiftAmount = 7;
          break;

        case 72:
          shiftAmount = 157;
          break;

        case 73:
          shiftAmount = 250;
          break;

        case 74:
          shiftAmount = 124;
          break;

        case 75:
          shiftAmount = 177;
          break;

        case 76:
          shiftAmount = 46;
          break;

        case 77:
          shiftAmount = 183;
          break;

        case 78:
          shiftAmount = 84;
          break;

        case 79:
          shiftAmount = 167;
          break;

        case 80:
          shiftAmount = 153;
          break;

        case 81:
          shiftAmount = 140;
          break;

        case 82:
          shiftAmount = 180;
          break;

        case 83:
          shiftAmount = 70;
          break;

        case 84:
          shiftAmount = 161;
          break;

        case 85:
          shiftAmount = 233;
          break;

        case 86:
          shiftAmount = 94;
          break;

        case 87:
          shiftAmount = 95;
          break;

        case 88:
          shiftAmount = 181;
          break;

        case 89:
          shiftAmount = 160;
          break;

        case 90:
          shiftAmount = 203;
          break;

        case 91:
          shiftAmount = 118;
          break;

        case 92:
          shiftAmount = 5;
          break;

        case 93:
          shiftAmount = 18;
          break;

        case 94:
          shiftAmount = 71;
          break;

        case 95:
          shiftAmount = 219;
          break;

        case 96:
          shiftAmount = 191;
          break;

        case 97:
          shiftAmount = 11;
          break;

        case 98:
          shiftAmount = 72;
          break;

        case 99:
          shiftAmount = 182;
          break;

        case 100:
          shiftAmount = 176;
          break;

        case 101:
          shiftAmount = 102;
          break;

        case 102:
          shiftAmount = 82;
          break;

        case 103:
          shiftAmount = 47;
          break;

        case 104:
          shiftAmount = 240;
          break;

        case 105:
          shiftAmount = 32;
          break;

        case 106:
          shiftAmount = 61;
          break;

        case 107:
          shiftAmount = 200;
          break;

        case 108:
          shiftAmount = 45;
          break;

        case 109:
          shiftAmount = 86;
          break;

        case 110:
          shiftAmount = 104;
          break;

        case 111:
          shiftAmount = 247;
          break;

        case 112:
          shiftAmount = 218;
          break;

        case 113:
          shiftAmount = 159;
          break;

        case 114:
          shiftAmount = 55;
          break;

        case 115:
          shiftAmount = 175;
          break;

        case 116:
          shiftAmount = 43;
          break;

        case 117:
          shiftAmount = 10;
          break;

        case 118:
          shiftAmount = 227;
          break;

        case 119:
          shiftAmount = 39;
          break;

        case 120:
          shiftAmount = 98;
          break;

        case 121:
          shiftAmount = 24;
          break;

        case 122:
          shiftAmount = 123;
          break;

        case 123:
          shiftAmount = 144;
          break;

        case 124:
          shiftAmount = 137;
          break;

        case 125:
          shiftAmount = 93;
          break;

        case 126:
          shiftAmount = 80;
          break;

        case 127:
          shiftAmount = 127;
          break;

        case 128:
          shiftAmount = 222;
          break;

        case 129:
          shiftAmount = 9;
          break;

        case 130:
          shiftAmount = 189;
          break;

        case 131:
          shiftAmount = 2;
          break;

        case 132:
          shiftAmount = 40;
          break;

        case 133:
          shiftAmount = 184;
          break;

        case 134:
          shiftAmount = 241;
          break;

        case 135:
          shiftAmount = 194;
          break;

        case 136:
          shiftAmount = 185;
          break;

        case 137:
          shiftAmount = 30;
          break;

        case 138:
          shiftAmount = 99;
          break;

        case 139:
          shiftAmount = 215;
          break;

        case 140:
          shiftAmount = 37;
          break;

        case 141:
          shiftAmount = 25;
          break;

        case 142:
          shiftAmount = 67;
          break;

        case 143:
          shiftAmount = 211;
          break;

        case 144:
          shiftAmount = 66;
          break;

        case 145:
          shiftAmount = 133;
          break;

        case 146:
          shiftAmount = 77;
          break;

        case 147:
          shiftAmount = 139;
          break;

        case 148:
          shiftAmount = 232;
          break;

        case 149:
          shiftAmount = 156;
          break;

        case 150:
          shiftAmount = 78;
          break;

        case 151:
          shiftAmount = 195;
          break;

        case 152:
          shiftAmount = 171;
          break;

        case 153:
          shiftAmount = 68;
          break;

        case 154:
          shiftAmount = 126;
          break;

        case 155:
          shiftAmount = 20;
          break;

        case 156:
          shiftAmount = 170;
          break;

        case 157:
          shiftAmount = 41;
          break;

        case 158:
          shiftAmount = 57;
          break;

        case 159:
          shiftAmount = 21;
          break;

        case 160:
          shiftAmount = 17;
          break;

        case 161:
          shiftAmount = 107;
          break;

        case 162:
          shiftAmount = 16;
          break;

        case 163:
          shiftAmount = 212;
          break;

        case 164:
          shiftAmount = 58;
          break;

        case 165:
          shiftAmount = 31;
          break;

        case 166:
          shiftAmount = 134;
          break;

        case 167:
          shiftAmount = 28;
          break;

        case 168:
          shiftAmount = 15;
          break;

        case 169:
          shiftAmount = 35;
          break;

        case 170:
          shiftAmount = 205;
          break;

        case 171:
          shiftAmount = 52;
          break;

        case 172:
          shiftAmount = 90;
          break;

        case 173:
          shiftAmount = 251;
          break;

        case 174:
          shiftAmount = 188;
          break;

        case 175:
          shiftAmount = 79;
          break;

        case 176:
          shiftAmount = 248;
          break;

        case 177:
          shiftAmount = 65;
          break;

        case 178:
          shiftAmount = 154;
          break;

        case 179:
          shiftAmount = 100;
          break;

        case 180:
          shiftAmount = 239;
          break;

        case 181:
          shiftAmount = 235;
          break;

        case 182:
          shiftAmount = 226;
          break;

        case 183:
          shiftAmount = 122;
          break;

        case 184:
          shiftAmount = 1;
          break;

        case 185:
          shiftAmount = 36;
          break;

        case 186:
          shiftAmount = 110;
          break;

        case 187:
          shiftAmount = 186;
          break;

        case 188:
          shiftAmount = 242;
          break;

        case 189:
          shiftAmount = 213;
          break;

        case 190:
          shiftAmount = 22;
          break;

        case 191:
          shiftAmount = 142;
          break;

        case 192:
          shiftAmount = 29;
          break;

        case 193:
          shiftAmount = 120;
          break;

        case 194:
          shiftAmount = 243;
          break;

        case 195:
          shiftAmount = 147;
          break;

        case 196:
          shiftAmount = 34;
          break;

        case 197:
          shiftAmount = 163;
          break;

        case 198:
          shiftAmount = 131;
          break;

        case 199:
          shiftAmount = 169;
          break;

        case 200:
          shiftAmount = 145;
          break;

        case 201:
          shiftAmount = 204;
          break;

        case 202:
          shiftAmount = 136;
          break;

        case 203:
          shiftAmount = 112;
          break;

        case 204:
          shiftAmount = 119;
          break;

        case 205:
          shiftAmount = 230;
          break;

        case 206:
          shiftAmount = 201;
          break;

        case 207:
          shiftAmount = 143;
          break;

        case 208:
          shiftAmount = 92;
          break;

        case 209:
          shiftAmount = 149;
          break;

        case 210:
          shiftAmount = 38;
          break;

        case 211:
          shiftAmount = 225;
          break;

        case 212:
          shiftAmount = 49;
          break;

        case 213:
          shiftAmount = 114;
          break;

        case 214:
          shiftAmount = 236;
          break;

        case 215:
          shiftAmount = 130;
          break;

        case 216:
          shiftAmount = 197;
          break;

        case 217:
          shiftAmount = 252;
          break;

        case 218:
          shiftAmount = 196;
          break;

        case 219:
          shiftAmount = 221;
          break;

        case 220:
          shiftAmount = 209;
          break;

        case 221:
          shiftAmount = 74;
          break;

        case 222:
          shiftAmount = 0;
          break;

        case 223:
          shiftAmount = 75;
          break;

        case 224:
          shiftAmount = 91;
          break;

        case 225:
          shiftAmount = 207;
          break;

        case 226:
          shiftAmount = 105;
          break;

        case 227:
          shiftAmount = 121;
          break;

        case 228:
          shiftAmount = 106;
          break;

        case 229:
          shiftAmount = 116;
          break;

        case 230:
          shiftAmount = 63;
          break;

        case 231:
          shiftAmount = 59;
          break;

        case 232:
          shiftAmount = 138;
          break;

        case 233:
          shiftAmount = 193;
          break;

        case 234:
          shiftAmount = 54;
          break;

        case 235:
          shiftAmount = 148;
          break;

        case 236:
          shiftAmount = 187;
          break;

        case 237:
          shiftAmount = 198;
          break;

        case 238:
          shiftAmount = 13;
          break;

        case 239:
          shiftAmount = 141;
          break;

        case 240:
          shiftAmount = 27;
          break;

        case 241:
          shiftAmount = 115;
          break;

        case 242:
          shiftAmount = 125;
          break;

        case 243:
          shiftAmount = 89;
          break;

        case 244:
          shiftAmount = 76;
          break;

        case 245:
          shiftAmount = 244;
          break;

        case 246:
          shiftAmount = 96;
          break;

        case 247:
          shiftAmount = 206;
          break;

        case 248:
          shiftAmount = 199;
          break;

        case 249:
          shiftAmount = 117;
          break;

        case 250:
          shiftAmount = 12;
          break;

        case 251:
          shiftAmount = 228;
          break;

        case 252:
          shiftAmount = 69;
          break;

        case 253:
          shiftAmount = 223;
          break;

        case 254:
          shiftAmount = 62;
          break;

        default:
          shiftAmount = 42;
          break;
      } 
      // The two starting keys come from the seed's two low bytes, each reduced by the shift mod
      // 256. With seed 0x1234 and shift 3, d = 0x34 - 3 = 49 and od = 0x12 - 3 = 15. A negative
      // seed is first taken as its 16-bit two's complement, so -1 gives 255 for both bytes.
      int s = shiftAmount;
      int d = seed & 0xFF;
      d -= s;
      // Adding 256 keeps the key in 0..255; a low byte of 2 with shift 3 gives 255 rather than -1.
      if (d < 0)
        d += 256; 
      int od = (seed & 0xFFFF) >>> 8;
      od -= s;
      if (od < 0)
        od += 256; 
      // Even positions are XORed with the d chain and odd positions with the od chain. After each
      // character, its chain's key is rotated right by three bits within a byte and XORed with the
      // decoded character. Every character therefore depends on all earlier characters of the same
      // parity, and the chunk must be processed front to back.
      for (int i = 0; i < encodedChars.length; i++) {
        int keyChar = encodedChars[i];
        switch (i % 2) {
          case 0:
            keyChar ^= d;
            encodedChars[i] = (char)keyChar;
            // Rotation example: d = 49 (00110001) rotated right by three becomes 00100110 = 38, so
            // a decoded character of 0 leaves the next key at 38. The & 0xFF drops the bits that d
            // << 5 pushed above the low byte.
            d = ((d >>> 3 | d << 5) ^ encodedChars[i]) & 0xFF;
            break;

          default:
            keyChar ^= od;
            encodedChars[i] = (char)keyChar;
            od = ((od >>> 3 | od << 5) ^ encodedChars[i]) & 0xFF;
            break;
        } 
      } 
      // The result is interned and cached for later calls. Two threads decoding the same index at
      // once compute equal strings, so whichever write lands last stores the same value.
      DECODED_STRINGS[key] = (new String(encodedChars)).intern();
    } 
    return DECODED_STRINGS[key];
  }
}
