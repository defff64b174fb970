package app.model4;

/**
 * One person or entry listed under a channel or a profile: its id, names, pictures and the
 * profile fields that the lists show.
 */
public class Chapter {
	public String id;
	public String title;
	public String subtitle;
	public String iconUrl;
	public String name;
	public String avatar;
	public String school;
	public String signature;
	public String region;
	public String phone;
	public String email;
	public int age;
	public boolean verified;
	public int level;
	public String birthday;
	public boolean isFriend;

	// The relation lists and the friend strip read the fields above under these names.
	public String getUid() { return school; }
	public void setUid(String uid) { school = uid; }
	public String getNicknameLabel() { return signature; }
	public String getIntimacyLevel() { return region; }
	public String getDetailMessage() { return phone; }
	public String getContent() { return email; }
	public String getRemark() { return birthday; }
	public void setRemark(String remark) { birthday = remark; }
	public int getType() { return age; }
	public void setType(int type) { age = type; }
	public int getIntimacy() { return level; }
	public boolean getInvited() { return verified; }
	public void setInvited(boolean invited) { verified = invited; }
	public boolean getHasPendingNicknameApply() { return isFriend; }
	public String getFrameUrl() { return subtitle; }
}
