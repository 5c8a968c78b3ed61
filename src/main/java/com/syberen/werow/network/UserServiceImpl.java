/*
 * Builds the form parameters for each account, friend, ranking and workout request and hands them
 * to a new NetWork object's startPost, together with an endpoint, the caller's tag and one of two
 * flag constants. Callers reach the single instance through instance(). No method returns
 * anything: the activities pass a response class name as the tag and later compare it with the tag
 * of the NetResponseEvent they receive, so the tag is the only link between a call here and its
 * reply.
 */
package com.syberen.werow.network;

import java.util.HashMap;
import java.util.Map;

public class UserServiceImpl {

	/**
	 * SECRET is passed by the calls made after log-in (home, center, profile, friends, ranking,
	 * submitSport). SECRET_NO is passed by log-in, registration, SMS code, reset, share, version
	 * check and advert calls. Moving a call from one group to the other changes only that last
	 * startPost argument.
	 */
	public static final String SECRET = "1";
	public static final String SECRET_NO = "0";

	/**
	 * The JVM loads this holder class only when instance() first reads its field. The singleton is
	 * therefore built lazily, and class initialization makes sure it is built only once, even if
	 * the first calls come at the same time.
	 */
	private static class UserServiceImplServiceHolder {
		private static UserServiceImpl userServiceImplSingleton = new UserServiceImpl();
	}

	public static UserServiceImpl instance() {
		return UserServiceImplServiceHolder.userServiceImplSingleton;
	}

	/**
	 * A private constructor leaves instance() as the only way to get this object.
	 */
	private UserServiceImpl() {
	}

