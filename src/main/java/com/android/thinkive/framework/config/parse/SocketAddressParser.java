/*
 * Reads the socket address XML resource into one SocketAddressBean that holds an AddressConfigBean
 * for each locally defined server, then answers lookups by server name, by URL name mapped through
 * ConfigManager, or by address value. parseXml walks pull-parser events. The servers start tag
 * sets the shared update and speed settings, each server start tag either builds a bean or, when
 * it has a ref attribute, only registers name mappings, and the server end tag appends the bean.
 * When an update parser was set beforehand, refServer copies its sites under the refServer name
 * during the parse, and replaceSite afterwards rewrites bean addresses from the updated sites.
 */
package com.android.thinkive.framework.config.parse;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.config.SocketAddressBean;
import com.android.thinkive.framework.site.ServerAddressBean;
import com.android.thinkive.framework.site.ServerSiteBean;
import com.android.thinkive.framework.speed.RouteStrategyFactory;
import com.android.thinkive.framework.speed.SpeedHelper;
import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.PreferencesUtil;
import com.android.thinkive.framework.util.RandomUtil;
import com.android.thinkive.framework.util.ResourceUtil;
import com.android.thinkive.framework.util.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SocketAddressParser implements IParse {

	/**
	 * socket_address.xml中各服务器配置的refServer名称列表
	 */
	public static List<String> refServiceNameList = new ArrayList<String>();
	private Context mContext;
	/**
	 * Created in the constructor, so it is never null; its server list stays null until a servers
	 * end tag has been seen.
	 */
	private SocketAddressBean mSocketAddressBean;
	/**
	 * 服务器地址更新解析器
	 * */
	private ServerAddressUpdateParser serverAddressUpdateParser;

	/**
	 * 服务器地址更新解析器赋值
	 * 
	 * @param parser
	 */
	public void setServerAddressUpdateParser(
			ServerAddressUpdateParser parser) {
		// Must be called before parseXml, since refServer and replaceSite both do nothing while
		// this is null.
		this.serverAddressUpdateParser = parser;
	}

	public SocketAddressParser(Context context) {
		mContext = context;
		mSocketAddressBean = new SocketAddressBean();
	}

	@Override
	public void parseXml(String socketXmlPath) {

		// The system config key may name another XML resource; an empty or missing value falls
		// back to socket_address.
		String fileName = ConfigManager.getInstance().getSystemConfigValue(
				"socket-address-xml");

		if (TextUtils.isEmpty(fileName)) {
			fileName = "socket_address";
		}
		int resId = ResourceUtil.getResourceID(mContext,
				"xml", fileName);
		// A missing resource returns before the shared name list is cleared, so an earlier parse's
		// names and bean state survive.
		if (resId <= 0) {
			Log.d("can't find socket_address.xml file in xml dir!!!,return");
			return;
		}
		// 防止多次parseXml时不停累加
		refServiceNameList.clear();
		XmlPullParser xmlPullParser = mContext.getResources().getXml(resId);
		try {
			int eventType = xmlPullParser.getEventType();
			// 保存地址服务器配置的List
			ArrayList<AddressConfigBean> configList = null;
			// 在<server>中间存放的保存地址配置的实体
			AddressConfigBean configBean = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagName = xmlPullParser.getName();
					if (tagName.equals("servers")) {
						// 生成地址配置List
						configList = new ArrayList<AddressConfigBean>();
						// 取出上一级的属性
						mSocketAddressBean.setUpdateUrlName(xmlPullParser
								.getAttributeValue(null, "updateUrlName"));
						mSocketAddressBean.setUpdateUrl(xmlPullParser
								.getAttributeValue(null, "updateUrl"));
						mSocketAddressBean.setSpeedUrl(xmlPullParser
								.getAttributeValue(null, "speedUrl"));
						mSocketAddressBean.setDescription(xmlPullParser
								.getAttributeValue(null, "description"));
						String spTimeStr = xmlPullParser.getAttributeValue(null,
								"speedTime");
						// A missing attribute makes parseInt(null) throw, so an absent speedTime
						// also ends at 1000.
						try {// 尝试将超时时间取出成int型,默认1秒
							int spTime = Integer.parseInt(spTimeStr);
							mSocketAddressBean.setSpeedTime(spTime);
						} catch (Exception e) {
							mSocketAddressBean
									.setSpeedTime(1000);
						}
					} else if (tagName.equals("server")) {
						String name = xmlPullParser
								.getAttributeValue(null, "name");
						String refServerName = xmlPullParser
								.getAttributeValue(null, "ref");
						String functionConfig = xmlPullParser
								.getAttributeValue(null, "functionConfig");
						String socketType = xmlPullParser
								.getAttributeValue(null, "socketType");
						// A server carrying ref builds no bean and is only mapped in
						// ConfigManager; configBean is set to null so its end tag adds nothing to
						// the list.
						if (TextUtils.isEmpty(refServerName)) {
							configBean = new AddressConfigBean();
							configBean.setName(name);
							String route = xmlPullParser.getAttributeValue(null,
									"route");
							// An absent route means true; any other text but "true" in any letter
							// case parses to false.
							if (TextUtils.isEmpty(route)) {
								route = "true";
							}
							configBean.setRoute(Boolean.parseBoolean(route));
							configBean.setDescription(xmlPullParser
									.getAttributeValue(null, "description"));
							configBean.setLbMode(xmlPullParser
									.getAttributeValue(null, "lbMode"));
							configBean
									.setLbModeDescription(xmlPullParser
											.getAttributeValue(null,
													"lbModeDescription"));
							configBean.setVityifyMode(xmlPullParser
									.getAttributeValue(null, "vityifyMode"));
							configBean.setVityifyModeDescription(xmlPullParser
									.getAttributeValue(null, "vModeDescription"));
							String routeStrategy = xmlPullParser
									.getAttributeValue(null, "routeStrategy");
							configBean.setRouteStrategy(routeStrategy);
							configBean.setRouter(RouteStrategyFactory
									.createRouteStrategy(routeStrategy));
							configBean.setClientCerPath(xmlPullParser
									.getAttributeValue(null, "clientCerPath"));
							configBean.setServerCerPath(xmlPullParser
									.getAttributeValue(null, "serverCerPath"));
							configBean
									.setRsaPrivatePath(xmlPullParser
											.getAttributeValue(null, "rsaPrivatePath"));
							String timeOutString = xmlPullParser
									.getAttributeValue(null, "timeout");
							// A parse failure leaves the bean's existing timeout, then the finally
							// block raises anything under 3000 to 10000, so "2500" becomes 10000
							// while "5000" is kept.
							try {
								int timeout = Integer.parseInt(timeOutString);
								configBean.setTimeout(timeout);
							} catch (Exception e) {
							} finally {
								if (configBean.getTimeout() < 3000) {// xml里面没配置或配置小于3秒都使用默认10秒
									configBean
											.setTimeout(10000);
								}
							}
							String heartTimeString = xmlPullParser
									.getAttributeValue(null, "heartTime");
							// Stays 5000 when heartTime is absent or not a number.
							int heartTime = 5000;
							if (!TextUtils.isEmpty(heartTimeString)) {
								try {
									heartTime = Integer
											.parseInt(heartTimeString);
								} catch (Exception e) {
								}

							}
							configBean.setHeartTime(heartTime);
							String saveCacheTime = xmlPullParser
									.getAttributeValue(null, "saveCacheTime");
							// Stays -1 when saveCacheTime is absent or not a number.
							int time = -1;
							if (!TextUtils.isEmpty(saveCacheTime)) {
								try {
									time = Integer.parseInt(saveCacheTime);
								} catch (Exception e) {
								}
							}
							configBean.setSaveCacheTime(time);
							// 再往下继续解析domain
							configBean.setDomainList(FormatUtil
									.getAddressList(xmlPullParser
											.getAttributeValue(null, "domain")));
							// 再往下继续解析value(服务器地址)
							ArrayList<String> addressList = FormatUtil
									.getAddressList(xmlPullParser
											.getAttributeValue(null, "value"));
							configBean.setValue(addressList);
							// 剔除掉应该过滤掉的前置机地址
							ArrayList<String> filterAddressList = new ArrayList<String>();
							for (int i = 0; i < addressList.size(); i++) {
								String srcAddress = addressList.get(i);
								String formatUrl = FormatUtil
										.formatUrlToNoStationSelectFlag(srcAddress);
								if ("0".equals(formatUrl)) {
									continue;
								} else {
									filterAddressList.add(srcAddress);
								}
							}
							// In manual mode for this server name, a stored manual priority that
							// is not marked over is copied into both the priority and the select
							// priority, so the random pick below is skipped.
							if (SpeedHelper
									.isServerUseAddressManualMode(configBean
											.getName())) {
								if (!configBean
										.isManualSelectPriorityValueOver()) {
									String manualSelectPriorityValue = configBean
											.getManualSelectPriorityValue();
									if (!TextUtils
											.isEmpty(manualSelectPriorityValue)) {
										configBean
												.setPriorityValue(manualSelectPriorityValue);
										configBean
												.setSelectPriorityValue(manualSelectPriorityValue);
									}
								}
							}
							// 设置优先值
							if (TextUtils.isEmpty(configBean.getPriorityValue())) {
								if (filterAddressList.size() > 0) {
									configBean
											.setPriorityValue(filterAddressList
													.get(RandomUtil
															.getRandom(filterAddressList
																	.size())));// 随机取一个地址作为优先值
								} else if (filterAddressList.size() == 1) {
									configBean.setPriorityValue(filterAddressList
											.get(0));
								}
							}
							String refServerName2 = xmlPullParser
									.getAttributeValue(null, "refServer");
							configBean.setRefServerName(refServerName2);
							if (!refServiceNameList.contains(refServerName2)) {
								refServiceNameList.add(refServerName2);
							}
							// 用新的更新服务进行更新
							refServer(configBean.getName(),
									configBean.getRefServerName());
							configBean.setSocketType(socketType);
							// The speed URL comes from the enclosing servers tag, which is always
							// read before its server children.
							configBean.setSpeedPath(mSocketAddressBean
									.getSpeedUrl());
							configBean.setValidValue(new ArrayList<String>());
							configBean.setFunctionConfig(functionConfig);
						} else {
							ConfigManager.getInstance().putUrlName2RefMap(name,
									refServerName);
							ConfigManager.getInstance()
									.putUrlName2SocketTypeMap(name, socketType);
							configBean = null;
						}

						// Reached for both local and ref servers, with the raw name and
						// functionConfig attributes.
						ConfigManager.getInstance().initUrlConfigFile(mContext,
								name, functionConfig);
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = xmlPullParser.getName();
					// A server outside any servers element is dropped because configList is still
					// null.
					if (tagName.equals("server") && configList != null
							&& configBean != null) {
						// 在END_TAG中将新生成的配置bean加入List中
						configList.add(configBean);
					} else if (tagName.equals("servers")) {
						// 将取出<servers>之间<server>的配置bean的List设置到socketAddressBean中
						mSocketAddressBean.setServerList(configList);
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
			// Runs only after the whole document parses without an exception.
			replaceSite();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将服务器的站点信息复制为引用服务器并存入更新解析器
	 * 
	 * @param serverName
	 * @param refServerName
	 */
	private void refServer(String serverName, String refServerName) {
		if (serverAddressUpdateParser == null) {
			return;
		}
		ServerAddressBean addressBean = serverAddressUpdateParser
				.getServerAddressUpdateBean(serverName);
		if (addressBean == null || TextUtils.isEmpty(refServerName)) {
			return;
		}
		ServerAddressBean bean = new ServerAddressBean();
		bean.setRefServerType(true);
		bean.setServerId(refServerName);
		bean.setDescription(addressBean.getDescription());
		bean.setServerSiteBeans((ArrayList<ServerSiteBean>) addressBean
				.getServerSiteBeans().clone());
		serverAddressUpdateParser.putRefServer(refServerName, bean);
	}

	private void replaceSite() {
		if (serverAddressUpdateParser == null) {
			return;
		}
		ArrayList<AddressConfigBean> server = mSocketAddressBean
				.getServerList();
		if (server == null) {
			return;
		}
		// 遍历socket地址保存Key值，然后通过Key值去更新库判别是否有相同Key 有则将该site替换原地址
		Iterator<AddressConfigBean> iterator = server.iterator();
		while (iterator.hasNext()) {
			AddressConfigBean bean = iterator.next();
			if (bean.getName() == null) {
				continue;
			}
			ServerAddressBean addressBean = serverAddressUpdateParser
					.getServerAddressUpdateBean(bean.getName());
			if (addressBean == null) {
				continue;
			}
			ArrayList<String> destAddressValue = null;
			StringBuilder destNameValue = new StringBuilder();
			StringBuilder destAddress = new StringBuilder();
			ArrayList<ServerSiteBean> siteBeans = addressBean
					.getServerSiteBeans();
			boolean isRef = addressBean.isRefServerType();
			boolean contains = false;
			for (int i = 0; i < siteBeans.size(); i++) {
				ServerSiteBean serverSiteBean = siteBeans.get(i);
				// The priority from disk is kept when any site's IP occurs in it as a substring;
				// otherwise the first new address becomes the priority.
				String savePriorityvalue = bean.getDiskPriorityValue();
				if (!TextUtils.isEmpty(savePriorityvalue)) { // 该服务器有设置优先地址
					if (savePriorityvalue.contains(serverSiteBean.getIp())) {
						// 有设置原优先地址信息
						contains = true;
					}
				}
				destNameValue.append(serverSiteBean.getName());
				if (i < siteBeans.size() - 1) {
					destNameValue.append("|");
				}
				destAddress.append(serverSiteBean.getIp());
				destAddress.append(":");
				// 若是引用服务器，需要使用推送端口
				if (isRef) {
					// Ref-type entries, such as those refServer stores, are addressed through the
					// push port rather than the normal port.
					destAddress.append(serverSiteBean.getPushPort());
				} else {
					destAddress.append(serverSiteBean.getPort());
				}

				// 有companyId时拼接到地址后
				if (!TextUtils.isEmpty(serverSiteBean.getCompanyId())) {
					destAddress.append(":");
					destAddress.append(serverSiteBean.getCompanyId());
				}
				if (i < siteBeans.size() - 1) {// 若不是最后一个需要拼接上"|"合并地址信息
					destAddress.append("|");
				}
			}
			destAddressValue = FormatUtil.getAddressList(destAddress.toString());
			bean.setValue(destAddressValue);
			bean.setDescription(destNameValue.toString());
			if (!contains) { // 没有更新到原优先地址
				if (destAddressValue != null && destAddressValue.size() > 0) {
					bean.setPriorityValue(destAddressValue.get(0));
					// The new priority is saved to preferences under the server name plus
					// "_PriorityValue", where the bean's disk priority is presumably read on a
					// later start.
					PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(),bean.getName()+ "_PriorityValue",bean.getPriorityValue());
				}
			}
		}
		Logger.d("更新替换Socket服务器地址：", server);
	}

	/**
	 * 通过需要的服务器地址名获得AddressConfigBean
	 * 
	 * @param name
	 * @return
	 */
	public AddressConfigBean getSrcAddressConfigBean(String name) {
		// Matches the server name directly, unlike getAddressConfigBean, which first maps a URL
		// name to its ref name.
		if (mSocketAddressBean != null
				&& mSocketAddressBean.getServerList() != null) {
			for (AddressConfigBean configBean : mSocketAddressBean
					.getServerList()) {
				if (configBean.getName().equals(name)) {
					return configBean;
				}
			}
		}
		return null;
	}

	/**
	 * 通过配置的URL地址的名字获得相应的Value
	 * 
	 * @param name
	 * @return
	 */
	public String getSrcAddressConfigValue(String name) {
		if (mSocketAddressBean != null
				&& mSocketAddressBean.getServerList() != null) {
			for (AddressConfigBean configBean : mSocketAddressBean
					.getServerList()) {
				if (configBean.getName().equals(name)) {
					return configBean.getPriorityValue();
				}
			}
		}
		// Returns an empty string, not null, when there is no match or no server list yet.
		return "";
	}

	/**
	 * 通过urlName 获得相应的addressConfigBean
	 * 
	 * @param urlName
	 * @return
	 */
	public AddressConfigBean getAddressConfigBean(String urlName) {
		// The ref name comes from the ConfigManager mapping that parseXml fills for servers
		// declared with a ref attribute.
		String refName = ConfigManager.getInstance().getRefFromUrlName(urlName);
		if (mSocketAddressBean != null
				&& mSocketAddressBean.getServerList() != null) {
			for (AddressConfigBean configBean : mSocketAddressBean
					.getServerList()) {
				if (configBean.getName().equals(refName)) {
					return configBean;
				}
			}
		}
		return null;
	}

	/**
	 * 通过urlName 获得相应的addressConfigBean value
	 * 
	 * @param urlName
	 * @return
	 */
	public String getAddressConfigValue(String urlName) {
		// Same mapping as getAddressConfigBean, but returns the matched bean's priority value, or
		// an empty string.
		String refName = ConfigManager.getInstance().getRefFromUrlName(urlName);
		if (mSocketAddressBean != null
				&& mSocketAddressBean.getServerList() != null) {
			for (AddressConfigBean configBean : mSocketAddressBean
					.getServerList()) {
				if (configBean.getName().equals(refName)) {
					return configBean.getPriorityValue();
				}
			}
		}
		return "";
	}

	/**
	 * 获得更新地址
	 * 
	 * @return
	 */
	public String getUpdateUrl() {
		String url = "";
		if (mSocketAddressBean != null) {
			url = mSocketAddressBean.getUpdateUrl();
		}
		return url;
	}

	/**
	 * Holds nothing to free; the parsed bean and the static name list stay in place.
	 */
	@Override
	public void release() {

	}

	/**
	 * 通过urlValue地址获得urlName
	 * 
	 * @return
	 */
	public String getUrlName(String value) {
		if (mSocketAddressBean != null
				&& mSocketAddressBean.getServerList() != null) {
			for (AddressConfigBean configBean : mSocketAddressBean
					.getServerList()) {
				// Uses a substring test on each priority value, so the first bean in list order
				// whose priority contains the given text wins.
				if (configBean.getPriorityValue().contains(value)) {
					return configBean.getName();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the live list, not a copy, and it is null until a servers element has been fully
	 * parsed.
	 */
	public ArrayList<AddressConfigBean> getAddressConfig() {
		return mSocketAddressBean.getServerList();
	}

	public SocketAddressBean getSocketAddressBean() {
		return mSocketAddressBean;
	}
}
