/*
 * Manages stored metric definitions and builds metric reports from collected statistics files, as
 * a singleton resource manager backed by a ConfigStore. Create, update and delete calls each take
 * a per-metric lock in the store, write or remove the metric, and release the lock in a finally
 * block. getMetricReport turns a metric's time window and its queries into time ranges and
 * resource sets, then merges data from the usage, instance and lifecycle statistics readers into a
 * MetricReport. updateStatConfig saves the statistics settings to the store, then pushes them to
 * every non-suspended server machine in parallel, applying them in-process for the local host.
 * initialize must run before any store-backed method, because configStore stays null until then.
 */
package com.esri.arcgis.discovery.admin.metric;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.AdminProperties;
import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.ResourceManager;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.admin.machine.ServerMachine;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.store.ConfigStoreFactory;
import com.esri.arcgis.discovery.admin.util.AdminTokenUtil;
import com.esri.arcgis.discovery.admin.util.CallableUtil;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.LogCode;
import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.logging.impl.LogService;
import com.esri.arcgis.discovery.logging.impl.LogServiceMXBean;
import com.esri.arcgis.discovery.statistics.Filter;
import com.esri.arcgis.discovery.statistics.StatConfig;
import com.esri.arcgis.discovery.statistics.StatType;
import com.esri.arcgis.discovery.statistics.StatisticsReader;
import com.esri.arcgis.discovery.statistics.StatisticsStore;
import com.esri.arcgis.discovery.util.AGSIPUtil;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.TimeSpan;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Singleton resource manager; getInstance returns the one instance, and the site manager is
 * expected to call initialize with the shared store before use.
 */
public class MetricManager implements ResourceManager {
  private ConfigStore configStore = null;
  /**
   * Admin logger built from the default log, etc and statistics directories; getStatConfig and
   * updateStatConfigLocal also read and change its LogConfig.
   */
  private Logger logger = LoggerFactory.getAdminLogger(
      PathFinder.getDefaultLogHomeDir(),
      PathFinder.getEtcDir(false),
      PathFinder.getDefaultStatsDir()
  );
  
  /**
   * Lock wait in milliseconds, read once per instance from an admin property given in minutes; for
   * example a property value of 5 gives 5 * 60 * 1000 = 300000 ms, which every acquireMetricLock
   * call here waits at most.
   */
  private long lockTimeout = Long.parseLong(AdminProperties.get(decodeString(1005, -2335))) * 60 * 1000;

  /**
   * Read from the admin properties when the instance is built.
   */
  private String adminSetting = AdminProperties.get(decodeString(1002, -29578));
  /**
   * Copied from the store in initialize.
   */
  private String sitePassword;

  // strings are kept encoded and decoded on first use by decodeString
  private static final String[] encodedStrings;
  /**
   * Cache filled lazily by decodeString, one slot per entry of encodedStrings, so each string is
   * decoded at most once.
   */
  private static final String[] decodedStrings;

