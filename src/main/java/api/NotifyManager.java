/*
 * Keeps named channels of listeners and calls them by reflection when a channel is notified.
 * addListener stores each owner with a method name under a key. notifyKey looks up that method on
 * the owner's class and invokes it, passing the payload when the name ends in ":". If the exact
 * signature is missing, findMethod matches by name and parameter count instead. Every member works
 * on the single listeners map, and getInstance lazily creates one shared instance even though the
 * constructor is also public.
 */
package api;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import app.util2.AppLog;

public class NotifyManager{


	/**
	 * Each key maps to a list of one-entry maps from owner object to method name.
	 */
	private HashMap<String,ArrayList<Object>> listeners;
	private static NotifyManager instance = null;
	

	public static NotifyManager getInstance() 
	{
		if (instance == null) 
		{
			instance = new NotifyManager();
			
		}
		return instance;
	}
	
	public NotifyManager()
	{
		listeners = new HashMap<String,ArrayList<Object>>();
	}
	
	public void notifyKey(String key, Object obj)
	{
		ArrayList<Object> l = listeners.get(key);
    	// A key with no listeners, or an empty list, produces no calls.
    	if(l==null||l.size()<=0)return;
    	// Looping over a copy lets callbacks add or remove listeners without breaking the loop.
    	for(Object entry : new ArrayList<Object>(l)){
    		HashMap<Object,String> o = (HashMap<Object,String>)entry;
    		Set<Object> keys = o.keySet();
        	for(Object kk:keys){
        		String cmd = o.get(kk);
        		if(cmd==null)continue;
        		try {
        			String cmdStr;
        			// For example, "onData:" is invoked as onData(obj), while "refresh" is invoked
        			// as refresh() with no argument.
        			if(cmd.endsWith(":"))
        				cmdStr = cmd.substring(0, cmd.length()-1);
        			else
        				cmdStr = cmd;
        	         try {
        	        	if(cmd.endsWith(":")){
        	    			// getMethod needs a public method whose parameter type is exactly
        	    			// Object, so a narrower parameter type falls through to findMethod.
        	    			Method method = kk.getClass().getMethod(cmdStr, Object.class);
        	    			method.invoke(kk,obj);
        	    		}else{
        	    			Method method = kk.getClass().getMethod(cmdStr);
        	    			method.invoke(kk);
        	    		}
        	         } catch (NoSuchMethodException t) {
		    			Method method = findMethod(kk.getClass(),cmdStr,cmd.endsWith(":"));
		    			AppLog.logKlog("##### notifyKey:"+key+", class:"+kk.getClass().toString()+", method:"+cmdStr);
		    			
		    			if(method!=null){
		    				if(cmd.endsWith(":")){
		    	    			method.invoke(kk,obj);
		    				}else{
		    					method.invoke(kk);
		    				}
		    			}
        	         }
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
		}
	}
	
	/**
	 * Entries are appended, so registering the same owner twice makes it run twice per
	 * notification.
	 */
	public void addListener(Object owner, String functionName, String key)
	{
		ArrayList<Object> l = listeners.get(key);
    	if(l==null)l = new ArrayList<Object>();
    	HashMap<Object,String> a = new HashMap<Object,String>();
		a.put(owner, functionName);
		l.add(a);
        listeners.remove(key);
		listeners.put(key,l);
	}
	
	/**
	 * Scans public methods, inherited ones included, and returns the first whose name matches
	 * exactly or with "$main" appended and that has one parameter (or none when watiObj is false).
	 * Parameter types are not checked, and null means no match.
	 */
	private Method findMethod(Class classes,String functionName, boolean watiObj){
		Method[] methods = classes.getMethods();
		for(Method m : methods){
			String name = m.getName();
			if(name.equals(functionName)||name.equals(functionName+"$main")){
				Class[] paramsClass = m.getParameterTypes();
				if((watiObj&&paramsClass.length==1)||(!watiObj&&paramsClass.length==0)){
					return m;
				}
			}
		}
		return null;
	}
	
	public void removeKey(String key){
		ArrayList<Object> l = listeners.get(key);
		if(l!=null){
			listeners.remove(key);
		}
	}
	
	/**
	 * 移除监听者
	 */
	public void removeListener(String key, Object obj){
		
		// Only the first entry for obj is removed. When the list becomes empty, the key itself is
		// dropped.
		ArrayList<Object> l = listeners.get(key);
		if(l!=null&&obj!=null){
			for(int i=0;i<l.size();i++){
				HashMap<Object,String> m = (HashMap<Object, String>) l.get(i);
				if(m.containsKey(obj)){
					l.remove(m);
					break;
				}
			}
			if(l.size()==0)listeners.remove(key);
		}
		
	}
	
	public void removeListenersOfClass(String key, Class c){
		
		ArrayList<Object> l = listeners.get(key);
		if(l!=null){
			// Walking backwards keeps the remaining indexes valid as entries are removed. Only
			// owners whose runtime class is exactly c match, not subclasses.
			for(int i=l.size()-1;i>=0;i--){
				HashMap<Object,String> m = (HashMap<Object, String>) l.get(i);
				Iterator iterator = m.keySet().iterator();
				while(iterator.hasNext()){
					Object o  = iterator.next();
					Class clazz = o.getClass();
					if(clazz==c){
						m.remove(o);
						if(m.size()<=0)l.remove(i);
					}
				}
			}
			if(l.size()==0)listeners.remove(key);
		}
		
	}

}
