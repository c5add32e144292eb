package com.baidu.location.rtk.bdrtk;

import java.util.Locale;

/**
 * RTK差分定位结果
 * 
 */
public class RTKLocation {

    /**
     *纬度
     */
	private double lat;

    /**
     * 经度
     */
	private double lon;
    /**
     * 海拔
     */
	private double height;
    /**
     * 速度
     */
	private double speed;
    /**
     * 角度
     */
	private double bearing;
    /**
     * 精度
     */
	private double radius;
    /**
     * 精度类型
     */
	private AccType accType;

    /***
     * 定位时间
     *
     */
	private long time;

    /***
     * 构造函数
     *
     */
	public RTKLocation() {}

    /***
     * 构造函数
     */
	public RTKLocation(double lat, double lon, double height, double speed, double bearing,
					   double radius, AccType accType, long time) {
		super();
		this.lat = lat;
		this.lon = lon;
		this.height = height;
		this.speed = speed;
		this.bearing = bearing;
		this.radius = radius;
		this.accType = accType;
		this.time = time;
	}

    /***
     *
     * 精度类型
     *
     * @return 精度类型
     */
	public AccType getAcctype() {
		return accType;
	}

    /***
     *
     * 角度
     *
     * @return 角度
     */
	public double getBearing() {
		return bearing;
	}

    /***
     *
     * 海拔
     *
     * @return 海拔
     */
	public double getHeight() {
		return height;
	}

    /***
     *
     * 纬度
     *
     * @return 纬度
     */
	public double getLat() {
		return lat;
	}

    /***
     *
     * 经度
     *
     * @return 经度
     */
	public double getLon() {
		return lon;
	}

    /***
     *
     * 精度
     *
     * @return 精度
     */
	public double getRadius() {
		return radius;
	}

    /***
     *
     * 速度
     *
     * @return 速度
     */
	public double getSpeed() {
		return speed;
	}

    /***
     *
     * 定位时间
     *
     * @return 定位时间
     */
	public long getTime() {
		return time;
	}

    /***
     *
     * 设置精度类型
     *
     * @param accType 精度类型
     */
	public void setAcctype(AccType accType) {
		this.accType = accType;
	}

    /***
     *
     * 设置角度
     *
     * @param bearing 角度
     */
	public void setBearing(double bearing) {
		this.bearing = bearing;
	}

    /***
     *
     * 设置海拔
     *
     * @param height 海拔
     */
	public void setHeight(double height) {
		this.height = height;
	}

    /***
     *
     * 设置纬度
     *
     * @param lat 纬度
     */
	public void setLat(double lat) {
		this.lat = lat;
	}

    /***
     *
     * 设置经度
     *
     * @param lon 经度
     */
	public void setLon(double lon) {
		this.lon = lon;
	}

    /***
     *
     * 设置精度
     *
     * @param radius 精度
     */
	public void setRadius(double radius) {
		this.radius = radius;
	}

    /***
     *
     * 设置速度
     *
     * @param speed 速度
     */
	public void setSpeed(double speed) {
		this.speed = speed;
	}

    /***
     *
     * 设置定位时间
     *
     * @param time 定位时间
     */
	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Locale.US keeps '.' as the decimal separator whatever the device locale; accType and
		// time are not printed.
		return String.format(Locale.US, "rtklocation : lat = %f, lon = %f, radius = %f, height = %f, speed = %f, bearing = %f",
				lat, lon, radius, height, speed, bearing);
	}

    /***
     *
     *  设置定位结果
     *
     *
     * @param lat 纬度
     * @param lon 经度
     * @param height 海拔
     * @param speed 速度
     * @param bearing 角度
     * @param radius 精度
     * @param accType 精度类型
     * @param time 定位时间
     * @return RTKLocation
     */
	public RTKLocation update(double lat, double lon, double height, double speed, double bearing,
                              double radius, AccType accType, long time) {
		this.lat = lat;
		this.lon = lon;
		this.height = height;
		this.speed = speed;
		this.bearing = bearing;
		this.radius = radius;
		this.accType = accType;
		this.time = time;

		return this;
	}
}
