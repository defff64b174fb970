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
}
