/*
 * Holds one stored notification's fields for callers of NotificationUtil.getNotificationData. It
 * has plain getters and setters and no logic. The receiver and service copy title, message,
 * soundName and userInfo from it into NotificationUtil.notify.
 */
package com.mellelia.jackpot.notification;

/**
 * One stored local notification, as getNotificationData reads it back.
 */
public class NotificationData {

	private String title;
	private String message;
	/**
	 * True for a repeat entry, whose alarm starts the service and keeps this data. False for a
	 * one-shot entry, whose data the receiver removes.
	 */
	private boolean isRepeat;
	private int dayOfWeek;
	private int hour;
	private int minutes;
	private int second;
	private String soundName;
	/**
	 * Keys and values joined as key:value pairs separated by commas, e.g. keys {a, b} with values
	 * {1, 2} read back as "a:1,b:2".
	 */
	private String userInfo;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean getIsRepeat() {
		return isRepeat;
	}

	public void setIsRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public String getSoundName() {
		return soundName;
	}

	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}
}
