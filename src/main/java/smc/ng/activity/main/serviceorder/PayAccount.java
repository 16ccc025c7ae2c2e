/*
 * Mutable holder for an account's phone number and registration time, both assigned through
 * setters after default construction.
 */
package smc.ng.activity.main.serviceorder;

/**
 * 用于付费的账号
 */
public class PayAccount {
	// 用户号码
	private String phone;
	// 注册时间
	private long regTime;

	public String getPhone() {
		return phone;
	}

	public void setPhone(final String phone) {
		this.phone = phone;
	}

	public void setRegTime(final long regTime) {
		this.regTime = regTime;
	}
}
