/*
 * Holds one user's account data: contact details, confirmation and review flags, role flags, auth
 * links, avatar, status and feature switches. Its fields and constructor are package-private, so
 * ProfileConverter in the same package fills them straight from JSON and reads them back to
 * serialise. Outside the package, code sees the data through getters and a few setters. Several
 * getters take a default value or combine fields instead of returning them as stored.
 */
package ng.jiji.bl_entities.profile;

public class Profile {

	public enum Sex {
		FEMALE, MALE
	}

	/**
	 * Set by ProfileConverter.parse either to the current time, when the data comes from the
	 * server, or to the stored value read back from cached JSON.
	 */
	long remoteSyncTime;
	String phone, email;
	boolean phoneConfirmed, phoneDocOnReview, isEmailConfirmed, emailDocOnReview, isAgent, isOfflineTeamLead, isAgentCarDealer, isAgentProperty;
	String phoneTip;
	boolean canDelivery;
	String firstName, lastName, userName;
	boolean hasFacebookAuth, hasGoogleAuth;
	String avatarStatus, avatarUrl;
	String userStatus;
	boolean isSudoSu;
	int userId;
	boolean canRequestHelp;
	String phoneNeedConfirm;
	String phoneConfirmType;
	boolean phoneConfirmCanSendSms;
	boolean chatEnabled;
	boolean canSwitchChat;
	/**
	 * Boxed so it can hold three states. Parse leaves it null when the key is missing or JSON
	 * null, and asJSON then omits the key, so null survives a round trip.
	 */
	Boolean canSwitchFeedback;
	boolean feedbackEnabled;
	boolean canManageAccount;
	boolean canEditWebSite;
	String webSiteUrl;
	String birthday, sex;

	/**
	 * Package-private, so code outside this package cannot create a Profile directly.
	 */
	Profile() {
	}

	public long getRemoteSyncTime() {
		return remoteSyncTime;
	}

	/**
	 * A non-empty userName wins outright. Otherwise the non-empty first and last names are joined,
	 * with a space only when both are present. With only a first name, the result is that name
	 * with no trailing space; with neither, the result is an empty string.
	 */
	public String getFullUserName() {
		if (userName != null && !userName.isEmpty())
			return userName;
		final StringBuilder sb = new StringBuilder();
		if (firstName != null && !firstName.isEmpty())
			sb.append(firstName);
		if (lastName != null && !lastName.isEmpty()) {
			if (sb.length() > 0)
				sb.append(" ");
			sb.append(lastName);
		}
		return sb.toString();
	}

	public boolean isPhoneConfirmed() {
		return phoneConfirmed;
	}

	public boolean isPhoneDocOnReview() {
		return phoneDocOnReview;
	}

	public boolean isEmailDocOnReview() {
		return emailDocOnReview;
	}

	public String getPhoneTip() {
		return phoneTip;
	}

	public int getUserId() {
		return userId;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Treats both null and empty as missing, unlike getFirstName(String) and getPhone(String),
	 * which fall back only on null.
	 */
	public String getEmail(String defaultValue) {
		return email == null || email.isEmpty() ? defaultValue : email;
	}

	public String getPhoneConfirmType() {
		return phoneConfirmType;
	}

	public void setPhoneConfirmType(String phoneConfirmType) {
		this.phoneConfirmType = phoneConfirmType;
	}

	public void setPhoneConfirmCanSendSms(boolean phoneConfirmCanSendSms) {
		this.phoneConfirmCanSendSms = phoneConfirmCanSendSms;
	}

	public boolean isPhoneConfirmCanSendSms() {
		return phoneConfirmCanSendSms;
	}

	public boolean isEmailConfirmed() {
		return isEmailConfirmed;
	}

	/**
	 * The constant's key is the receiver of equals, so a null userStatus gives false.
	 */
	public boolean isUserUnreachable() {
		return ProfileStatus.UNREACHABLE.getKey().equals(userStatus);
	}

	public boolean isAgent() {
		return isAgent;
	}

	public boolean isOfflineTeamLead() {
		return isOfflineTeamLead;
	}

	public boolean isAgentCarDealer() {
		return isAgentCarDealer;
	}

	public boolean isAgentProperty() {
		return isAgentProperty;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCanDelivery(boolean canDelivery) {
		this.canDelivery = canDelivery;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Only null triggers the default, so an empty first name is returned as is.
	 */
	public String getFirstName(String defaultValue) {
		return firstName == null ? defaultValue : firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhone(String defaultValue) {
		return phone == null ? defaultValue : phone;
	}

	public String getUserName() {
		return userName;
	}

	public boolean hasFacebookAuth() {
		return hasFacebookAuth;
	}

	public boolean hasGoogleAuth() {
		return hasGoogleAuth;
	}

	public void setHasFacebookAuth(boolean hasFacebookAuth) {
		this.hasFacebookAuth = hasFacebookAuth;
	}

	public void setHasGoogleAuth(boolean hasGoogleAuth) {
		this.hasGoogleAuth = hasGoogleAuth;
	}

	public boolean hasAvatarStatus() {
		return avatarStatus != null;
	}

	public String getAvatarStatus(String defaultValue) {
		return avatarStatus == null ? defaultValue : avatarStatus;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	/**
	 * Null or empty values are ignored, so this setter cannot clear a status that is already set.
	 */
	public void setUserStatus(String userStatus) {
		if (userStatus != null && !userStatus.isEmpty())
			this.userStatus = userStatus;
	}

	public boolean isChatEnabled() {
		return chatEnabled;
	}

	public void setChatEnabled(boolean chatEnabled) {
		this.chatEnabled = chatEnabled;
	}

	public boolean canSwitchChat() {
		return canSwitchChat;
	}

	public Boolean canSwitchFeedback() {
		return canSwitchFeedback;
	}

	public boolean isFeedbackEnabled() {
		return feedbackEnabled;
	}

	public void setFeedbackEnabled(boolean feedbackEnabled) {
		this.feedbackEnabled = feedbackEnabled;
	}

	public boolean isSudoSu() {
		return isSudoSu;
	}

	/**
	 * An empty string counts as no unconfirmed phone, so setUnconfirmedPhone("") also makes this
	 * return false.
	 */
	public boolean hasUnconfirmedPhone() {
		return phoneNeedConfirm != null && !phoneNeedConfirm.isEmpty();
	}

	public String getUnconfirmedPhone() {
		return phoneNeedConfirm;
	}

	public void setUnconfirmedPhone(String phone) {
		phoneNeedConfirm = phone;
	}

	public boolean canManageAccount() { return canManageAccount; }

	public boolean canEditWebSite() { return canEditWebSite; }

	public String getWebSiteUrl() { return webSiteUrl; }

	public String getBirthDay() { return birthday; }
	public String getSex() { return sex; }

}
