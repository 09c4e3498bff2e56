package com.rendatec.imobs.core.data.settings;

/**
 * Cell-tower location API from the general settings ("LocationApi"): the URL template, HTTP
 * method, provider name, optional post data template and optional API provider.
 */
public class LocationApiSettings {
	private String url;
	private String method;
	private String name;
	private String data;
	private String provider;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}
}
