package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One recorded position of the device: coordinates, altitude, speed, accuracy and the UTC time in
 * milliseconds. Every field starts as 0.
 */
public class GpsData {

	private double latitude = 0.0;
	private double longitude = 0.0;
	private double altitude = 0.0;
	private float speed = 0;
	private long utcTime = 0;
	private float accuracy = 0;

	public GpsData() {
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setUtcTime(long utcTime) {
		this.utcTime = utcTime;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

}