  static {
    // Holds the 28 entries of the two data blocks below, in order; decodeString indexes into this
    // array.
    String[] strings = new String[28];
    int count = 0;

    // each entry is prefixed by its length, except the first one of a block
    String data = "F$~uf\u00ef.{S\u0080\tH\u00c4\u00bfi^x#\020\u00bf\02667\u00ad\u0095/\u00bb\u00dd\025u\u009f\004\u00b0s\u00fe\u00e5\u00a8K\u00a52H\u0099Y\037x\u00c2\u0084\u00d1I\u0085L\u00d6\u00800\u0096\u00fb\u00c2\u00b2P\u00b7N\u00f5Q\u00c6@\u00d3\u00aarp4\u0099K'\u00891\006C\u00f8\u00fch\u00c3\u0080&jF\u008a%\u00bf\u00f3\007\u00ce\u00cf#\u00d4\u00fd\"\u00fb\u00d53@\027\u008b\u00af-c\u00910p\u00edU\u0094\u00f2oI\016\u0088Cz\u00cc\u00cc\u00ab\tJ\u0091\u00ff\u00c3V<(\u00bf\u0095\006d)\u00d4B#\t(\u00be}\020B\u00ec\037mS\u0082\u0090y\u0098\002/\u00f3\u0096\u00b7Vu\u0087\u00f2`m\u0096\0335\032\004.\u00a8C\u00d5Qt\u00ad\u00e7M\u00f0\u00a5\u00bc\ti\u0081\u009b\u00c1\u00dac\u00b3\u00b8\u00b4\t/{\u00aa\034\u00cf\u008a\u00c1\001\u00ba\027\u00ad\u00ed/\013\002j\u00f5\t|\r\u00b5\026\u00fbq\u00fb\u0095~\u00d1\u00b2{\030d\u00a1\030\u00da\u00f47\u00f4%\u00ba\u00cd\u00ee{\024\u00f8\"~|LW_\u00b0\u00b7N\u00de2\001\u00efSBW{\u00f1\u00dcx\u00ac\u00e5\u00ad!!c\u00cf<_l\u00dc\u00f2ul\035\u00e4\u00a6\u009f\u00d4\u00eb\u00ea\u00fc0\u00f5\u008c9<\0257\u00ce\u00a3>Q\u0097\u00b5\006\u00b6~\u00fcS\u00ba'Y!\036E\u00bb\u00dc6\u00dd\u00dd\u00f0\u00ef\u0098V\026\u009fq\u00d2\u00b4\u00d3)\u0080\u00dc\u0080\u00a8\u008a\u00a3\u00b6\rt\u00cc\u00a6\037\024\u00daB\023\\V\u00dd\u00b3\u00bei\u00ed\u00eb<N\u009cz\u00d5xP\027\u00a2E\u0095\016j\u00ea\u00f3\u00eb\u0099\004\u0091\u00ed\032;\u0083^\u00be\017";
    // The first entry of this block has a fixed length of 10 characters; each later entry's length
    // is read from the single character that comes just before it.
    int length = 10;
    int pos = 0;
    while (true) {
      // Each entry is unmasked with key 62 before being stored, so encodedStrings holds the result
      // of this step and decodeString then applies its own second pass.
      strings[count++] = unmask(data.substring(pos, pos + length), 62);
      pos += length;
      if (pos >= data.length()) {
        break;
      }
      // The character at pos is a length prefix, not data, so pos is advanced past it before the
      // next substring is taken.
      length = data.charAt(pos);
      pos++;
    }

    // Second block, appended after the first block's entries, with a first entry of 16 characters
    // and unmask key 7.
    data = "\u00fd\013\027\u00c0\020W\u00ea\u0099\u00a9\u00a58Dd\035~\u00e4\t\037i_\034Yj\u00a2i\u00d8\032&w\u00b1\u0083\u00b2gp\u0083\u00c88~\034\u00ce\u00a7\001k\rh\014U\u00a8^\023q\u00ccc\nI$k\u00d8\u0098^$\u008dg\u00b8N\u00cdH\u00cd\u00d0B\020\u00b7\u00d9\u00e5N\u00b4\u00ee\026E\u00b5h\u00d8\u00a3D\u009c\006\u0091\u00ce\u0095<L%\u00cf\u00ff>R\u0081\u00b8,\u00bb\u00ddLn\u00f7\000\u0096BD\032~/R\u00d9D(3\u0086\u00f8\u0092\u00c51\u00fa\031\u00c2\u00d4\u00ef]\u00db\032\u00bf8\u00cf\u00bb[!7\u00f5\u00a0|h\u0085\u0086e\010o\007\u00bc\u008d\023\u00a6D\u009a\007=\u00b7\u00f0\u0098\u00f5w\004\021\u00b44\u00c1\u00e8\u00d3y\u00c0C\u00f7\010\u00c0\177#}\u00fc67\014P\u0088xe\u00d2\u0096's|`\u00d9U\026\017,\u0094\u00e8\026\n\u00e4=L\u0084=\u00cdJV\u00c0\u0085y\u0085\u0082\u00c6/\u0084\0235\036\u008b\u00c6\u00dc\u0080\u00b2\u00e4p\037\u0084\u00bae\031\024\u00d6\u00ab\u00bb\u0085\010K\u00c5\u00c1W\u008f\u00bc\0030";
    length = 16;
    pos = 0;
    while (true) {
      strings[count++] = unmask(data.substring(pos, pos + length), 7);
      pos += length;
      if (pos >= data.length()) {
        break;
      }
      length = data.charAt(pos);
      pos++;
    }

    encodedStrings = strings;
    decodedStrings = new String[28];
  }

