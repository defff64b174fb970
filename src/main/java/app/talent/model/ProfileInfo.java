/*
 * Serializable user profile with contact, location and personal text fields, each starting null
 * and changed through a plain setter, plus a public verified flag.
 */
package app.talent.model;

import java.io.Serializable;

public class ProfileInfo implements Serializable {
	
	/**
	 * Fixed serial version, so serialized instances stay readable after compatible field changes;
	 * altering it makes previously stored forms fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 7448024365071650298L;
	
	private String nickname = null;
	private String avatarUrl = null;
	private String city = null;
	private String region = null;
	
	private String gender = null;
	private String signature = null;
	private String school = null;
	private String email = null;
	/**
	 * Birthday is plain text; setBirthday does no date parsing or format check.
	 */
	private String birthday = null;
	private String phone = null;
	
    /**
     * Public and directly writable, unlike the private fields, and defaults to false.
     */
    public boolean verified = false;
	
	public String getSignature() {
		return this.signature;
	}
	
	public String getAvatarUrl() {
		return this.avatarUrl;
	}
	
	public String getSchool() {
		return this.school;
	}
	
	public String getPhone() {
		return this.phone;
	}
	
	public String getRegion() {
		return this.region;
	}
	
	public String getCity() {
		return this.city;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	
	public void setSchool(String school) {
		this.school = school;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public void setRegion(String region) {
		this.region = region;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public void setBirthday(String birthday) {
	    this.birthday = birthday;
	}
}
