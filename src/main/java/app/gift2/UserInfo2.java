/*
 * Serializable profile of one live-room user, built through several constructors that all start
 * from the no-argument defaults and then override a few fields. fromJson and toJson convert a
 * subset of the profile (mainly nickname, icon, live level, car, head dress, sex and level) to and
 * from a JSON string, and copy clones a smaller subset into a new object. The current car, its
 * image URL and the driving car id are linked: setCurrentCar refreshes the image URL and
 * setDrivingCarId writes the id into the car, so the car has to be set first. Several getters
 * prefer the active background of an attached ShowMedia and fall back to stored defaults when it
 * is absent.
 */
package app.gift2;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.live.theme.ShowMedia;
import app.model4.Chapter;
import app.util2.DeviceInfo;
import app.util2.JsonUtil;

/**
 * 用户基本信息封装
 * 
 */
public class UserInfo2 implements Serializable
{
	public long timestamp;
	public int headDressType;
	public String headDressUrl;
	public ArrayList<Chapter> stageItems;
	public int stageBgAnimId;
	public int invalidLevel;
	
	/**
	 * Pins the serialization version, so stored or transmitted instances still deserialize without
	 * an InvalidClassException as long as the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1063774905428372859L;

	//用户帐号
	private String userId = null;
	//用户的硬件设备码
	private String deviceId = null;
	//用户头像
	private String iconUrl = null;
	//用户昵称
	private String nickName = null;
	//等级类型
	private int levelType;
	//用户性别
	private String userSex = "0";
	//用户等级
	private String userLevel = null;
	
	//主播的级别
	private String grade = null;
	
	//用户头衔
	private String title = null;
	//当前会员座驾
	private String carName = null;
	//是否VIP
	private boolean vip;
	//用户当前所在的房间
	private String roomName = null;
	//所在家族名称
	private String clubName = null;
	//用户等级
	private int levelTier;
	//粉丝数
	private int fansCount;
	//个性签名 
	private String signature = null;
	//直播等级
	private int userLiveLevel = -1;
	//用户头像边框  
	private String avatarFrame;
	//排行类别
	private int rankType;
	//座位类别
	private int seatType;
	//用户所用SDK的版本
	private String sdkVersion;
	//客户端平台类型
	private String clientPlatform;
	//当前排行
	private int ranking;
	//VIP 等级
	private int vipLevel;
	//徽章名称
	private String badgeName;
	//用户当前座驾
	private SongInfo currentCar;
    //更换坐骑时对应座驾
	private ArrayList<SongInfo> carList;
	//用户当前座驾的图标URL
	private String currentCarImgUrl;
	//账号是否可用
	private boolean enabled;
	//贵族/爵位名称
	private String nobleName;
	//主播的背景图
	private String coverUrl;
	//账号是否被禁止使用
	private boolean banned;
	/** Whether the current user follows this user; the user card sets it on follow and unfollow. */
	private boolean liked;
	//用户贡献值
	private int contribution;
	//用户送出礼物的个数
	private int giftCount;
	//经验值数量
	private int exp;
	//关注数 
	private int followingCount;
	//舞台等级
	private int stageLevel;
	//个人简介信息
	private String bio;
	//国家
	private String country;
	//省份
	private String province;
	//台下成员列表
	private ArrayList<UserInfo2> members;
	//用户当前使用的座驾ID
	private String drivingCarId;	
	//当前座驾的型号
	private String carModel;	
	//家乡
	public String hometown;
	//用户的头饰
	private String headDress;
	//贵族等级名称
	private String nobleLevelName;	
	//用户默认昵称
	private String defaultName;
	//用户默认头像地址
	private String defaultAvatarUrl;	
	//默认的房间等级
	private int defaultRoomLevel;
	//备注
	private String remark;
	
	//标签
	private ArrayList<String> tags;	

	//用户状态信息
	private ShowMedia roomInfo;	
	//关联用户
	public UserInfo2 linkedUser;
	//排序权重
	public int sortWeight;

