/*
 * Looks up the config store's machines by name. For change notification it splits them into
 * machines to notify and stopped ones, which are instead flagged with a reason for later
 * synchronization. The flags live only in this object's map, keyed by machine name.
 */
package com.esri.arcgis.discovery.admin.machine;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.store.ConfigStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// the site's machines, from the config store; a stopped machine is suspended
public class ServerMachineManager {
    private final ConfigStore configStore;
    /**
     * A concurrent map, so flags can be set and read from different threads; setting a new reason
     * for a machine replaces the old one.
     */
    private final Map<String, String> syncReasons = new ConcurrentHashMap<String, String>();

    public ServerMachineManager(ConfigStore configStore) {
        this.configStore = configStore;
    }

    /**
     * Matches names ignoring case, returns the first match, and throws AdminException when no
     * machine matches.
     */
    public ServerMachine getServerMachine(String machineName) throws Exception {
        for (ServerMachine machine : configStore.getServerMachines()) {
            if (machine.getMachineName().equalsIgnoreCase(machineName)) {
                return machine;
            }
        }
        throw new AdminException("The machine '" + machineName + "' is not part of the site.");
    }

    /**
     * Example: with machine A started and B stopped, it returns [A] and records the reason for B.
     * A machine whose configured state is null is treated as not suspended.
     */
    public ServerMachine[] getNonSuspendedMachinesForChangeNotificationAndMarkSuspendedMachinesSyncTrue(String reason) throws AdminException {
        List<ServerMachine> machines = new ArrayList<ServerMachine>();
        try {
            for (ServerMachine machine : configStore.getServerMachines()) {
                if (machine.getConfiguredState() == State.STOPPED) {
                    setSynchronizeFlag(true, machine.getMachineName(), reason);
                } else {
                    machines.add(machine);
                }
            }
        } catch (AdminException e) {
            // An AdminException passes through unchanged; any other exception is wrapped in one.
            throw e;
        } catch (Exception e) {
            throw new AdminException(e);
        }
        return machines.toArray(new ServerMachine[0]);
    }

    public void setSynchronizeFlag(boolean synchronize, String machineName, String reason) {
        if (synchronize) {
            // ConcurrentHashMap rejects nulls, so a null machine name or reason makes this put
            // throw NullPointerException.
            syncReasons.put(machineName, reason);
        } else {
            syncReasons.remove(machineName);
        }
    }

    // why the machine must be synchronized with the site, null if it need not be
    public String getSynchronizeReason(String machineName) {
        // Keys are the names as stored and are matched with case, unlike getServerMachine.
        return syncReasons.get(machineName);
    }
}
