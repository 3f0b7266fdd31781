/*
 * Persists user, location, theme colour, distribution and search-history values as key/value pairs
 * through the put/get methods inherited from AppPreferences. Each setter writes one key, and its
 * getter reads that key back with a fixed default, mostly "" for strings and false for booleans.
 * The nearby-shop history is kept as one comma-joined string: putNearbyShopHistory edits the list
 * that getNearbyHistory rebuilds from it. HousekeepingApplication keeps one static instance and
 * reads the agreement flag from it to decide whether third-party SDKs start.
 */
package com.obrevan.housekeeping.app;

import android.text.TextUtils;

import com.lanlavio.helper.app.AppApplication;
import com.lanlavio.helper.app.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasePreferences extends AppPreferences {
    static final String USER_ID = "member_id";
    static final String IS_GUIDE = "isGuide";

    static final String IS_AGREEMENT = "IsAgreement";//是否同意过免责协议
    public BasePreferences(AppApplication application) {
        // Every instance passes the same fixed name to the parent constructor, whatever
        // application is passed in.
        super("ZQInternational");
    }

    public void saveMemberId(String id) {
        putString(USER_ID, id);
    }

    public String readMemberId() {
        // Returns "" when no member id has been saved yet.
        return getString(USER_ID, "");
    }

    //免责协议
    public boolean readIsAgreement(){
        // Defaults to false, so a fresh install counts as not agreed; HousekeepingApplication
        // checks this before starting push, sharing, crash logging and WeChat registration.
        return getBoolean(IS_AGREEMENT, false);
    }

    //免责协议
    public void saveIsAgreement(boolean isOk){
        putBoolean(IS_AGREEMENT,isOk);
    }

    public void saveIsGuide(boolean isGuide) {
        putBoolean(IS_GUIDE, isGuide);
    }

    public boolean readIsGuide() {
        return getBoolean(IS_GUIDE, false);
    }


    public void saveAvatar(String avatar) {
        putString("avatar", avatar);
    }


    public String readDeviceID(){
            return getString("deviceid", "");
    }


    public void saveDeviceID(String deviceid){
        putString("deviceid", deviceid);
    }


    public String readAvatar() {
        return getString("avatar", "");
    }


    public void saveNickname(String nickname) {
        putString("nickname", nickname);
    }


    public String readNickname() {
        return getString("nickname", "");
    }


    /**
     * Stored under its own "uid" key, separate from the "member_id" key that saveMemberId writes.
     */
    public void saveUid(String uid) {
        putString("uid", uid);
    }


    public String readUid() {
        return getString("uid", "");
    }


    public void saveMessageWarn(boolean isWarn){
        putBoolean("messagewarn", isWarn);
    }


    public boolean readMessageWarn(){
        return getBoolean("messagewarn", false);
    }


    public void saveSound(boolean isNotice) {
        putBoolean("Sound", isNotice);
    }


    public boolean readSound() {
        // Sound and vibrate default to true when never saved, unlike the other boolean settings
        // here, which default to false.
        return getBoolean("Sound", true);
    }


    public void saveVibrate(boolean isVibrate) {
        putBoolean("vibrate", isVibrate);
    }


    public boolean readVibrate() {
        return getBoolean("vibrate", true);
    }


    public void saveLat(String lat) {
        putString("lat", lat);
    }


    public String readLat() {
        // Coordinates are kept as strings; "0" comes back when none has been saved.
        return getString("lat", "0");
    }


    public void saveLng(String lng) {
        putString("lng", lng);
    }


    public String readLng() {
        return getString("lng", "0");
    }


    public void saveCity(String city) {
        putString("city", city);
    }


    public String readCity() {
        return getString("city", "");
    }


    public void saveProvince(String pro) {
        putString("province", pro);
    }


    public String readProvince() {
        return getString("province", "");
    }


    public void saveCountry(String cou) {
        putString("country", cou);
    }


    public String readCountry() {
        return getString("country", "");
    }


    public void saveStreet(String str) {
        putString("street", str);
    }


    public String readStreet() {
        return getString("street", "");
    }


    public void saveAddress(String addr) {
        putString("address", addr);
    }


    public String readAddress() {
        return getString("address", "");
    }

    private static final String LOGIN_TOKEN = "TOKEN";

    public void saveToken(String token){
        putString(LOGIN_TOKEN,token);
    }

    public String getToken(){
        return getString(LOGIN_TOKEN,"");
    }

    private static final String MAIN_CURRENT_COLOR="COLOR";

    public void saveMainTextColor(String color){
        putString(MAIN_CURRENT_COLOR,color);
    }

    public String getMainTextColorString(){
        return getString(MAIN_CURRENT_COLOR,"");
    }
    private static final String JIANBIAN="jianbian";
    public void saveJianbianColor(String color){
        putString(JIANBIAN,color);
    }

    public String getJianbianColorString(){
        return getString(JIANBIAN,"");
    }

    private static final String IMAGE_CURRENT_COLOR="IMAGECOLOR";

    public void saveImageColor(String color){
        putString(IMAGE_CURRENT_COLOR,color);
    }

    public String getImageColor(){
        return getString(IMAGE_CURRENT_COLOR,"");
    }
    private static final String PHONE = "PHONE";

    public void savePhone(String phone) {
        putString(PHONE, phone);
    }

    public String getPhone() {
        return getString(PHONE, "");
    }


    private static final String UUID = "UUID";

    /**
     * Generates a random UUID the first time no value is stored and saves it, so later calls
     * return the same string; a stored "" counts as absent and is replaced.
     */
    public String readUUID() {
        String uuid = getString(UUID, "");
        if (uuid.equals("")) {
            uuid =  java.util.UUID.randomUUID().toString();
            putString(UUID, uuid);
        }
        return uuid;
    }

    //最近使用的城市
    private static final String NEARCITY = "nearcity";

    public void saveNearCity(String city){
        putString(NEARCITY,city);
    }

    public String getNearCity(){
        return getString(NEARCITY,"");
    }
    //获取配色参数
    private static final String PARAMETER = "PARAMTER";

    public void saveParameter(String parameter){
        putString(PARAMETER,parameter);
    }

    public String getParameter(){
        return getString(PARAMETER,"");
    }

    //获取副色参数
    private static final String SECOND_COLOR = "DEPUTY_HEX";

    public void saveSecondColor(String SecondColor){
        putString(SECOND_COLOR,SecondColor);
    }

    public String getSecondColor(){
        return getString(SECOND_COLOR,"");
    }

    //获取副色R
    private static final String RED = "RED";

    /**
     * The secondary colour is also kept as separate red, green and blue ints, each defaulting to
     * 0; nothing here keeps them in step with the hex string from saveSecondColor.
     */
    public void saveRed(int red){
        putInt(RED,red);
    }

    public int getRed(){
        return getInt(RED,0);
    }

    //获取副色G
    private static final String GREEN = "GREEN";

    public void saveGreen(int gre){
        putInt(GREEN,gre);
    }

    public int getGreen(){
        return getInt(GREEN,0);
    }

    //获取副色B
    private static final String BLUE = "BLUE";

    public void saveBlue(int blue){
        putInt(BLUE,blue);
    }

    public int getBlue(){
        return getInt(BLUE,0);
    }


    //保存推荐人的id
    private static final String RECOMMEND_ID = "DISTRIBUTION_ID";

    /**
     * RECOMMEND_ID and DISTRIBUTION_ID_LOGIN hold the same key string, so saveRecommendId and
     * saveDistributionId overwrite each other, and getDistributionId returns whichever was saved
     * last.
     */
    public void saveRecommendId(String id) {
        putString(RECOMMEND_ID, id);
    }


    public String getDistributionId() {
        return getString(RECOMMEND_ID, "");
    }


    //分销的ID
    private static final String DISTRIBUTION_ID_LOGIN = "DISTRIBUTION_ID";

    /**
     * Writes the same stored entry as saveRecommendId.
     */
    public void saveDistributionId(String id){
        putString(DISTRIBUTION_ID_LOGIN,id);
    }

    //获取上级代理的id
    private static final String SUPERIOR_ID = "SUPERIOR_ID";

    public void saveSuperiorId(String id){
        putString(SUPERIOR_ID,id);
    }

    public String getSuperiorId(){
        return getString(SUPERIOR_ID,"");
    }


    //是否是代理商
    private static final String IS_MY_DISTRIBUTION = "IS_MY_DISTRIBUTION";

    public void saveIsDistribution(boolean isDistribution) {
        putBoolean(IS_MY_DISTRIBUTION, isDistribution);
    }

    public boolean getIsDistribution() {
        return getBoolean(IS_MY_DISTRIBUTION, false);
    }

    //是否绑定了上级代理
    private static final String IS_BIND_DISTRIBUTION = "IS_BIND_DISTRIBUTION";

    public void saveIsBindDistribution(boolean isDistribution) {
        putBoolean(IS_BIND_DISTRIBUTION, isDistribution);
    }

    public boolean getIsBindDistribution() {
        return getBoolean(IS_BIND_DISTRIBUTION, false);
    }


    //地区id
    private static final String DISTRICT = "DISTRICT";

    public void saveDistrict(String id) {
        putString(DISTRICT, id);
    }


    public String readDistrict() {
        return getString(DISTRICT, "");
    }
    //进入状态
    private static final String IN_STATE = "in_state";
    public void saveInState(String contact){
        putString(IN_STATE, contact);
    }
    public String readInState(){
        return getString(IN_STATE, "");
    }
    //联系方式
    private static final String CONTACT = "contact";
    public void saveContact(String contact){
        putString(CONTACT, contact);
    }
    public String readContact(){
        return getString(CONTACT, "");
    }

    /**
     * 保存附近商户的搜索历史
     */
    public void putNearbyShopHistory(String keyword, int countMax) {
        // Null keywords are ignored.
        if (keyword == null) {
            return;
        }
        // Trimming before the checks makes whitespace-only input count as empty, and makes " tea "
        // and "tea" the same entry.
        keyword = keyword.trim();
        if (keyword.equals("")) {
            return;
        }
        // Works on a fresh mutable list from getNearbyHistory; the stored string changes only when
        // it is rewritten at the end.
        List<String> historys = getNearbyHistory();

        // Removing an existing match moves it to the front without a duplicate: [a, b, c] with "b"
        // becomes [b, a, c].
        if (historys.contains(keyword)) {
            historys.remove(keyword);
        }

        historys.add(0, keyword);

        // Drops only the last entry, at most one per call: with countMax 3, [a, b, c] plus "d"
        // gives [d, a, b, c] and then [d, a, b].
        if (historys.size() > countMax) {
            historys.remove(historys.size() - 1);
        }
        // Entries are joined with commas, so a keyword that contains a comma comes back from
        // getNearbyHistory as several entries.
        String str = TextUtils.join(",", historys);

        putString("nearby_history", str);
    }

    /***
     * 得到搜索商户的历史列表
     */
    public List<String> getNearbyHistory() {
        // A new ArrayList is needed because Arrays.asList gives a fixed-size list, while
        // putNearbyShopHistory adds to and removes from the result.
        List<String> historys = new ArrayList<String>();
        // An exception while reading is swallowed, and the list built so far is returned.
        try {
            String str = getString("nearby_history", "");

            // "".split(",") yields one empty element, so this check keeps an unsaved history from
            // showing as a single blank entry.
            if (!str.equals("")) {
                historys.addAll(Arrays.asList(str.split(",")));
            }
        } catch (Exception e) {

        }
        return historys;
    }

    public void clearNearbyHistory() {
        // Passes null through the string-set writer under the key that putNearbyShopHistory stores
        // as a plain string.
        putStringSet("nearby_history", null);
    }

    //     银行卡名称
    public void saveBankCard(String bankcard_name){
        // The bank card name is stored under "card_item" and read back with "" as the default.
        putString("card_item", bankcard_name);
    }
    public String readBankCard(){
        return getString("card_item", "");
    }

}