	/**
	 * 登录
	 * @param uName
	 * @param uPwd
	 * @param tag
	 */
	public void login(String uName, String uPwd, String tag) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uName", uName);
		param.put("uPwd", uPwd);
		// A new NetWork is created for every call, so the singleton keeps no request state and two
		// overlapping calls share nothing but their tags.
		new NetWork().startPost("https://www.rowing-club.example/tcBoat/userInfo/mod_login.l", param, tag, SECRET_NO);
	}

	/**
	 * 微信登录
	 * @param wMaskName
	 * @param wId
	 * @param wIco
	 * @param wSex
	 * @param tag
	 */
	public void loginWeiXin(String wMaskName, String wId, String wIco, String wSex, String tag) {
		// The values come from the WeChat profile map in LoginActivity. Any of them is null when
		// that map lacks the key, and HashMap stores the null as it is.
		Map<String, String> param = new HashMap<String, String>();
		param.put("wId", wId);
		param.put("wMaskName", wMaskName);
		param.put("wIco", wIco);
		param.put("wSex", wSex);
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userInfo/mod_wxlogin.l", param, tag, SECRET_NO);
	}

	/**
	 * 注册
	 * @param uName
	 * @param uMaskName
	 * @param smscode
	 * @param uPwd
	 * @param tag
	 */
	public void register(String uName, String uMaskName,String smscode, String uPwd, String conFirmPwd, String tag) {
		// Both password fields are sent as given; this method does not compare them with each
		// other.
		Map<String, String> param = new HashMap<String, String>();
		param.put("uName", uName);
		param.put("uMaskName", uMaskName);
		param.put("smscode", smscode);
		param.put("uPwd", uPwd);
		param.put("conFirmPwd", conFirmPwd);
		new NetWork().startPost("https://www.rowing-club.example/tcBoat/userInfoNew/mod_smsregister.l", param, tag, SECRET_NO);
	}

	/**
	 * 注册协议
	 * @param tag
	 */
	public void registerAgreement(String tag) {
		Map<String, String> param = new HashMap<String, String>();
		// Takes no parameters, but an empty map rather than null is still passed to startPost.
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userInfo/mod_sysabout.l", param, tag, SECRET_NO);
	}

	/**
	 * 获取验证码
	 * @param phone
	 * @param tag
	 */
	public void getCode(String phone, String tag) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("phone", phone);
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userInfoNew/mod_sendsms.l", param, tag, SECRET_NO);
	}

	/**
	 * 重置密码
	 * @param phone
	 * @param smsCode
	 * @param uPwd
	 * @param confimuPwd
	 * @param tag
     */
	public void reset(String phone, String smsCode,String uPwd,String confimuPwd, String tag) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("phone", phone);
		param.put("smsCode", smsCode);
		param.put("uPwd", uPwd);
		param.put("confimuPwd", confimuPwd);
		new NetWork().startPost("https://www.rowing-club.example/tcBoat/userInfoNew/mod_resetPhonePwd.l", param, tag, SECRET_NO);
	}

	/**
	 * 分享功能接口
	 * @param stationId
	 * @param tag
     */
	public void shareInfo(String stationId, String tag) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("stationId", stationId);
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/api/map/Share", param, tag, SECRET_NO);
	}

	/**
	 * 检测最新的App
	 * @param tag
	 */
	public void updateApk(String tag) {
		Map<String, String> param = new HashMap<String, String>();
		// The type value is fixed here, so callers cannot choose it.
		param.put("type", "0");
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/apkVersion/mod_verupdate.l", param, tag, SECRET_NO);
	}

	/**
	 * 启动页广告接口
	 * @param tag
     */
	public void loadingImage(String tag) {
		Map<String, String> param = new HashMap<String, String>();
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/api/shop/help/getAdvertisement", param, tag, SECRET_NO);
	}

	/**
	 * 首页
	 * @param tag
     */
	public void home(String tag) {
		Map<String, String> param = new HashMap<String, String>();
		// home and center post to the same endpoint with the same empty parameters. Only the tag
		// decides which screen's handler takes the reply.
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userInfoNew/mod_index.l", param, tag, SECRET);
	}

	/**
	 * 个人中心
	 * @param tag
	 */
	public void center(String tag) {
		Map<String, String> param = new HashMap<String, String>();
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userInfoNew/mod_index.l", param, tag, SECRET);
	}

	/**
	 * 获取个人详情
	 * @param tag
     */
	public void personInfo(String tag) {
		Map<String, String> param = new HashMap<String, String>();
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userInfoNew/mod_currentInfo.l", param, tag, SECRET);
	}

	/**
	 * 上传头像
	 * @param imageOne
	 * @param tag
     */
	public void updateHead(String imageOne, String tag) {
		Map<String, String> param = new HashMap<String, String>();
		// The caller's string goes out under the key uIco unchanged, so any encoding of the image
		// must be done before calling.
		param.put("uIco", imageOne);
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userInfo/mod_updatetop.l", param, tag, SECRET);
	}

	/**
	 * 修改名字
	 * @param uMaskName
	 * @param tag
     */
	public void updateNickname(String uMaskName, String tag) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uMaskName", uMaskName);
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userInfoNew/mod_updateInfo.l", param, tag, SECRET);
	}

	/**
	 * 修改密码
	 * @param originalPwd
	 * @param newPwd
	 * @param confirmPwd
	 * @param tag
     */
	public void updatePassword(String originalPwd, String newPwd, String confirmPwd, String tag) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("originalPwd", originalPwd);
		param.put("newPwd", newPwd);
		param.put("confirmPwd", confirmPwd);
		new NetWork().startPost("https://www.rowing-club.example/tcBoat/userInfoNew/mod_updatePwd.l", param, tag, SECRET);
	}

	/**
	 * 我的好友
	 * @param uStart
	 * @param tag
     */
	public void myFriend(String uStart, String tag) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uStart", uStart);
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userfriend/mod_myfriend.l", param, tag, SECRET);
	}

	/**
	 * 获取请求次数
	 * @param tag
     */
	public void myFriendNew(String tag) {
		Map<String, String> param = new HashMap<String, String>();
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userfriend/mod_isApple.l", param, tag, SECRET);
	}

	/**
	 * 新的朋友
	 * @param currentPage
	 * @param pageSize
	 * @param tag
     */
	public void addFriend(String currentPage, String pageSize, String tag) {
		Map<String, String> param = new HashMap<String, String>();
		// Paging values arrive as strings and are not parsed here, so callers must format the
		// numbers as text themselves.
		param.put("currentPage", currentPage);
		param.put("pageSize", pageSize);
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userfriend/mod_applyMyfriend.l", param, tag, SECRET);
	}

	/**
	 * 接受或者拒絕
	 * @param ufId
	 * @param uPass
	 * @param tag
     */
	public void acceptAddFriend(String ufId, String uPass, String tag) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("ufId", ufId);
		param.put("uPass", uPass);
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userfriend/mod_passfriend.l", param, tag, SECRET);
	}

	/**
	 * 清空好友请求
	 * @param tag
     */
	public void clearAddFriend(String tag) {
		Map<String, String> param = new HashMap<String, String>();
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userfriend/mod_cleanApple.l", param, tag, SECRET);
	}

	/**
	 * 搜索好友
	 * @param uNameKey
	 * @param currentPage
	 * @param pageSize
	 * @param tag
     */
	public void searchFriend(String uNameKey, String currentPage, String pageSize, String tag) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uNameKey", uNameKey);
		param.put("currentPage", currentPage);
		param.put("pageSize", pageSize);
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userInfo/mod_alluserinfo.l", param, tag, SECRET);
	}

	/**
	 * 获取好友详情
	 * @param userId
	 * @param tag
     */
	public void friendDetail(String userId, String tag) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", userId);
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userInfoNew/mod_otherUserInfo.l", param, tag, SECRET);
	}

	/**
	 * 添加好友
	 * @param fId
	 * @param tag
     */
	public void friendDetailAdd(String fId, String tag) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("fId", fId);
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userfriend/mod_addfriend.l", param, tag, SECRET);
	}

	/**
	 * 最好成绩
	 * @param userId
	 * @param tag
     */
	public void bestResult(String userId, String tag) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", userId);
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userInfoNew/mod_maxinfo.l", param, tag, SECRET);
	}

	/**
	 * 好友排名
	 * @param descType
	 * @param rankType
	 * @param currentPage
	 * @param pageSize
	 * @param tag
     */
	public void ranking(String descType, String rankType, String currentPage, String pageSize, String tag) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("descType", descType);
		// The four arguments are sent unchanged, and their order in the signature differs from the
		// order in which the keys are put.
		param.put("rankType", rankType);
		param.put("currentPage", currentPage);
		param.put("pageSize", pageSize);
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/rowDay/mod_rank.l", param, tag, SECRET);
	}

	/**
	 * 添加运动
	 * @param time
	 * @param distance
	 * @param hot
	 * @param spm
	 * @param tag
     */
	public void submitSport(String time, String distance, String hot, String spm, String tag) {
		// Only time, distance, hot and spm come from the caller: they go to elapsedTimeSecs,
		// currentDistance, splitOrIntervalCalories and spm. Every other field is fixed, either to
		// "0" or to null for the array fields.
		Map<String, String> param = new HashMap<String, String>();
		param.put("totalTimeUsed", "0");
		param.put("elapsedTimeSecs", time);
		param.put("currentDistance", distance);
		param.put("splitOrIntervalCalories", hot);
		param.put("splitOrIntervalSpeed", "0");
		param.put("spm", spm);
		param.put("spmArray", null);
		param.put("strokeWattsArray", null);
		param.put("avgStrokeWatts", "0");
		param.put("avgCaloriesPerHour", "0");
		param.put("strokeCount", "0");
		param.put("strokeDriveLengthArray", null);
		param.put("strokeDriveTimeArray", null);
		param.put("strokeRecoveryTimeArray", null);
		param.put("peakDriveForce", "0");
		param.put("averageDriveForce", "0");
		param.put("dragFactorArray", null);
		param.put("heartRate", "0");// 心率暂时传0
		new NetWork().startPost("http://www.rowing-club.example/tcBoat/userNotes/mod_submitSport.l", param, tag, SECRET);
	}
}
