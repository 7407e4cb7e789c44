/*
 * Holds the model of one monitor script file: its path, package name, a map of monitor names to
 * their action names, the names of events its actions listen for and send, and whether any event
 * entry names it. Gson turns these fields into JSON by reflection, so their names become keys.
 */
package com.galletro.apama.mon.visual.model;

import java.util.List;
import java.util.Map;

public class MonitorScript {

	private String name;
	private String packageName;
	private Map<String, List<String>> monitors;
	/**
	 * False until connectMonWithEvents finds an event entry naming this script.
	 */
	private boolean connected = false;
	/**
	 * Names may repeat when several actions use the same event.
	 */
	private List<String> incomingEvents;
	private List<String> outgoingEvents;
	
	public List<String> getIncomingEvents() {
		return incomingEvents;
	}
	public void setIncomingEvents(List<String> incomingEvents) {
		this.incomingEvents = incomingEvents;
	}
	public List<String> getOutgoingEvents() {
		return outgoingEvents;
	}
	public void setOutgoingEvents(List<String> outgoingEvents) {
		this.outgoingEvents = outgoingEvents;
	}
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public Map<String, List<String>> getMonitors() {
		return monitors;
	}
	public void setMonitors(Map<String, List<String>> monitors) {
		this.monitors = monitors;
	}
	public boolean isConnected() {
		return connected;
	}
	
	public void setConnected(boolean flag) {
		this.connected = flag;
	}
	
}
