/*
 * Describes one server endpoint by ip, port and name, and holds the measured cost of reaching it
 * so that endpoints can be compared. A site is written as "ip:port:name" by getSavedString and
 * read back by parseSiteInfo. The cost starts at TIME_OUT_COAST, resetRet restores it, and a lower
 * cost ranks better.
 */
package com.jalvirex.mobile.account.tools;

public class Site {
	public static long TIME_OUT_COAST = 10000001;

	private static final String SEPARATOR = ":";
	private static final String SITE_SEPARATOR = "#";
	private static final String CHARSET_NAME = "utf-8";
	private String ip;
	private String port;
	private float score;
	private long coast = TIME_OUT_COAST;
	private String name;

	public void init(String ip, String port, String name) {
		this.ip = ip;
		this.port = port;
		this.name = name;

	}

	public void resetRet() {
		coast = TIME_OUT_COAST;
	}

	boolean parseSiteInfo(String siteInfoStr) {
		if (!"".equals(siteInfoStr)) {
			try {
				String[] result = siteInfoStr.split(SEPARATOR);
				ip = result[0];
				port = result[1];
				name = result[2];
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public void setCoast(long coast) {
		this.coast = coast;
	}

	public long getCoast() {
		return coast;
	}

	public boolean isBetter(Site info) {
		if (info == null) {
			return true;
		}
		// Only a strictly lower cost wins, so equal costs return false, and any site beats null.
		return info.getCoast() > coast;
	}

	public String getIp() {
		return ip;
	}

	public int getIntPort() {
		int result = 0;
		try {
			result = Integer.parseInt(port);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getUrl() {
		return "http://" + ip + ":" + port;
	}

	public boolean isSame(String ip, String port) {
		return ip != null && ip.equals(this.ip) && port != null
				&& port.equals(this.port);
	}

	public String getName() {
		return name;
	}

	public String getSavedString() {
		return ip + SEPARATOR + port + SEPARATOR + name;
	}
	


	@Override
	public String toString() {
		return getSavedString();
	}

	public String getSiteResult() {
		return String.format("%s coast:%dms", getSavedString(), coast);
	}
}