  /**
   * XORs each character with key ^ mask, where mask cycles through seven fixed values by position
   * (position 0 and 7 use the first, 1 and 8 the second, and so on); the do-while form means the
   * segment must be non-empty. The result is interned.
   */
  private static String unmask(String segment, int key) {
    char[] chars = segment.toCharArray();
    int i = 0;
    do {
      int mask;
      switch (i % 7) {
        case 0: mask = 92; break;
        case 1: mask = 112; break;
        case 2: mask = 82; break;
        case 3: mask = 59; break;
        case 4: mask = 124; break;
        case 5: mask = 76; break;
        default: mask = 111; break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

  @Override
  public void initialize (ConfigStore configStore, SiteManager siteManager) throws AdminException {
    Args.checkForNull(configStore);
    this.configStore = configStore;
    this.sitePassword = configStore.getSitePassword();
  }

  /**
   * Holder idiom: the instance is created by the JVM's class initialization the first time
   * getInstance touches this class, which gives thread-safe lazy creation without locking.
   */
  private static class InstanceHolder {
    private static final MetricManager instance = new MetricManager();
  }

  public static MetricManager getInstance (){
    return InstanceHolder.instance;
  }

  @Override
  public void refresh (ConfigStore configStore) throws AdminException {
  }

  @Override
  public void cleanup () throws AdminException {
    try {
	      // Deletes every stored metric one at a time through deleteMetric, so each removal takes
	      // and releases its own lock; the first failure stops the loop and leaves the remaining
	      // metrics in place.
	      for (Metric metric : configStore.getAllMetrics()) {
	        deleteMetric(metric.getMetricName());

	      }
	    } catch (AdminException e) {
      logger.debug(e.getLocalizedMessage());
		// AdminException is rethrown as is; any other exception is wrapped below so callers only
		// see AdminException.
		throw e;
	    } catch (Exception e) {
	      logger.debug(e.getLocalizedMessage());
	      throw new AdminException(e);
    }
  }


  /**
   * Removes one metric under its lock. Failures are logged with METRIC_DELETE_FAILED and surfaced
   * as AdminException, either the original one or a wrapper carrying the same log code.
   */
  public void deleteMetric (String metricName) throws AdminException {
    Args.checkForNull(metricName);
    try {
      configStore.acquireMetricLock(metricName, lockTimeout);
      configStore.removeMetric(metricName);
      logger.log(Level.INFO, AgsadminLogCode.METRIC_DELETE_SUCCEEDED.params(metricName));
    } catch (AdminException ad) {
      logger.log(Level.SEVERE, AgsadminLogCode.METRIC_DELETE_FAILED.params(metricName), ad);
      throw ad;
    } catch (Exception e) {
      logger.log(Level.SEVERE, AgsadminLogCode.METRIC_DELETE_FAILED.params(metricName), e);
      throw new AdminException(AgsadminLogCode.METRIC_DELETE_FAILED.params(metricName), e);
    } finally {
      // The release runs whenever a name was given, including the case where acquireMetricLock
      // itself threw.
      if (configStore != null && metricName != null) {
        configStore.releaseMetricLock(metricName);
      }
    }
  }

  @Override
  public ConfigStore getConfigStore() {
    return configStore;
  }

  /**
   * Returns the store's array directly; errors are logged and passed on as AdminException.
   */
  public Metric[] getAllMetrics () throws AdminException {
    try {
      return configStore.getAllMetrics();
    } catch (AdminException ad) {
      logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS, ad);
      throw ad;
    } catch (Exception e) {
      logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS, e);
      throw new AdminException(AgsadminLogCode.FAILED_TO_RETURN_CLUSTER_CONFIGURATIONS, e);
    }
  }


  /**
   * Logs before and after the save. Any failure, including the already-exists case from
   * saveMetric, ends up wrapped in an AdminException carrying METRIC_CREATION_FAILED.
   */
  public void addMetric(Metric metric) throws AdminException {
    try {
      logger.log(Level.INFO, AgsadminLogCode.CREATING_METRIC.params(metric.getMetricName()));

      saveMetric(metric, true);
      logger.log(Level.INFO, AgsadminLogCode.METRIC_CREATED.params(metric.getMetricName()));
    } catch (Exception exp) {
      LogCode lc = AgsadminLogCode.METRIC_CREATION_FAILED.params(metric.getMetricName());
      logger.log(Level.SEVERE, lc, exp);
      throw new AdminException(lc, exp);
    }
  }

  /**
   * Writes a metric to the store under its name's lock; with checkForExisting true, an existing
   * metric of the same name is refused before any lock is taken.
   */
  private void saveMetric(Metric metric, boolean checkForExisting) throws Exception {
    Args.checkForNull(metric);

    try {
      if (checkForExisting && configStore.existsMetric(metric.getMetricName())) {
        // The message text is taken before logging so it can become the plain Exception below,
        // which the catch(Exception) block then wraps in an AdminException.
        String beforeTranslation = AgsadminLogCode.METRIC_ALREADY_EXISTS.params(metric.getMetricName()).message();
        logger.log(Level.SEVERE, AgsadminLogCode.METRIC_ALREADY_EXISTS.params(metric.getMetricName()));
        throw new Exception(beforeTranslation);
      }

      configStore.acquireMetricLock(metric.getMetricName(), lockTimeout);

      // putMetric is called both to create and to overwrite; saveMetric's existence check is what
      // separates the two.
      configStore.putMetric(metric);
    } catch (AdminException adminException) {
      throw adminException;
    } catch (Exception e) {
      throw new AdminException(e);
    } finally {
      // Runs even if the existence check failed before the lock was acquired.
      if (configStore != null && metric.getMetricName() != null) {
        configStore.releaseMetricLock(metric.getMetricName());
      }
    }
  }

  /**
   * Returns whatever the store holds for the name, which may be null; getExistingMetric is the
   * variant that turns a missing metric into an error.
   */
  public Metric getMetric(String MetricName) throws AdminException {
    Args.checkForNull(MetricName);
    try {
      return configStore.getMetric(MetricName);
    } catch (AdminException ad) {
      logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_METRIC_CONFIGURATION.params(MetricName), ad);
      throw ad;
    } catch (Exception e) {
      logger.log(Level.SEVERE, AgsadminLogCode.FAILED_TO_RETURN_METRIC_CONFIGURATION.params(MetricName), e);
      throw new AdminException(AgsadminLogCode.FAILED_TO_RETURN_METRIC_CONFIGURATION.params(MetricName), e);
    }
  }

  /**
   * Throws METRIC_DOES_NOT_EXIST when the store has no metric with this name, so callers can
   * assume a non-null result.
   */
  private Metric getExistingMetric(String MetricName) throws AdminException {
    Metric r = configStore.getMetric(MetricName);
    if (r == null) {
      throw new AdminException(AgsadminLogCode.METRIC_DOES_NOT_EXIST.params(MetricName).message());
    }
    return r;
  }


  /**
   * Copies every editable field from sourceMetric onto targetMetric and stores the result.
   * Existence is checked under the target's current name, but the lock, the log messages and the
   * stored record all use the source's name.
   */
  public void updateMetric(Metric targetMetric, Metric sourceMetric) throws AdminException {
    String name = sourceMetric.getMetricName();
    try {
      // Only the existence check matters here; the returned metric is discarded and targetMetric
      // itself is what gets changed.
      getExistingMetric(targetMetric.getMetricName());
      targetMetric.setName(name);
      targetMetric.setSince(sourceMetric.getSince());
      targetMetric.setDateRange(sourceMetric.getDateFrom(),sourceMetric.getDateTo());
      targetMetric.setAggregationInterval(sourceMetric.getAggregationInterval());
      targetMetric.setMetadata(sourceMetric.getMetadata());
      targetMetric.setMetricQueries(sourceMetric.getMetricQueries());
      targetMetric.setJson(sourceMetric.getJson());
      
      // The lock is taken only after all fields are copied, so a failed existence check never
      // locks anything, though the finally block still releases the name.
      configStore.acquireMetricLock(name, lockTimeout);
      configStore.putMetric(targetMetric);

      logger.log(Level.INFO, AgsadminLogCode.METRIC_EDIT_SUCCEEDED.params(name));
    } catch (AdminException ad) {
      logger.log(Level.SEVERE, AgsadminLogCode.METRIC_EDIT_FAILED.params(name), ad);
      throw ad;
    } catch (Exception e) {
      logger.log(Level.SEVERE, AgsadminLogCode.METRIC_EDIT_FAILED.params(name), e);
      throw new AdminException(AgsadminLogCode.METRIC_EDIT_FAILED.params(name), e);
    } finally {
      if (configStore != null && name != null) {
        configStore.releaseMetricLock(name);
      }
    }

  }

/**
 * Returns the statistics settings, preferring the copy stored in the config store. If the store
 * has none, the defaults for the default statistics directory are used; if reading fails, the
 * value already held is kept.
 */
public StatConfig getStatConfig() {
    StatConfig config;
    // Fallback value from the logger's own config, which is what is returned if the store lookup
    // below throws before assigning.
    config = logger.getConfig().getStatConfig();
    try {
      config = ConfigStoreFactory.getConfigStore().getLogConfig().getStatConfig();
	      if (config == null) {
	    	  config = StatConfig.defaultStatConfig(PathFinder.getDefaultStatsDir());
	      }
	    }
	    catch (Exception e) {
	      logger.debug(decodeString(1009, 30555) + e.getLocalizedMessage());
	    }
	    return config;
	  }

