package com.jalvirix.entities;

/**
 * A user who signed in on this device. The signed-in user has state 0, the others state 1.
 * uid is the user's server id (the userID of his family members); the login reply's "token" is
 * kept as ticket and sent with later requests.
 */
public class UserInfo {

	public int id;
	public String uid;
	public int state;
	public String ticket;
	public String sid;
	public String mid;
	public String customerId;
	public String account;
	public String password;
	public String phone;
	public String nickName;
	public String headshotUrl;
	public String deviceNum;
	public String openId;
	public String isRecommend;
	public String recommendNumber;
	public String recommendQrCodeUrl;
	public int unreadCount;
	public int defaultCardPosition;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * The same value as getUid().
	 */
	public String getUserId() {
		return uid;
	}

	public String getUserName() {
		return account;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getSid() {
		return sid;
	}

	public String getMid() {
		return mid;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setHeadshotUrl(String headshotUrl) {
		this.headshotUrl = headshotUrl;
	}

	public void setDeviceNum(String deviceNum) {
		this.deviceNum = deviceNum;
	}

	public String getOpenId() {
		return openId;
	}

	public String getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(String isRecommend) {
		this.isRecommend = isRecommend;
	}

	public void setRecommendNumber(String recommendNumber) {
		this.recommendNumber = recommendNumber;
	}

	public void setRecommendQrCodeUrl(String recommendQrCodeUrl) {
		this.recommendQrCodeUrl = recommendQrCodeUrl;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setDefaultCardPosition(int defaultCardPosition) {
		this.defaultCardPosition = defaultCardPosition;
	}
}
