package com.galletro.apama.mon.visual.model;

/**
 * The model as the JSON text that Gson made.
 */
public class CustomJSon {

	private String json;

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