  /**
   * Saves new statistics settings site-wide, then pushes them to each machine. A failure to save
   * throws before any machine is contacted, and failures on individual machines are only logged or
   * flagged for later sync, never thrown.
   */
  public void updateStatConfig(StatConfig newStatConfig) throws AdminException {
    // Machines returned here get the change now; per the method name, suspended machines are
    // marked for synchronization instead of being contacted.
    ServerMachine[] arrServerMachines = SiteManager.getInstance().getServerMachineManager().getNonSuspendedMachinesForChangeNotificationAndMarkSuspendedMachinesSyncTrue(decodeString(1013, -28144));

    List<Callable<StatsUpdateTask>> syncTasks = new ArrayList<Callable<StatsUpdateTask>>();
    try {
      ConfigStore configStore = ConfigStoreFactory.getConfigStore();
      LogConfig logConfig = logger.getConfig();
      // The logger's LogConfig object is changed in place and then written to the store, so the
      // local logger config already carries the new settings even before the push below.
      logConfig.setStatConfig(newStatConfig);
      configStore.putLogConfig(logConfig);
    }
    catch (Exception e) {
      LogCode lc = AgsadminLogCode.LOGSETTING_SAVE_FAIL;
      logger.log(Level.WARNING, lc, e);
      throw new AdminException(lc, e);
    }

    // Fallback host name, kept if the fully qualified lookup below throws; it decides which
    // machine is updated in-process instead of through an admin client.
    String localHostName = decodeString(1008, -8812);
    try {
      localHostName = AGSIPUtil.getFQLocalHost();
    }
    catch (Exception e) {
    }

    for (ServerMachine machine : arrServerMachines) {
      // One task per machine; each StatsUpdateTask is its own Callable, so the future's result is
      // the task itself and carries any error.
      syncTasks.add(new StatsUpdateTask(machine, newStatConfig, localHostName));
    }

    if (syncTasks.size() > 0) {
      try {
        // Runs all pushes together with a 120-second limit.
        List<Future<StatsUpdateTask>> futures = CallableUtil.execute(syncTasks, 120, TimeUnit.SECONDS);
        for (Future<StatsUpdateTask> future : futures) {
          try {
            StatsUpdateTask task = future.get();
            if (task.getException() != null) {
              // A failure on the local machine is only logged, while a remote failure also sets
              // the machine's synchronize flag, with the error text appended to the message.
              if (task.machineName.equalsIgnoreCase(localHostName)) {
                logger.log(Level.WARNING, AgsadminLogCode.FAILED_TO_UPDATE_LOG_SETTINGS.params(task.machineName));
              }
              else {
                logger.log(Level.WARNING, AgsadminLogCode.FAILED_TO_UPDATE_LOG_SETTINGS.params(task.machineName), task.getException());
                SiteManager.getInstance().getServerMachineManager().setSynchronizeFlag(true, task.machineName,
                    AgsadminLogCode.FAILED_TO_UPDATE_LOG_SETTINGS.params(task.machineName).message() + task.getException());
              }
            }
          }
          catch (Exception e) {
            // future.get() itself failed, so the task object is unavailable; the machine is found
            // by position, which relies on futures being in the same order as syncTasks.
            String machineName = ((StatsUpdateTask) syncTasks.get(futures.indexOf(future))).machineName;
            logger.log(Level.WARNING, AgsadminLogCode.FAILED_TO_UPDATE_LOG_SETTINGS.params(machineName), e);
            SiteManager.getInstance().getServerMachineManager().setSynchronizeFlag(true, machineName,
                AgsadminLogCode.FAILED_TO_UPDATE_LOG_SETTINGS.params(machineName).message() + e);
          }
        }
      }
      catch (InterruptedException e) {
        // An interrupt stops the loop; the settings already saved in the store are kept, and
        // machines not yet checked get no sync flag here.
        logger.log(Level.WARNING, AgsadminLogCode.LOG_CONFIG_UDPATE_INTERRUPTED, e);
      }
    }

  }


  /**
   * Applies statistics settings to this process only: it updates the logger's LogConfig and
   * reconfigures the log service through its MXBean. If the bean cannot be reached, the failure is
   * logged and no exception is thrown.
   */
  public void updateStatConfigLocal(StatConfig newStatConfig) throws AdminException {
    LogConfig logConfig = logger.getConfig();
    logConfig.setStatConfig(newStatConfig);
    LogServiceMXBean proxy = LogService.getLogServiceMXBean(PathFinder.getEtcDir(false));
    if (proxy != null) {
      proxy.configure(logConfig);
    }
    else {
      logger.log(Level.SEVERE, AgsadminLogCode.LOG_SERVICE_INACCESSIBLE);
    }
  }

