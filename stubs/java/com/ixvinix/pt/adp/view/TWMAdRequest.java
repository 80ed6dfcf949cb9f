package com.ixvinix.pt.adp.view;

import java.util.Date;

/**
 * Stand-in for the TWM (ixvinix) ad SDK's request targeting, with its Gender and ErrorCode.
 */
public class TWMAdRequest {
	public enum Gender {
		UNKNOWN, MALE, FEMALE
	}

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL
	}

	private Date birthday;
	private int age;
	private Gender gender = Gender.UNKNOWN;

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Gender getGender() {
		return gender;
	}
}
