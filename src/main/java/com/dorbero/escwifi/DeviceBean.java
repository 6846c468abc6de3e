package com.dorbero.escwifi;

/**
 * The ESC's answer to the network search, as Gson reads it: response 0 marks a valid device.
 */
public class DeviceBean {
	private int response;
	private DataBean data;

	public int getResponse() {
		return response;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private String id;
		private String name;
		private String password;
		private String mac;
		private String ver;
		private int mode;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPassword() {
			return password;
		}

		public String getMac() {
			return mac;
		}

		public String getVer() {
			return ver;
		}

		public int getMode() {
			return mode;
		}
	}
}