	/**
	 * Sets every default in one place; each other constructor calls this() first and inherits
	 * these values, for example userSex "0", userLiveLevel -1, enabled true and defaultRoomLevel
	 * 1, which getRoomLevel returns while no room background is attached.
	 */
	public UserInfo2(){
		userId = null;
		deviceId = null;
		iconUrl = null;
		nickName = null;
		userSex = "0";
		userLevel = null;
		//用户级别
		grade = null;
			
		//用户头衔
		title = null;
		carName = null;
		vip = false;
		//用户当前所在房间
		roomName = null;
		//所在家族名称
		clubName = null;
		//用户等级
		levelTier = 0;
		//粉丝数
		fansCount = 0;
		//个性签名 
		signature = null;
		//直播等级
		userLiveLevel = -1;
		
		rankType = 0;
		seatType = 0;
	
		//用户所用SDK的版本
		sdkVersion = null;
		//对应的平台
		clientPlatform = null;
		
		//当前排行
		ranking = 0;
		//VIP 等级
		vipLevel = 0;
		//徽章名称
		badgeName = null;
		//用户当前座驾
		currentCar = null;
		//更换的用户车辆明细
		carList = null;
		//用户当前座驾的图标URL
		currentCarImgUrl = null;
		//账号是否可用
		enabled = true;
		//贵族/爵位名称
		nobleName = null;
		//主播的背景图
		coverUrl = null;
		//账号是否被禁止使用
		banned = false;
		//用户贡献值
		contribution = 0;
		//用户送出礼物的个数
		giftCount = 0;
	
		//经验值数量
		exp = 0;
		//关注数 
		followingCount = 0;
		//舞台等级
		stageLevel = 0;	
	
		//个人简介信息
		bio = null;
		//国家
		country = null;
		//省份
		province = null;
		//台下成员列表
		members = null;
		//用户当前使用的座驾ID
		drivingCarId = null;	
		//当前座驾的型号
		carModel = null;	
		//家乡
		hometown = null;
		//推送时间戳
		timestamp = 0;
		//用户的头饰
		headDress = null;
		headDressType = 0;
		headDressUrl = null;
		
	    //等级类型
		levelType = 0;
		//用户默认等级
		defaultRoomLevel = 1;
		
		//标签
		tags = null;
		//用户状态信息
		roomInfo = null;
		
		//关联用户
		 linkedUser = null;
		//排序权重
		sortWeight = 0;		
		
		stageItems = null;
		stageBgAnimId = 0; 
		
		invalidLevel = -1000;
	}
	
	/**
	 * Builds a display profile from raw values; sex and level arrive as ints and are stored as
	 * their decimal strings, so userSex 1 and userLevel 12 become "1" and "12".
	 */
	public UserInfo2(String nickName, String iconUrl, int userLiveLevel, SongInfo currentCar, String drivingCarId, String headDress, String headDressUrl, int headDressType, int userSex, int userLevel){
		this();
		this.nickName = nickName;
		this.iconUrl = iconUrl;
		this.userLiveLevel = userLiveLevel;
		// Assigned directly rather than through setDrivingCarId, so the car passed in does not get
		// this id written into it.
		this.drivingCarId = drivingCarId;
		this.userSex = String.valueOf(userSex);
		this.headDress = headDress;
		this.headDressUrl = headDressUrl;
		this.headDressType = headDressType;
		this.userLevel = String.valueOf(userLevel);
		// Runs last so that currentCarImgUrl follows the given car's album, or becomes null when
		// no car is passed.
		setCurrentCar(currentCar);
	}
	
	/**
	 * Minimal profile of an id and its enabled flag; every other field keeps the defaults set by
	 * this().
	 */
	public UserInfo2(String userId, boolean enabled){
		this();
		this.userId = userId;
		this.enabled = enabled;
	}
	
	public UserInfo2(String userId, String iconUrl, String nickName, String avatarFrame, String hometown){
		this();
		this.userId = userId;
		this.iconUrl = iconUrl;
		this.nickName = nickName;
		this.avatarFrame = avatarFrame;
		this.hometown = hometown;
	}
	
	public UserInfo2(String userId, String iconUrl, String nickName, int userLiveLevel, String roomName, boolean enabled){
		this();
		this.userId = userId;
		this.iconUrl = iconUrl;
		this.nickName = nickName;
		this.userLiveLevel = userLiveLevel;
		this.roomName = roomName;
		this.enabled = enabled;
	}
	
