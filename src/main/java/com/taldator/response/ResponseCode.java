/*
 * Maps each response outcome to the integer code held in its value.
 */
package com.taldator.response;

public enum ResponseCode {

	
	SUCCESS(10000),FAILED(99999),UNSECURE(500),NOT_CONNECTED(501),DEVICE_REMOVED(502);
	private Integer value;
	
	private ResponseCode(Integer value) {
		this.value = value;
	}
	
	public Integer getValue(){
		return value;
	}
	
}
