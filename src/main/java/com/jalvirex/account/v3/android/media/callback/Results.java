/*
 * Serializable result set with a cursor moved by next and reset, typed field getters with optional
 * defaults, row access by index, an iterator, and an error code with message. NetCallBackOk's
 * message callback reads only errorCode and errorMessage, treating 0 as success and -999 as its
 * own case.
 */
package com.jalvirex.account.v3.android.media.callback;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public interface Results extends Serializable{
	public boolean next();
	public int size();
	public void reset();
	public String getString(String field);
	
	public String getString(String field,String _default);
	
	public Integer getInteger(String field);
	
	public Integer getInteger(String field,int _default);
	
	public Double getDouble(String field);
	
	public Double getDouble(String field,double _default);
	
	public boolean getBoolean(String field);
	
	public boolean getBoolean(String field,boolean _default);
	
	public Object getObject(String field);
	
	public Map<String, Object> getResult(int index);
		
	public Iterator iterator();
	
	public int errorCode();
	
	public String errorMessage();
}
