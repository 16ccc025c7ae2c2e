// Stand-in for the Baidu location SDK's request options: kept, not used (there is no location service).
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setScanSpan(int span) {
	}

	public void setProdName(String name) {
	}
}
