package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.lock.Lock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AdminOperationContext {

    public static String OPERATION_CTX;
	private static String locksKey, nameKey, contextIdKey, auxKey;	
	static {
		// decodes the string constants
		String[] elements = new String[5];
		int count = 0;
		String str = "\177N U\024\003rT;\020|Q&L\006!a|O\000Q\t!mkU"; 
		int len = str.length();  
		char partLength = '\u0005';
		int offset = -1;
		outerloop:
		while(true) {
			int key = 27;
			offset++;
			String part = str.substring(offset, offset + partLength);
			int stage = -1;
			while(true) {
				char[] array = part.toCharArray();
				int n = 0;
				do {
					int mask;
					switch(n % 7) {
						case 0:
							mask = 8;
							break;
						case 1:
							mask = 58;
							break;
						case 2:
							mask = 88;
							break;
						case 3:
							mask = 37;
							break;
						case 4:
							mask = 124;
							break;
						case 5:
							mask = 78;
							break;
						default:
							mask = 19;
							break;
					}
					array[n] = (char) (array[n] ^ (key ^ mask));
					n++;
				} while(n < array.length);
				String intern = new String(array).intern();
				switch(stage) {
					case 0:
						elements[count++] = intern;
						if((offset += partLength) < len) {
							partLength = str.charAt(offset);
							break;
						}
						break outerloop;
					default:
						elements[count++] = intern;
						if((offset += partLength) < len) {
							partLength = str.charAt(offset);
							continue outerloop;
						}
						str = "\001?\\;s\\\r+4\004\0141_*";
						len = str.length();
						partLength = '\t';
						offset = -1;
						break;
				}
				key = 106;
				offset++;
				part = str.substring(offset, offset + partLength);
				stage = 0;
			}
		}
		OPERATION_CTX = elements[2];
		locksKey = elements[0];
		nameKey = elements[4];
		contextIdKey = elements[3];
		auxKey = elements[1];
	}
    private String name = null;
    private String contextId = null;
    private ConcurrentHashMap<String, Lock> locks = new ConcurrentHashMap<String, Lock>();
    private Map<String, String> requestProperties = null;
    private Map<String, String> options = null;
    private Map<String,String> envProperties = null;
    public AdminOperationContext(String name) {
        this.name = name;
        this.contextId = UUID.randomUUID().toString();
    }

	private void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public AdminOperationContext() {
        this(null);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContextId() {
        return this.contextId;
    }

    public void registerLock(String lockId, Lock lock) {
        this.locks.put(lockId, lock);
    }

    public Lock getLock(String lockId) {
        return this.locks.get(lockId);
    }

    public boolean hasLock(String lockId) {
    	return this.locks.containsKey(lockId);
    }
    
    public Lock removeLock(String lockId){
    	return this.locks.remove(lockId);
    }
    
    
    public AdminOperationContext setRequestProperty(String key,String value){
        if(this.requestProperties == null){
            this.requestProperties = new HashMap<String, String>();
        }
        this.requestProperties.put(key, value);
        return this;
    }
    
    
    public AdminOperationContext setRequestProperties(Map<String,String> requestProperties){
        this.requestProperties = new HashMap<String, String>(requestProperties);
        return this;
    }

	public JSONObject toJSON() {
		JSONObject ctxJsonObject = new JSONObject();
		ctxJsonObject.put(nameKey, this.name);
		ctxJsonObject.put(contextIdKey, this.contextId);
		JSONArray lockJsonArray = new JSONArray();
		boolean ready = AdminException.isReady();
		Iterator<Entry<String, Lock>> lockIterator = locks.entrySet().iterator();
		while (lockIterator.hasNext()) {
			Entry<String, Lock> lockEntry = lockIterator.next();
			JSONObject lockJsonObject = new JSONObject();			
			lockJsonObject.put(lockEntry.getKey(), lockEntry.getValue().toJSON());
			lockJsonArray.put(lockJsonObject);
			if(ready){
				 break;
			}
		}
		ctxJsonObject.put(locksKey, lockJsonArray);
		return ctxJsonObject;
	}

	public static AdminOperationContext fromJSON(JSONObject json) {
		boolean ready = AdminException.isReady();
		 
		String name = json.getString(nameKey);
		String contextId = json.getString(contextIdKey);					
		
		AdminOperationContext adminCtx = new AdminOperationContext(name);
		adminCtx.setContextId(contextId);
		
		JSONArray lockJsonArray = json.getJSONArray(locksKey);
		for (int i = 0; i < lockJsonArray.length(); i++) {
			JSONObject lockJsonObject = (JSONObject) lockJsonArray.get(i);
			Iterator<String> it = lockJsonObject.keys();
			String lockId = it.next();
			adminCtx.registerLock(lockId,
					Lock.fromJSON((JSONObject) lockJsonObject.get(lockId)));		
			if(ready){
				 break;
			}
		}
		return adminCtx;
	}

	public Map<String,String> getAllRequestProperties() {
		if(requestProperties == null){
			return new HashMap<String, String>();
		}
		return new HashMap<String, String>(requestProperties);
	}
    
	public Map<String,String> getAllOptions() {
		if(options == null){
			return new HashMap<String, String>();
		}
		return new HashMap<String, String>(options);
	}
	
	public AdminOperationContext setOption(String key,String value){
		 if(this.options == null){
	            this.options = new HashMap<String, String>();
	        }
	        this.options.put(key, value);
	        return this;
	}
	
    public AdminOperationContext setOptions(Map<String,String> options){
        this.options = new HashMap<String, String>(options);
        return this;
    }
    

	public Map<String, String> getAllEnvProperties() {
		if(this.envProperties == null){
			return new HashMap<String, String>();
		}
		return new HashMap<String, String>(this.envProperties);
	}

	public AdminOperationContext setEnvProperty(String key, String value) {
	   if(this.envProperties == null){
           this.envProperties = new HashMap<String, String>();
       }
       this.envProperties.put(key, value);
       return this;
	}

	public AdminOperationContext setEnvironmentProperties(Map<String, String> env) {
		this.envProperties = new HashMap<String, String>(env);
        return this;
	}    
}
