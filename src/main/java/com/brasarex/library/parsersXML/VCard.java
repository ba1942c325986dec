package com.brasarex.library.parsersXML;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Contact card of a vcard module. Text fields default to "". The position comes from the
 * geoposition text "latitude,longitude" once setLatLng() has read it; it is kept as two numbers
 * because LatLng itself is not Serializable.
 */
public class VCard implements Serializable {

	private String name = "";
	private String address = "";
	private String phone = "";
	private String mobile = "";
	private String email = "";
	private String web = "";
	private String map = "";
	private String logo = "";
	private String geoposition = "";
	private Double latitude;
	private Double longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	/**
	 * Image of the map, relative to the catalog's image folder.
	 */
	public String getMap() {
		return map;
	}

	public void setMap(String map) {
		this.map = map;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setGeoposition(String geoposition) {
		this.geoposition = geoposition;
	}

	/**
	 * Reads latitude and longitude from the geoposition text. Text that is not two numbers
	 * separated by a comma leaves the card without a position.
	 */
	public void setLatLng() {
		latitude = null;
		longitude = null;
		String[] parts = geoposition.split(",");
		if (parts.length == 2) {
			try {
				latitude = Double.parseDouble(parts[0].trim());
				longitude = Double.parseDouble(parts[1].trim());
			} catch (NumberFormatException e) {
				latitude = null;
				longitude = null;
			}
		}
	}

	/**
	 * Null when the card has no position.
	 */
	public LatLng getLatLng() {
		if (latitude == null || longitude == null) {
			return null;
		}
		return new LatLng(latitude, longitude);
	}
}