  /**
   * Builds a client for the named machine's admin URL with a freshly generated admin token;
   * returns null when the site is not configured.
   */
  private AdminClient createAdminClient(String machineName) throws Exception {
    AdminClient adminClient = null;
    SiteManager siteManager = SiteManager.getInstance();
    if (siteManager.isSiteConfigured()) {
      ServerMachine serverMachine = siteManager.getServerMachineManager().getServerMachine(machineName);
      adminClient = new AdminClient(serverMachine.getAdminURL(), AdminTokenUtil.generateAdminToken(ConfigStoreFactory.getConfigStore()));
    }
    return adminClient;
  }

  /**
   * Opens the statistics store under a fixed subdirectory of the configured statistics directory,
   * falling back to the default directory when getStatConfig returns null. Any construction
   * failure becomes a RuntimeException, which getMetricReport wraps in turn.
   */
  private StatisticsStore createStatisticsStore() {
    String dirLocation = StatConfig.defaultStatConfig(PathFinder.getDefaultStatsDir()).getStatisticsDir();
    StatConfig config = getStatConfig();
    if (config != null) {
      dirLocation = config.getStatisticsDir();
    }

    try {
      String dir = dirLocation + File.separator + decodeString(1010, 18562);
      StatisticsStore store = new StatisticsStore(dir);
      store.setLogger(logger);
      return store;
    } catch (Exception e) {
      String msg = decodeString(996, 7940);
      logger.debug(msg);
      throw new RuntimeException(msg);
    }
  }
  
