/*
 * Plain mutable record of one location fix: coordinates, accuracy in metres, a time string, and an
 * address split from country down to street number, plus city and area codes and POI/AOI names.
 * Every field has a setter but only aoiName has a getter, so the other values are read back only
 * through toString.
 */
package com.mv.kyshop.bean;

/**
 * 一次定位的结果
 */
public class LocationInfo {
    /**
     * Unset numeric fields stay 0.0, so an empty record reads as latitude and longitude 0.
     */
    private double latitude;
    private double longitude;
    private float accuracy;
    private String time;
    private String address;
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNum;
    private String cityCode;
    private String adCode;
    private String poiName;
    private String aoiName;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getAoiName() {
        return aoiName;
    }

    @Override
    public String toString() {
        // Unset string fields print as "null". Example: latitude 31.2, longitude 121.5 and
        // accuracy 15f give "纬度:31.2 经度:121.5 精度:15.0米 ...".
        return "纬度:" + latitude + " 经度:" + longitude + " 精度:" + accuracy + "米"
                + " 时间:" + time
                + " 地址:" + address + " 国家:" + country + " 省:" + province + " 市:" + city
                + " 区:" + district + " 街道:" + street + " 门牌号:" + streetNum
                + " 城市编码:" + cityCode + " 地区编码:" + adCode + " POI:" + poiName + " AOI:" + aoiName;
    }
}
