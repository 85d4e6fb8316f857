/*
 * Holds the settings for an ad web page: a title, a URL and four flags for the back button,
 * refresh, progress and title visibility. Builder gathers values, and build() copies them into a
 * fresh AdConfig through its setters. BrowserFragment reads getUrl() from the runtime's config to
 * decide when to reload.
 */
package com.mob.adsdk;

public class AdConfig {

	public String title;
	public String url;
	public boolean backVisible;
	public boolean refreshEnabled;
	public boolean progressVisible;
	public boolean titleVisible;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBackVisible(boolean backVisible) {
		this.backVisible = backVisible;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setProgressVisible(boolean progressVisible) {
		this.progressVisible = progressVisible;
	}

	public void setTitleVisible(boolean titleVisible) {
		this.titleVisible = titleVisible;
	}

	public boolean isBackVisible() {
		return backVisible;
	}

	public void setRefreshEnabled(boolean refreshEnabled) {
		this.refreshEnabled = refreshEnabled;
	}

	public boolean isProgressVisible() {
		return progressVisible;
	}

	public boolean isTitleVisible() {
		return titleVisible;
	}

	public boolean isRefreshEnabled() {
		return refreshEnabled;
	}

	public static class Builder {

		public String title;
		public String url;
		public boolean backVisible;
		/**
		 * Unlike the other flags this one starts true, so an untouched Builder yields refresh
		 * enabled, while a bare new AdConfig() has it false.
		 */
		public boolean refreshEnabled = true;
		public boolean progressVisible;
		public boolean titleVisible;

		/**
		 * Each call returns a new instance, so later Builder changes don't reach configs already
		 * built. titleVisible and refreshEnabled have no Builder setter and are set through the
		 * public fields.
		 */
		public AdConfig build() {
			AdConfig config = new AdConfig();
			config.setTitle(title);
			config.setUrl(url);
			config.setBackVisible(backVisible);
			config.setProgressVisible(progressVisible);
			config.setTitleVisible(titleVisible);
			config.setRefreshEnabled(refreshEnabled);
			return config;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setBackVisible(boolean backVisible) {
			this.backVisible = backVisible;
			return this;
		}

		public Builder setProgressVisible(boolean progressVisible) {
			this.progressVisible = progressVisible;
			return this;
		}

	}

}
