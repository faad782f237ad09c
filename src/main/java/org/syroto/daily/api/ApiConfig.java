package org.syroto.daily.api;

/**
 * Addresses and credentials of the daily api. The base URL is read from the system property
 * daily.api.url on each call, so a run can point the app at a server on this machine.
 */
public final class ApiConfig {
	private static ApiConfig instance = null;

	private ApiConfig() {
	}

	public static synchronized ApiConfig getInstance() {
		if (instance == null) {
			instance = new ApiConfig();
		}
		return instance;
	}

	private String baseUrl() {
		String url = System.getProperty("daily.api.url", "http://127.0.0.1:8080/");
		return url.endsWith("/") ? url : url + "/";
	}

	public String getAppKey() {
		return "YOUR_DAILY_APP_KEY";
	}

	public String getAppSecret() {
		return "YOUR_DAILY_APP_SECRET";
	}

	public String getCategoryUrl() {
		return baseUrl() + "category";
	}

	public String getRefreshListUrl() {
		return baseUrl() + "list/refresh";
	}

	public String getLoadListUrl() {
		return baseUrl() + "list/load";
	}

	public String getSearchListUrl() {
		return baseUrl() + "list/search";
	}

	public String getCommentUrl() {
		return baseUrl() + "comment";
	}

	public String getCommentThumbUrl() {
		return baseUrl() + "comment/thumb";
	}

	public String getThumbUrl() {
		return baseUrl() + "thumb";
	}

	public String getReportUrl() {
		return baseUrl() + "report";
	}

	public String getUploadUrl() {
		return baseUrl() + "upload";
	}
}
