// Stand-in for the Baidu location SDK's result: a location without an address (there is no fix here).
package com.baidu.location;

public class BDLocation {

	public String getCity() {
		return null;
	}

	public String getDistrict() {
		return null;
	}
}