  /**
   * Builds the report for one metric. The metric's "since" value picks a window ending at the last
   * sampling boundary and a default aggregation interval in minutes; the window is split into
   * buckets, and each requested statistics type pulls matching readers' data into the report. Any
   * failure is logged and rethrown as AdminException with the stack trace in its message.
   */
  @SuppressWarnings("unchecked")
  public MetricReport getMetricReport (Metric metric, Filter reportFilter) throws Exception {

    try {
      Args.checkForNull(decodeString(997, -16327), metric);
      Args.checkForNull(decodeString(1017, 8447), reportFilter);
      TimeSpan timeSpan = null;
      int aggInterval = 0;

      int samplingInterval = getStatConfig().getSamplingInterval();
      // Sampling interval in minutes turned into milliseconds, for example 15 minutes gives 15 *
      // 60 * 1000 = 900000 ms.
      long samplingIntervalInMillis = samplingInterval*60*1000;
      // Rounds the current time down to a sampling boundary so the windows line up with sampled
      // data; with 60000 ms sampling, a time of 1000130000 becomes 1000080000.
      long now = (long)Math.floor((System.currentTimeMillis()/samplingIntervalInMillis))*samplingIntervalInMillis;
      String since = metric.getSince();
      if (since.equals(decodeString(999, -29357))) {
    	  // One-hour window (3600000 ms) with 5-minute buckets.
    	  timeSpan = new TimeSpan(now-3600000L, now);
    	  aggInterval = 5;
      } else if (since.equals(decodeString(1018, 3189))) {
    	  // One-day window (86400000 ms) with 30-minute buckets.
    	  timeSpan = new TimeSpan(now-86400000L, now);
    	  aggInterval = 30;
      } else if (since.equals(decodeString(1000, 5325))) {
    	  // Seven-day window (604800000 ms) with 240-minute buckets.
    	  timeSpan = new TimeSpan(now-604800000L, now);
    	  aggInterval = 4*60;
      } else if (since.equals(decodeString(993, -20500))) {
    	  // 30-day window (2592000000 ms) with 1440-minute buckets.
    	  timeSpan = new TimeSpan(now-2592000000L, now);
    	  aggInterval = 24*60;
      } else if (since.equals(decodeString(992, 27141))) {
    	  // 365-day window (31536000000 ms) with 10080-minute buckets.
    	  timeSpan = new TimeSpan(now-31536000000L, now);
    	  aggInterval = 7*24*60;
      } else if (since.equals(decodeString(998, 28289))) {
    	  // Custom window taken from the metric's own dates; the bucket size grows with the span,
    	  // using the same cut-offs as the fixed windows.
    	  timeSpan = new TimeSpan(metric.getDateFrom(),metric.getDateTo());
    	  // For example a 2-hour span is not under 3600000 but is under 86400000, so it gets
    	  // 30-minute buckets; a 10-day span gets 1440-minute buckets.
    	  if(timeSpan.size() < 3600000L)
    		  aggInterval = 5;
    	  else if(timeSpan.size() < 86400000L)
    		  aggInterval = 30;
    	  else if(timeSpan.size() < 604800000L)
    		  aggInterval = 4*60;
    	  else if(timeSpan.size() < 2592000000L)
    		  aggInterval = 24*60;
    	  else
    		  aggInterval = 7*24*60;
      } else {
    	  // Any other "since" value is rejected, and the metric's name is placed in the error
    	  // message.
    	  throw new AdminException(decodeString(1006, -29421)+metric.getMetricName()+decodeString(994, 16336));
      }
      // -1 means no explicit interval was set; any other value replaces the default chosen above.
      if(metric.getAggregationInterval()!=-1){
    	  aggInterval = metric.getAggregationInterval();
      }
      
      // Buckets never go below the sampling interval; for example an interval of 5 with 15-minute
      // sampling becomes 15.
      if(aggInterval<samplingInterval)
    	  aggInterval = samplingInterval;
      // The window is cut into aggInterval-minute ranges, and these ranges become the report's
      // time buckets for every reader.
      TimeSpan[] ranges = timeSpan.splitByMinutes(aggInterval);
      
      // Union of resources and types over all queries, so duplicates across queries are read only
      // once.
      Set<String> resourceNames = new HashSet<String>();
      Set<String> types = new HashSet<String>();

      for (MetricQuery query : metric.getMetricQueries()) {
        resourceNames.addAll(Arrays.asList(query.resources));
        types.addAll(Arrays.asList(query.metrictypes));
      }
      
      // For this type the whole window is one bucket instead of the split ranges.
      if(types.contains(decodeString(1014, -17325))){
    	  ranges = new TimeSpan[]{timeSpan};
      }

      MetricReport metricReport = new MetricReport(resourceNames, ranges, metric);

      // Opened once per report and shared by every reader lookup below.
      StatisticsStore store = createStatisticsStore();

      if (containsUsageType(types)) {
        List<StatisticsReader> usageReaders = store.getReaders(StatType.USAGE_STAT);
        for (StatisticsReader usageReader : usageReaders) {
          // Readers whose time span misses the window are skipped without reading.
          if (usageReader.getTimeSpan().overlaps(timeSpan)) {
            // Equivalent to "the filter names no machines, or it names this reader's machine": an
            // empty machine filter accepts all machines.
            if (!(!reportFilter.getMachineNames().isEmpty() && !reportFilter.getMachineNames().contains(usageReader.getMachineName()))) {
              HashMap machineData = usageReader.getData(resourceNames, ranges);
              if ((machineData != null)) {
                metricReport.addMachineData(machineData);
              }
            }
          }
        }
      }

      // Instance readers are used if either of two type names is present, with the same overlap
      // and machine filtering as the usage readers.
      if (types.contains(decodeString(995, -31119)) || types.contains(decodeString(1016, -22415))) {
        List<StatisticsReader> instReaders = store.getReaders(StatType.INSTANCE_STAT);
        for (StatisticsReader instReader : instReaders) {
          if (instReader.getTimeSpan().overlaps(timeSpan)) {
            if (!(!reportFilter.getMachineNames().isEmpty() && !reportFilter.getMachineNames().contains(instReader.getMachineName()))) {
              HashMap machineData = instReader.getData(resourceNames, ranges);
              if ((machineData != null)) {
                metricReport.addMachineData(machineData);
              }
            }
          }
        }
      }

      // Lifecycle data is read only for resources whose names start with a fixed prefix, and is
      // not limited by the time window or the machine filter.
      if (types.contains(decodeString(1007, 8223)) || types.contains(decodeString(1011, 26159))) {
        Set<String> svcResNames = new HashSet<String>();
        for (String resName : resourceNames) {
          if (resName.startsWith(decodeString(1012, 4419))) {
            svcResNames.add(resName);
          }
        }
        if (svcResNames.size() != 0) {
          List<StatisticsReader> svcReaders = store.getReaders(StatType.LIFECYCLE_STAT);
          for (StatisticsReader svcReader : svcReaders) {
            HashMap machineData = svcReader.getLifecycleData(svcResNames);
            if ((machineData != null)) {
              metricReport.addMachineLifecycleData(machineData);
            }
          }
        }
        // Runs whenever one of these types is requested, even if no lifecycle data was added.
        metricReport.sort();
      }

      // Exclusive type: it must be the only type across all queries, checked before any of its
      // data is read.
      if (types.contains(decodeString(1019, -30295))) {
        // this type cannot be combined with any other type
        if (types.size() > 1) {
          throw new AdminException(decodeString(1004, -26743));
        }
        // Resources are chosen by a different prefix from the lifecycle block above, and the data
        // is read from the same lifecycle readers.
        Set<String> svcResNames = new HashSet<String>();
        for (String resName : resourceNames) {
          if (resName.startsWith(decodeString(1003, 23112))) {
            if (resName.endsWith(""))
              svcResNames.add(resName);
          }
        }

        if (svcResNames.size() != 0) {
          List<StatisticsReader> svcReaders = store.getReaders(StatType.LIFECYCLE_STAT);
          for (StatisticsReader svcReader : svcReaders) {
            HashMap machineData = svcReader.getLifecycleData(svcResNames);
            if ((machineData != null)) {
              metricReport.addMachineLifecycleData(machineData);
            }
          }
        }
        metricReport.sort();
      }
      return metricReport;
    } catch (Exception e) {
      // The full stack trace is captured as text so it can be appended to the AdminException
      // message below.
      StringWriter trace = new StringWriter();
      e.printStackTrace(new PrintWriter(trace));
      logger.log(Level.WARNING, AgsadminLogCode.METRIC_GATHERING_FAILED.params(e.getMessage()), e);
      throw new AdminException(decodeString(1001, 20889) + trace.toString(), e);
    }

  }

