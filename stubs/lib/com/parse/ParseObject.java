/*
 * Stand-in for the Parse backend's object (a backend service that can't be had here). The backend
 * is this class: it keeps each object that saveEventually is given, with its class name and
 * fields.
 */
package com.parse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParseObject {

	/** The objects the backend has been given to save, oldest first. */
	public static final List<ParseObject> saved = new ArrayList<ParseObject>();

	private final String className;
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public ParseObject(String className) {
		this.className = className;
	}

	/**
	 * A null value is kept here, whereas Parse's own put rejects it with IllegalArgumentException.
	 */
	public void put(String key, Object value) {
		fields.put(key, value);
	}

	public Object get(String key) {
		return fields.get(key);
	}

	public String getClassName() {
		return className;
	}

	public void saveEventually() {
		synchronized (saved) {
			saved.add(this);
		}
	}
}
