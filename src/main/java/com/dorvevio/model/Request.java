/*
 * Holds the target service name, method name and raw parameter list for a call; the setters store
 * references as given, with no checks.
 */
package com.dorvevio.model;

import java.util.ArrayList;

public class Request {

	/**
	 * Untyped list, so element types are not constrained here.
	 */
	private ArrayList parameters;
	private String serviceName;
	private String methodName;
	
	public void setServiceName(String value) {
		this.serviceName = value;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setMethodName(String value) {
		this.methodName = value;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setParameters(ArrayList value) {
		this.parameters = value;
	}

	public ArrayList getParameters() {
		return parameters;
	}
}