  /**
   * Returns true if any of the given metric types asks for the usage statistics readers.
   */
  private boolean containsUsageType(Set<String> types) {
    for (String type : types) {
      // Matches on a prefix, so any type whose name begins with this string counts as a usage
      // type.
      if (type.startsWith(decodeString(1015, -30440))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the decoded entry at (id ^ 0x3e1), caching it so later calls skip the work; for
   * example id 993 maps to index 0 and id 1005 maps to index 12. The low byte of the entry's first
   * character picks a shift from the table below, and the two bytes of seed, minus that shift
   * modulo 256, form the starting keys for even and odd positions.
   */
  private static String decodeString(int id, int seed) {
    int index = (id ^ 0x3e1) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 68; break;
        case 1: shift = 169; break;
        case 2: shift = 203; break;
        case 3: shift = 58; break;
        case 4: shift = 196; break;
        case 5: shift = 17; break;
        case 6: shift = 60; break;
        case 7: shift = 2; break;
        case 8: shift = 182; break;
        case 9: shift = 238; break;
        case 10: shift = 232; break;
        case 11: shift = 134; break;
        case 12: shift = 214; break;
        case 13: shift = 76; break;
        case 14: shift = 63; break;
        case 15: shift = 96; break;
        case 16: shift = 25; break;
        case 17: shift = 116; break;
        case 18: shift = 33; break;
        case 19: shift = 48; break;
        case 20: shift = 94; break;
        case 21: shift = 235; break;
        case 22: shift = 172; break;
        case 23: shift = 46; break;
        case 24: shift = 218; break;
        case 25: shift = 190; break;
        case 26: shift = 147; break;
        case 27: shift = 84; break;
        case 28: shift = 49; break;
        case 29: shift = 148; break;
        case 30: shift = 97; break;
        case 31: shift = 187; break;
        case 32: shift = 32; break;
        case 33: shift = 237; break;
        case 34: shift = 95; break;
        case 35: shift = 158; break;
        case 36: shift = 132; break;
        case 37: shift = 162; break;
        case 38: shift = 173; break;
        case 39: shift = 112; break;
        case 40: shift = 239; break;
        case 41: shift = 229; break;
        case 42: shift = 159; break;
        case 43: shift = 200; break;
        case 44: shift = 253; break;
        case 45: shift = 241; break;
        case 46: shift = 85; break;
        case 47: shift = 90; break;
        case 48: shift = 45; break;
        case 49: shift = 40; break;
        case 50: shift = 250; break;
        case 51: shift = 206; break;
        case 52: shift = 252; break;
        case 53: shift = 249; break;
        case 54: shift = 215; break;
        case 55: shift = 213; break;
        case 56: shift = 35; break;
        case 57: shift = 3; break;
        case 58: shift = 50; break;
        case 59: shift = 117; break;
        case 60: shift = 248; break;
        case 61: shift = 69; break;
        case 62: shift = 179; break;
        case 63: shift = 160; break;
        case 64: shift = 217; break;
        case 65: shift = 205; break;
        case 66: shift = 80; break;
        case 67: shift = 79; break;
        case 68: shift = 108; break;
        case 69: shift = 245; break;
        case 70: shift = 210; break;
        case 71: shift = 176; break;
        case 72: shift = 127; break;
        case 73: shift = 135; break;
        case 74: shift = 71; break;
        case 75: shift = 154; break;
        case 76: shift = 19; break;
        case 77: shift = 10; break;
        case 78: shift = 220; break;
        case 79: shift = 24; break;
        case 80: shift = 21; break;
        case 81: shift = 88; break;
        case 82: shift = 198; break;
        case 83: shift = 41; break;
        case 84: shift = 106; break;
        case 85: shift = 6; break;
        case 86: shift = 133; break;
        case 87: shift = 170; break;
        case 88: shift = 197; break;
        case 89: shift = 195; break;
        case 90: shift = 44; break;
        case 91: shift = 105; break;
        case 92: shift = 65; break;
        case 93: shift = 109; break;
        case 94: shift = 77; break;
        case 95: shift = 140; break;
        case 96: shift = 5; break;
        case 97: shift = 192; break;
        case 98: shift = 86; break;
        case 99: shift = 101; break;
        case 100: shift = 165; break;
        case 101: shift = 224; break;
        case 102: shift = 228; break;
        case 103: shift = 118; break;
        case 104: shift = 66; break;
        case 105: shift = 161; break;
        case 106: shift = 211; break;
        case 107: shift = 230; break;
        case 108: shift = 57; break;
        case 109: shift = 72; break;
        case 110: shift = 130; break;
        case 111: shift = 156; break;
        case 112: shift = 131; break;
        case 113: shift = 8; break;
        case 114: shift = 115; break;
        case 115: shift = 99; break;
        case 116: shift = 107; break;
        case 117: shift = 67; break;
        case 118: shift = 166; break;
        case 119: shift = 194; break;
        case 120: shift = 27; break;
        case 121: shift = 102; break;
        case 122: shift = 110; break;
        case 123: shift = 120; break;
        case 124: shift = 226; break;
        case 125: shift = 1; break;
        case 126: shift = 209; break;
        case 127: shift = 164; break;
        case 128: shift = 114; break;
        case 129: shift = 143; break;
        case 130: shift = 145; break;
        case 131: shift = 18; break;
        case 132: shift = 219; break;
        case 133: shift = 7; break;
        case 134: shift = 163; break;
        case 135: shift = 121; break;
        case 136: shift = 225; break;
        case 137: shift = 240; break;
        case 138: shift = 153; break;
        case 139: shift = 244; break;
        case 140: shift = 51; break;
        case 141: shift = 223; break;
        case 142: shift = 144; break;
        case 143: shift = 167; break;
        case 144: shift = 91; break;
        case 145: shift = 236; break;
        case 146: shift = 189; break;
        case 147: shift = 81; break;
        case 148: shift = 155; break;
        case 149: shift = 174; break;
        case 150: shift = 59; break;
        case 151: shift = 184; break;
        case 152: shift = 70; break;
        case 153: shift = 177; break;
        case 154: shift = 222; break;
        case 155: shift = 175; break;
        case 156: shift = 119; break;
        case 157: shift = 4; break;
        case 158: shift = 216; break;
        case 159: shift = 128; break;
        case 160: shift = 142; break;
        case 161: shift = 9; break;
        case 162: shift = 234; break;
        case 163: shift = 15; break;
        case 164: shift = 207; break;
        case 165: shift = 16; break;
        case 166: shift = 104; break;
        case 167: shift = 55; break;
        case 168: shift = 202; break;
        case 169: shift = 126; break;
        case 170: shift = 111; break;
        case 171: shift = 26; break;
        case 172: shift = 204; break;
        case 173: shift = 36; break;
        case 174: shift = 113; break;
        case 175: shift = 43; break;
        case 176: shift = 201; break;
        case 177: shift = 47; break;
        case 178: shift = 37; break;
        case 179: shift = 254; break;
        case 180: shift = 246; break;
        case 181: shift = 208; break;
        case 182: shift = 185; break;
        case 183: shift = 242; break;
        case 184: shift = 23; break;
        case 185: shift = 149; break;
        case 186: shift = 180; break;
        case 187: shift = 98; break;
        case 188: shift = 61; break;
        case 189: shift = 193; break;
        case 190: shift = 54; break;
        case 191: shift = 73; break;
        case 192: shift = 92; break;
        case 193: shift = 0; break;
        case 194: shift = 28; break;
        case 195: shift = 231; break;
        case 196: shift = 221; break;
        case 197: shift = 152; break;
        case 198: shift = 139; break;
        case 199: shift = 34; break;
        case 200: shift = 74; break;
        case 201: shift = 38; break;
        case 202: shift = 125; break;
        case 203: shift = 11; break;
        case 204: shift = 13; break;
        case 205: shift = 136; break;
        case 206: shift = 89; break;
        case 207: shift = 188; break;
        case 208: shift = 191; break;
        case 209: shift = 199; break;
        case 210: shift = 103; break;
        case 211: shift = 22; break;
        case 212: shift = 56; break;
        case 213: shift = 122; break;
        case 214: shift = 141; break;
        case 215: shift = 12; break;
        case 216: shift = 137; break;
        case 217: shift = 83; break;
        case 218: shift = 243; break;
        case 219: shift = 64; break;
        case 220: shift = 255; break;
        case 221: shift = 138; break;
        case 222: shift = 30; break;
        case 223: shift = 171; break;
        case 224: shift = 129; break;
        case 225: shift = 14; break;
        case 226: shift = 39; break;
        case 227: shift = 20; break;
        case 228: shift = 146; break;
        case 229: shift = 151; break;
        case 230: shift = 178; break;
        case 231: shift = 52; break;
        case 232: shift = 186; break;
        case 233: shift = 78; break;
        case 234: shift = 123; break;
        case 235: shift = 157; break;
        case 236: shift = 42; break;
        case 237: shift = 62; break;
        case 238: shift = 181; break;
        case 239: shift = 150; break;
        case 240: shift = 168; break;
        case 241: shift = 75; break;
        case 242: shift = 53; break;
        case 243: shift = 124; break;
        case 244: shift = 29; break;
        case 245: shift = 212; break;
        case 246: shift = 227; break;
        case 247: shift = 93; break;
        case 248: shift = 233; break;
        case 249: shift = 251; break;
        case 250: shift = 100; break;
        case 251: shift = 31; break;
        case 252: shift = 247; break;
        case 253: shift = 87; break;
        case 254: shift = 183; break;
        default: shift = 82; break;
      }
      // Low byte of seed minus shift, wrapped into 0..255; for example seed 0x1234 with shift 0x10
      // gives 0x34 - 0x10 = 0x24.
      int evenKey = (seed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // Second byte of seed minus shift, wrapped into 0..255; for the same example this gives 0x12
      // - 0x10 = 0x02.
      int oddKey = ((seed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate keys, and after each character its key is rotated
      // right by 3 within a byte and XORed with the decoded character, so every output depends on
      // all earlier characters of the same parity.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // The cache write is not synchronized, but every thread computes the same interned value, so
      // a repeated decode only duplicates work.
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  /**
   * Pushes statistics settings to one machine. As an inner class it uses the enclosing manager's
   * logger and methods, and it returns itself from call() so the caller can read any captured
   * error from the finished future.
   */
  private class StatsUpdateTask implements Callable<StatsUpdateTask> {
    private String machineName;
    private StatConfig statConfig;
    private Exception exception = null;
    private String localHostName;
    /**
     * Message prefix for the debug line logged before a remote push, unmasked once when the class
     * is initialized.
     */
    private static final String logPrefix;

    static {
      // Unmasked the same way as unmask in the outer class, with a seven-value cycling mask, here
      // XORed with key 20.
      char[] chars = "\024\033P\034\001Pt&K@\025\020\031i5\n@\024\006Ms\"\030\024\036\032W|(\014A\017\024Ms.\005\024\022\033\031w \010\\\024\033\\:".toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
          case 0: mask = 85; break;
          case 1: mask = 127; break;
          case 2: mask = 32; break;
          case 3: mask = 105; break;
          case 4: mask = 97; break;
          case 5: mask = 45; break;
          default: mask = 14; break;
        }
        chars[i] = (char) (chars[i] ^ (20 ^ mask));
        i++;
      } while (i < chars.length);
      logPrefix = new String(chars).intern();
    }

    /**
     * Only the machine name is kept from the ServerMachine, because the result loop later matches
     * failures by that name.
     */
    StatsUpdateTask(ServerMachine serverMachine, StatConfig config, String localHostName) {
      this.machineName = serverMachine.getMachineName();
      this.statConfig = config;
      this.localHostName = localHostName;
    }

    public Exception getException() {
      return exception;
    }

    /**
     * Never throws: every failure is stored in exception, and the task itself is returned in all
     * cases.
     */
    @Override
    public StatsUpdateTask call() {
      try {
        // Host names are compared case-insensitively, matching the check made in
        // updateStatConfig's result loop.
        if (machineName.equalsIgnoreCase(localHostName)) { //update locally
          updateStatConfigLocal(statConfig);
          return this;
        }
        logger.debug(logPrefix + machineName);
        // Remote machines are updated through their admin URL with a new admin token; any error
        // here, including a missing client, lands in the catch block below.
        AdminClient adminClient = createAdminClient(machineName);
        adminClient.updateStatsLocal(statConfig);
      }
      catch (Exception e) {
        // reported to the caller through getException()
        this.exception = e;
        return this;
      }
      return this;
    }
  }
}
