/*
 * Keeps an admin context for each thread: a set of admin category types, a federated-server flag
 * and a registered flag, each in its own ThreadLocal. registerContext must run on the same thread
 * before getContext and isFederatedServer can return those values, and unregisterContext clears
 * them afterwards.
 */
package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.admin.security.PrivilegeManager;

import java.util.Set;

public class AdminCategoryContextManager {

    private static ThreadLocal<Set<PrivilegeManager.AdminCategoryType>> adminCategories = new ThreadLocal<Set<PrivilegeManager.AdminCategoryType>>() {
        @Override
        protected Set<PrivilegeManager.AdminCategoryType> initialValue() {
            // A thread that never registered gets null from getContext, not an empty set.
            return null;
        }
    };

    private static ThreadLocal<Boolean> federatedServer = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };

    private static ThreadLocal<Boolean> registered = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };

    /**
     * register the current context
     */
    public static void registerContext(Set<PrivilegeManager.AdminCategoryType> admnCategories,
            boolean isFederatedServer) {
        registered.set(true);
        // The caller's set is kept by reference, so later changes to it show through getContext.
        AdminCategoryContextManager.adminCategories.set(admnCategories);
        federatedServer.set(isFederatedServer);
    }

    /**
     * get the current context
     */
    public static Set<PrivilegeManager.AdminCategoryType> getContext() {
        return AdminCategoryContextManager.adminCategories.get();
    }

    /**
     * tests whether the current server is federated
     */
    public static boolean isFederatedServer() {
        return federatedServer.get();
    }

    /**
     * unregister the current context
     */
    public static void unregisterContext() {
        // Values are cleared only after registerContext ran on this thread; remove resets each one
        // to its initial null or false.
        if (registered.get()) {
            registered.remove();
            AdminCategoryContextManager.adminCategories.remove();
            federatedServer.remove();
        }
    }

}