	/**
	 * Besides id and nickname, this form also sets sdkVersion to the literal "5.2" instead of
	 * leaving it null.
	 */
	public UserInfo2(String userId, String nickName){
		this();
		this.userId = userId;
		this.nickName = nickName;
		sdkVersion = "5.2";
	}
	
	/**
	 * Returns null for null or whitespace-only input; otherwise it always returns an object, even
	 * when parsing fails, and then only the fields read before the JSONException are filled.
	 */
	public static UserInfo2 fromJson(String str) {
		if (str != null && str.trim().length() > 0) {
			UserInfo2 mInfo = new UserInfo2();
			try {

				JSONObject json = new JSONObject(str);
				// Wire keys differ from field names (userLiveLv, currUserCarId,
				// currUserDrivingCarId); toJson writes the same keys.
				if(!json.isNull("nickName")){
					mInfo.setNickName(json.getString("nickName"));
				}
				
				if(!json.isNull("iconUrl")){
					mInfo.setIconUrl(json.getString("iconUrl"));
				}
				
				// The isNull checks let absent or JSON-null keys keep the constructor defaults, so
				// a missing userLiveLv leaves userLiveLevel at -1.
				if(!json.isNull("userLiveLv")){
					mInfo.setUserLiveLevel(json.getInt("userLiveLv"));
				}
				
				mInfo.setSdkVersion(JsonUtil.getJsonString(json, "version"));
				mInfo.setClientPlatform(JsonUtil.getJsonString(json, "platform"));
				
				
				// A car is built only when its id key is present; setCurrentCar then copies the
				// new car's album into currentCarImgUrl.
				if(!json.isNull("currUserCarId")){
					SongInfo mCurrentCar = new SongInfo(JsonUtil.getJsonString(json, "currUserCarId"), JsonUtil.getJsonString(json, "currUserCarName"), JsonUtil.getJsonString(json, "currUserCarImgUrl"), false);
					mInfo.setCurrentCar(mCurrentCar);
				}
				
				if(!json.isNull("headDress")){
					mInfo.setHeadDress(json.optString("headDress"));
				}
				mInfo.headDressType = JsonUtil.getJsonInt(json, "headDressType");
				mInfo.headDressUrl = JsonUtil.getJsonString(json, "headDressUrl");
				// A non-null headDressUrl replaces the headDress read above, so input carrying
				// both keys ends with headDress equal to the URL.
				if(mInfo.headDressUrl != null){
					mInfo.setHeadDress(mInfo.headDressUrl);
				}
				// Must come after setCurrentCar: when a car was built above, this id is also
				// written into that car through setLyrics.
				mInfo.setDrivingCarId(JsonUtil.getJsonString(json, "currUserDrivingCarId"));
				
				// Overwrites the "0" and null defaults with whatever JsonUtil returns for these
				// keys.
				mInfo.userSex = JsonUtil.getJsonString(json,"userSex");
				mInfo.userLevel = JsonUtil.getJsonString(json,"userLevel");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return mInfo;
		}
		return null;
	}
	
	/**
	 * Returns null for a null argument; otherwise returns the JSON text built so far, even if a
	 * put fails partway.
	 */
	public static String toJson(UserInfo2 info2) {	
		if(info2 == null) return null;
		
		JSONObject json = new JSONObject();
		try {

			// org.json leaves a key out when put is given a null value, so a null nickname or icon
			// produces no key.
			json.put("nickName", info2.getNickName());
			json.put("iconUrl", info2.getIconUrl());
			// The live level is written as text, so level 5 becomes "5", while fromJson reads it
			// back with getInt.
			json.put("userLiveLv", info2.getUserLiveLevel() + "");
			
			// Version and platform come from the running device through DeviceInfo, not from this
			// object's sdkVersion and clientPlatform, so a round trip reports the values of the
			// device that called toJson.
			json.put("version", DeviceInfo.getAppVersionName());
			json.put("platform", DeviceInfo.getPlatformType());
			
			// A car with a non-blank title wins: title is written as the car id, artist as the
			// name and album as the image URL; otherwise a non-empty drivingCarId alone supplies
			// the id.
			if(info2.getCurrentCar() != null && info2.getCurrentCar().getTitle() != null && info2.getCurrentCar().getTitle().trim().length() > 0){
				json.put("currUserCarImgUrl", info2.getCurrentCar().getAlbum());
				json.put("currUserCarName", info2.getCurrentCar().getArtist());
				json.put("currUserCarId", info2.getCurrentCar().getTitle());
			} else if(info2.drivingCarId != null && info2.drivingCarId.length() > 0){
				json.put("currUserCarId", info2.drivingCarId);
				// Replaces a null currentCarImgUrl on the argument itself with an empty string, so
				// calling toJson changes the object it serializes.
				if(info2.currentCarImgUrl == null) info2.currentCarImgUrl = "";
				json.put("currUserCarImgUrl", info2.currentCarImgUrl);
			}
			
			// Blank strings are skipped for headDress, headDressUrl and currUserDrivingCarId,
			// while headDressType and stageBgAnimId are always written, 0 included.
			if(info2.getHeadDress() != null && info2.getHeadDress().trim().length() > 0){
				json.put("headDress", info2.getHeadDress());
			}
			json.put("headDressType", info2.headDressType);
			
			if(info2.headDressUrl != null && info2.headDressUrl.trim().length() > 0){
				json.put("headDressUrl", info2.headDressUrl);
			}
			json.put("stageBgAnimId", info2.stageBgAnimId);
			
			if(info2.getDrivingCarId() != null && info2.getDrivingCarId().trim().length() > 0){
				json.put("currUserDrivingCarId", info2.getDrivingCarId());
			}
			
			json.put("userSex", info2.userSex);
			json.put("userLevel", info2.userLevel);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Copies identity, display and car fields into a fresh object; from must be non-null. Counts,
	 * levels, VIP and ban flags are not copied and keep the constructor defaults.
	 */
	public static UserInfo2 copy(UserInfo2 from) {
		UserInfo2 mInfo = new UserInfo2();		
		// getUserId turns a null id into "0", so the copy holds "0" where the source held null.
		mInfo.setUserId(from.getUserId());
		mInfo.setNickName(from.getNickName());
		mInfo.setRoomName(from.getRoomName());
		mInfo.setIconUrl(from.getIconUrl());
		mInfo.setHeadDress(from.getHeadDress());
		mInfo.headDressType = from.headDressType;
		mInfo.headDressUrl = from.headDressUrl;
		
		mInfo.setAvatarFrame(from.getAvatarFrame());
		mInfo.setSeatType(from.getSeatType());
		mInfo.setRankType(from.getRankType());
		// Runs while the copy has no car yet, so this call writes into no car.
		mInfo.setDrivingCarId(from.getDrivingCarId());
		mInfo.setProvince(from.getProvince());
		mInfo.setCurrentCarImgUrl(from.getCurrentCarImgUrl());
		// Assigns the same car object, not a copy, and overwrites the image URL set just above:
		// with the car's album, or with null when the source has no car.
		mInfo.setCurrentCar(from.getCurrentCar());
		mInfo.setSdkVersion(from.getSdkVersion());
		mInfo.setClientPlatform(from.getClientPlatform());
		
		return mInfo;
	}
	
	/**
	 * 设置用户的当前座驾信息
	 * 
	 */
	public void setCurrentCar(SongInfo currentCar) {
		// Keeps currentCarImgUrl in step with the car; a later setCurrentCarImgUrl call can still
		// make the two differ.
		this.currentCar = currentCar;
		if (currentCar != null)
			setCurrentCarImgUrl(currentCar.getAlbum());
		else
			setCurrentCarImgUrl(null);
	}
	
	/**
	 * 设置用户的当前坐骑
	 */
	public void setDrivingCarId(String drivingCarId) {
		// When a car is set, the id is also stored into it through setLyrics, which affects every
		// holder of that same car object, such as a profile made by copy.
		if(currentCar != null){
			currentCar.setLyrics(drivingCarId);
		}
		this.drivingCarId = drivingCarId;
	}
	
	/**
	 * 获取用户头像地址
	 * 
	 */
	public String getAvatarUrl() {		
		// Uses the active background's image URL when a ShowMedia with an active background is
		// attached, else defaultAvatarUrl; getDisplayName reads the same image URL.
		if(roomInfo != null && roomInfo.getActiveBackground() != null){
			return roomInfo.getActiveBackground().getImageUrl();
		} else{
			return defaultAvatarUrl;
		}	
	}
	
	/**
	 * 获取房间底部背景图
	 * 
	 */
	public String getRoomTitle() {
		// Returns the attached ShowMedia's active image URL, or null when none is attached; no
		// default field backs this value.
		if(roomInfo != null){
			return roomInfo.getActiveImageUrl();
		} 
		return null;
	}
	
	/**
	 * 获取用户的房间(财富)等级
	 * 
	 */
	public int getRoomLevel() {	
		// Image type of the active background when present, else defaultRoomLevel, which starts at
		// 1; getLevelType uses the same source but falls back to levelType, which starts at 0.
		if(roomInfo != null && roomInfo.getActiveBackground() != null){
			return roomInfo.getActiveBackground().getImageType();
		} else{
			return defaultRoomLevel;
		}	
	}
	
	/**
	 * 获取用户的房间名称
	 * 
	 */
	public String getDisplayName() {
		// With no active background this returns defaultName, which no constructor sets, so it
		// stays null until setDefaultName is called.
		if(roomInfo != null && roomInfo.getActiveBackground() != null){
			return roomInfo.getActiveBackground().getImageUrl();
		} else{
			return defaultName;
		}	
	}
	
	public int getLevelType() {
		if(roomInfo != null && roomInfo.getActiveBackground() != null){
			return roomInfo.getActiveBackground().getImageType();
		} else{
			return levelType;
		}	
	}
	
	
	public int getRankType() {
		return rankType;
	}
	
	/**
	 * 获取用户头衔
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * 设置用户头衔
	 * 
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * 获取用户标签
	 */
	public ArrayList<String> getTags() {
		return tags;
	}
	
	/**
	 * 设置用户性别
	 * 
	 * @param userSex
	 */
	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}
	
	/**
	 * 获取客户端平台类型
	 */
	public String getClientPlatform() {
		return clientPlatform;
	}
	
	
	/**
	 * 设置用户当前房间
	 * 
	 * @param roomName
	 */
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	
	/**
	 * 获取关注数 
	 */
	public int getFollowingCount() {
		return followingCount;
	}
	
	/**
	 * 设置个人签名
	 * 
	 * @param signature
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	/**
	 * 设置用户级别
	 * 
	 * @param grade
	 */
	public void setGrade(String grade) {
		this.grade = grade;
	}
	
	/**
	 * 获取用户性别
	 */
	public String getUserSex() {
		return userSex;
	}

	/**
	 * 设置经验值
	 * 
	 * @param exp
	 */
	public void setExp(int exp) {
		this.exp = exp;
	}

	/**
	 * 用户当前所在房间
	 */
	public String getRoomName() {
		return roomName;
	}

	/**
	 * 设置用户个人简介信息
	 * 
	 * @param bio
	 */
	public void setBio(String bio) {
		this.bio = bio;
	}
	

	/**
	 * 获取用户个人简介信息
	 */
	public String getBio() {
		return bio;
	}
	
	/**
	 * 设置国家
	 * 
	 * @param country
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * 获取国家
	 */
	public String getCountry() {
		return country;
	}
	
	/**
	 * 设置台下成员列表
	 * 
	 * @param members
	 */
	public void setMembers(ArrayList<UserInfo2> members) {
		this.members = members;
	}

	/**
	 * 获取台下成员列表
	 * 
	 * @return ArrayList<UserInfo2>
	 */
	public ArrayList<UserInfo2> getMembers() {
		return members;
	}
	
	/**
	 * 设置省份
	 * 
	 * @param province
	 */
	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * 获取省份
	 */
	public String getProvince() {
		return province;
	}

	/**
	 * 设置礼物个数
	 * 
	 * @param giftCount
	 */
	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	/**
	 * 获取用户帐号
	 */
	public String getUserId() {
		// Never returns null: a missing id reads as "0", which callers then see as an ordinary id.
		return userId == null ? "0" : userId;
	}
	
	/**
	 * 设置用户帐号
	 * 
	 * @param userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * 获取用户头像边框
	 */
	public String getAvatarFrame() {
		return avatarFrame;
	}
	
	
	/**
	 * 设置用户头像边框 
	 * 
	 * @param avatarFrame
	 */
	public void setAvatarFrame(String avatarFrame) {
		this.avatarFrame = avatarFrame;
	}
	
	/**
	 * 获取用户昵称
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * 设置备注
	 * 
	 * @param remark
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * 是否VIP
	 */
	public boolean isVip() {
		return vip;
	}

	/**
	 * 设置用户昵称
	 * 
	 * @param nickName
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	/**
	 * 账号是否被禁止使用
	 */
	public boolean isBanned() {
		return banned;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	/**
	 * 账号是否可用
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * 设置贵族信息
	 * 
	 * @param nobleName
	 */
	public void setNobleName(String nobleName) {
		this.nobleName = nobleName;
	}
	
	/**
	 * 设置用户所用SDK的版本
	 * 
	 * @param sdkVersion
	 */
	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	/**
	 * 设置粉丝数
	 * 
	 * @param fansCount
	 */
	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	/**
	 * 设置用户的坐骑列表
	 * 
	 * @param carList
	 */
	public void setCarList(ArrayList<SongInfo> carList) {
		this.carList = carList;
	}

	/**
	 * 设置用户当前座驾的图标URL
	 * 
	 * @param currentCarImgUrl
	 */
	public void setCurrentCarImgUrl(String currentCarImgUrl) {
		this.currentCarImgUrl = currentCarImgUrl;
	}
	
	/**
	 * 设置用户贡献值
	 * 
	 * @param contribution
	 */
	public void setContribution(int contribution) {
		this.contribution = contribution;
	}

	/**
	 * 设置用户当前座驾
	 * 
	 * @param carName
	 */
	public void setCarName(String carName) {
		this.carName = carName;
	}

	/**
	 * 获取贵族信息
	 */
	public String getNobleName() {
		return nobleName;
	}

	/**
	 * 获取用户所用SDK的版本
	 */
	public String getSdkVersion() {
		return sdkVersion;
	}

	/**
	 * 设置当前排行
	 * 
	 * @param ranking
	 */
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	/**
	 * 获取粉丝数
	 */
	public int getFansCount() {
		return fansCount;
	}

	/**
	 * 设置用户当前使用的坐骑型号
	 * 
	 * @param carModel
	 */
	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	/**
	 * 获取用户当前使用的坐骑信息
	 */
	public SongInfo getCurrentCar() {
		return currentCar;
	}

	/**
	 * 设置家族名称
	 * 
	 * @param clubName
	 */
	public void setClubName(String clubName) {
		this.clubName = clubName;
	}
	
	/**
	 * 获取更换的用户坐骑列表
	 */
	public ArrayList<SongInfo> getCarList() {
		return carList;
	}

	/**
	 * 设置徽章名称
	 * 
	 * @param badgeName
	 */
	public void setBadgeName(String badgeName) {
		this.badgeName = badgeName;
	}

	/**
	 * 获取用户当前使用的坐骑信息的图标URL
	 */
	public String getCurrentCarImgUrl() {
		return currentCarImgUrl;
	}

	/**
	 * 设置用户等级阶层
	 * 
	 * @param levelTier
	 */
	public void setLevelTier(int levelTier) {
		this.levelTier = levelTier;
	}

	/**
	 * 获取用户贡献值
	 */
	public int getContribution() {
		return contribution;
	}
	
	/**
	 * 设置用户的默认头像地址
	 */
	public void setDefaultAvatarUrl(String defaultAvatarUrl) {
		this.defaultAvatarUrl = defaultAvatarUrl;
		
	}
	
	/**
	 * 获取用户当前座驾
	 */
	public String getCarName() {
		return carName;
	}

	/**
	 * 设置贵族等级名称
	 */
	public void setNobleLevelName(String nobleLevelName) {
		this.nobleLevelName = nobleLevelName;
	}

	/**
	 * 获取用户当前使用的坐骑ID
	 */
	public String getDrivingCarId() {
		return drivingCarId;
	}

	/**
	 * 设置默认等级
	 * 
	 */
	public void setDefaultRoomLevel(int defaultRoomLevel) {
		// Read by getRoomLevel only while no active room background is attached.
		this.defaultRoomLevel = defaultRoomLevel;
		
	}
	
	/**
	 * 获取用户当前座驾型号
	 */
	public String getCarModel() {
		return carModel;
	}

	/**
	 * 设置用户状态信息
	 */
	public void setRoomInfo(ShowMedia roomInfo) {
		// Attaching a ShowMedia changes what getAvatarUrl, getDisplayName, getRoomLevel,
		// getLevelType and getRoomTitle return; passing null restores their fallbacks.
		this.roomInfo = roomInfo;		
	}
	
	/**
	 * 获取徽章名称
	 */
	public String getBadgeName() {
		return badgeName;
	}
		
	/**
	 * 设置默认的用户昵称
	 */
	public void setDefaultName(String defaultName) {
		// Returned by getDisplayName only when no active room background is attached.
		this.defaultName = defaultName;
	}
	
	/**
	 * 获取用户等级阶层
	 */
	public int getLevelTier() {
		return levelTier;
	}
	
	/**
	 * 设置等级类型
	 */
	public void setLevelType(int level_type) {
		// getLevelType returns this value only when no active room background is attached.
		this.levelType = level_type;
	}

	/**
	 * 设置是否VIP
	 * 
	 * @param vip
	 */
	public void setVip(boolean vip) {
		this.vip = vip;
	}
		
	/**
	 * 设置账号是否被禁用
	 * 
	 * @param banned
	 */
	public void setBanned(boolean banned) {
		this.banned = banned;
	}
	
	/**
	 * 获取用户的头饰
	 */
	public String getHeadDress() {
		return headDress;
	}

	/**
	 * 设置头饰
	 * 
	 * @param headDress
	 */
	public void setHeadDress(String headDress) {
		// fromJson overwrites this value with headDressUrl whenever that key is present.
		this.headDress = headDress;
	}
	
	/**
	 * 设置userIcon
	 * 
	 * @param iconUrl
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	/**
	 * 设置舞台等级
	 * 
	 * @param stageLevel
	 */
	public void setStageLevel(int stageLevel) {
		this.stageLevel = stageLevel;
	}

	/**
	 * 获取userIcon
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * 设置用户等级
	 * 
	 * @param level
	 */
	public void setUserLevel(String level) {
		// Kept as text; the int-based constructor converts with String.valueOf.
		this.userLevel = level;
	}

	/**
	 * 获取舞台等级
	 */
	public int getStageLevel() {
		return stageLevel;
	}

	/**
	 * 设置直播等级
	 * 
	 * @param userLiveLevel
	 */
	public void setUserLiveLevel(int userLiveLevel) {
		this.userLiveLevel = userLiveLevel;
	}
	
	public void setSeatType(int seatType) {
		this.seatType = seatType;
	}
	
	/**
	 * 获取用户的硬件设备
	 */
	public String getDeviceId() {
		return deviceId;
	}
	
	/**
	 * 设置排行类型
	 * 
	 * @param rankType
	 */
	public void setRankType(int rankType) {
		this.rankType = rankType;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	// The user's identity in the room and honor type, carried over to the queue's user entries.
	private int identity;
	public int honorType;

	public int getIdentity() {
		return identity;
	}

	public int getUserLiveLevel() {
		return userLiveLevel;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	/**
	 * fromJson fills this from the platform key, but toJson writes the device's platform instead
	 * of this value.
	 */
	public void setClientPlatform(String clientPlatform) {
		this.clientPlatform = clientPlatform;
	}

	/**
	 * 获取座位类型
	 */
	public int getSeatType() {
		return seatType;
	}

	
	public void setFollowingCount(int followingCount) {
		this.followingCount = followingCount;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
