/*
 * Keeps the app's small persistent settings in one private SharedPreferences file through a lazily
 * created singleton. Every setter copies its value into a field, puts it into one shared Editor
 * and calls commit, which writes to disk before returning. Most boolean, int and long getters
 * reread the stored value on every call. Most String getters, and getUser, fill their field from
 * storage only while it is still null (or not positive), then keep returning that field. The
 * remove methods delete the key and reset the matching field, so the next read goes back to
 * storage.
 */
package net.lorralia.colorfil.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.model.painting.ColorRecommend;

/**
 * 기능: 각종 상태정보 저장
 */
public class AppPreferences {
    /**
     * The name of the preferences file that holds every key used here; renaming it leaves all
     * earlier values behind in the old file.
     */
    public static final String APP_PREFS = "AppProperty";
    private static AppPreferences instance;

    /**
     * One Editor is created once and reused by every setter. Each setter commits right after its
     * puts, so no change is left pending between calls.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private boolean firstInstall; // 최초 설치 확인
    private boolean mozbiEnable; // 모지비
    private boolean notificationEnable; // 푸쉬 기능 활성 여부
    private boolean mozibiHandler; // 모지비를 사용한다
    private boolean showTutorial; // 튜토리얼 보기
    private long saleShowCheck; // 분양 샵 확인 시각
    private boolean saleShow; // 분양 갤러리 노출 여부
    private boolean needGift; //신규 경품 여부 채크 하는 것
    private boolean alreadyGift; //신규 경품 등록한적이 있는지 여부

    private long resourceVersion; // 리소스 버전
    private long lastVisit; // 최근 접속 날짜
    private long lastOpenInterstitial; // 마지막 인트리스턴셜 오픈 날짜
    private long lastSellCloseInterstitial; // 마지막 샾 닫기 인트리스턴셜 노출

    /**
     * Cache for getSaveColors; it is filled from storage only while it is null.
     */
    private String saveColors; // 컬러 저장 하기 위한 변수

    private long saveCheck; // 저장하기 처리

    // 전면광고 닫기 횟수
    private int closeFullAdCount;

    // 분양 샵 체크
    private long colorRecommendCheck;
    private long colorThemeCheck;
    private long colorCustomCheck;

    // 저장된 UUID
    private String uuid;

    // 서버 설정
    private String config;

    // 광고 리스트
    private String adsList;

    // 자동 회전
    private boolean autoRotate;

    /**
     * Stored under the key "uId", not "uid".
     */
    private String uid;
    //업데이트 매니저 표시 단말기 입력
    private boolean updateManager;
    private String popular;
    private String bookRecommend;
    private String artistRecommend;

    private String nick;
    private boolean continewHelp;
    private boolean continewFirstUpdate;
    /**
     * getUser returns this field without reading storage once it is positive.
     */
    private int user;
    private boolean noAnonymously;
    /**
     * getDrawingPk uses this field as the default when the key is absent.
     */
    private int drawingPk;
    private String profileImage;

    private boolean bottomBadge;
    private boolean activityBadge;
    private boolean confingRefresh;

    /**
     * Creates the instance on the first call only and has no locking. The constructor opens the
     * file through App.getContext(), so the first call needs that context to be available.
     */
    public static AppPreferences getInstance(){
        if(instance == null){
            instance = new AppPreferences();
        }
        return instance;
    }
    private AppPreferences(){
        preferences = App.getContext().getSharedPreferences(APP_PREFS,Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void setFirstInstall(boolean install){
        this.firstInstall = install;
        editor.putBoolean("firstInstall", firstInstall);
        editor.commit();
    }

    /**
     * Defaults to true, so it reads as a first install until setFirstInstall(false) is committed.
     */
    public boolean getFirstInstall(){
        this.firstInstall = preferences.getBoolean("firstInstall", true);
        return firstInstall;
    }

    public void setResourceVesrion(long date){
        this.resourceVersion = date;
        editor.putLong("resourceVersion", resourceVersion);
        editor.commit();
    }
    /**
     * Returns 0 when no version has been stored yet.
     */
    public long getResourceVesrion(){
        this.resourceVersion = preferences.getLong("resourceVersion", 0);
        return resourceVersion;
    }

    public void setMozbiEnable(boolean enable){
        this.mozbiEnable = enable;
        editor.putBoolean("mozbiEnable", mozbiEnable);
        editor.commit();
    }

    public boolean getMozbiEnable(){
        this.mozbiEnable = preferences.getBoolean("mozbiEnable", false);
        return mozbiEnable;
    }

    // 푸쉬기능 활성, 비활성 여부 데이터 저장
    public void setNotificationEnable(boolean enable){
        this.notificationEnable = enable;
        editor.putBoolean("notificationEnable", notificationEnable);
        editor.commit();
    }

    // 모지비 사용 여부 읽기
    public boolean setMozbiHandler(){
        this.mozibiHandler =  preferences.getBoolean("mozibiHandler", false);
        return mozibiHandler;
    }

    // 크레용 컬러값 저장
    public void setSaveCrayon(String rgb){
        this.saveColors = rgb;
        editor.putString("saveColors",this.saveColors);
        editor.commit();
    }

    // 푸쉬기능 활성, 비활성 여부 데이터 읽기
    public boolean getNotificationEnable(){
        // Defaults to true, so notifications count as enabled until they are turned off.
        this.notificationEnable = preferences.getBoolean("notificationEnable", true);
        return notificationEnable;
    }

    public void setLastVisit(long date){
        this.lastVisit = date;
        editor.putLong("lastVisit", lastVisit);
        editor.commit();
    }
    public long getLastVisit(){
        this.lastVisit = preferences.getLong("lastVisit", 0);
        return lastVisit;
    }

    // 사용자 생성 팔레트 저장
    public void setCustomColors(String key, int color){
        editor.putInt(key, color);
        editor.commit();
    }

    // 사용자 생성 팔레트 불러오기
    public int getCustomColors(String key){
        // Returns -1 when nothing has been stored under the key.
        return preferences.getInt(key, -1);
    }

    public boolean getMozibiHadnelr(){
        this.mozibiHandler =  preferences.getBoolean("mozibiHandler", false);
        return mozibiHandler;
    }

    // 크레용 저장값 가져오기
    public String getSaveColors(){

        // If storage holds no value, the field stays null and storage is read again on the next
        // call.
        if(saveColors == null){
            this.saveColors = preferences.getString("saveColors", null);
        }

        return saveColors;
    }

    public void setSaveCheck(long date){
        this.saveCheck = date;
        editor.putLong("saveCheck",saveCheck);
        editor.commit();
    }

    public long getSaveCheck(){
        // -1 means no save time has been recorded.
        this.saveCheck = preferences.getLong("saveCheck",-1);
        return saveCheck;
    }

    // 전면광고 일정수량 체크를 위해
    public void setCloseFullADcount(int count){
        this.closeFullAdCount = count;
        // The count is stored under the key "fullAD".
        editor.putInt("fullAD", closeFullAdCount);
        editor.commit();
    }
    public int getCloseFullADcount(){
        // The current field value is the default, so a new instance with no stored key returns 0.
        this.closeFullAdCount = preferences.getInt("fullAD", closeFullAdCount);
        return closeFullAdCount;
    }

    public void setSaleShowCheck(long time){

        this.saleShowCheck = time;
        editor.putLong("saleShowCheck", saleShowCheck);
        editor.commit();
    }
    public long getSaleShowCheck(){

        // -1 until setSaleShowCheck has been called.
        this.saleShowCheck =  preferences.getLong("saleShowCheck",-1);
        return this.saleShowCheck;

    }

    public void setSaleShow(boolean status){

        this.saleShow = status;
        editor.putBoolean("saleShow", saleShow);
        editor.commit();

    }

    public boolean getSaleShow(){

        this.saleShow =  preferences.getBoolean("saleShow", false);
        return this.saleShow;

    }

    public void setColorRecommendCheck(long date){
        this.colorRecommendCheck = date;
        editor.putLong("colorRecommendCheck",colorRecommendCheck);
        editor.commit();
    }

    public long getColorRecommendCheck(){
        // The three colour check getters all return -1 until their setter has stored a value.
        this.colorRecommendCheck = preferences.getLong("colorRecommendCheck",-1);
        return colorRecommendCheck;
    }

    public void setColorThemeCheck(long date){
        this.colorThemeCheck = date;
        editor.putLong("colorThemeCheck", colorThemeCheck);
        editor.commit();
    }

    public long getColorThemeCheck(){
        this.colorThemeCheck = preferences.getLong("colorThemeCheck", -1);
        return colorThemeCheck;
    }

    public void setColorCustomCheck(long date){
        this.colorCustomCheck = date;
        editor.putLong("colorCustomCheck",colorCustomCheck);
        editor.commit();
    }

    public long getColorCustomCheck(){
        this.colorCustomCheck = preferences.getLong("colorCustomCheck",-1);
        return colorCustomCheck;
    }

    // 즐겨찾기 팔레트 저장 (한 줄 11칸, 44칸까지 남는 칸은 -1)
    public void saveFavorite(List<ColorRecommend> colors){
        // The index is declared outside the for loop so that the while loop below continues
        // padding from where the list ended.
        int i = 0;
        if(colors != null){
            for (i = 0; i < colors.size(); i++) {
                // Positions map onto rows of 11 columns. For example, index 13 gives row 1, column
                // 2, and the key "Palette:Favorite:1:2".
                int row = i / 11;
                int col = i % 11;
                editor.putInt("Palette:Favorite:" + row + ":" + col, colors.get(i).color);
            }

            // Fills the remaining slots up to 44 (4 rows of 11) with -1. A list of 5 colours
            // writes indices 0 to 4 and pads 5 to 43. A list of 44 or more skips padding, and
            // entries past index 43 are written into rows 4 and above.
            while (i < 44){
                int row = i / 11;
                int col = i % 11;
                editor.putInt("Palette:Favorite:" + row + ":" + col, -1);
                i++;
            }
            // All puts are committed together once. For a null list nothing is written, so the
            // earlier favourites stay as they were.
            editor.commit();
        }

    }

    public void setShowTutorial(boolean show){
        this.showTutorial = show;
        editor.putBoolean("tutorial", showTutorial);
        editor.commit();
    }
    public boolean getShowTutorial(){
        // Defaults to true, so the tutorial shows until it is turned off.
        this.showTutorial =  preferences.getBoolean("tutorial", true);

        return showTutorial;
    }

    public void setUUID(String uuid){
        this.uuid = uuid;
        editor.putString("uuid", uuid);
        editor.commit();
    }

    public String getUUID(){
        if (uuid == null) {
            this.uuid = preferences.getString("uuid", null);
        }
        return uuid;
    }

    public void setConfig(String config){
        this.config = config;
        editor.putString("config", config);
        editor.commit();
    }

    public String getConfig(){
        // Cached like getUUID: storage is read only while the field is null.
        if(config == null){
            this.config = preferences.getString("config",null);
        }
        return config;
    }

    // 구매 유도 팝업 노출 회수 (최대 5회)
    public void setVisiblePurchaseCount(){

        // Counts from the stored value rather than a field and stops increasing at 5. Calls made
        // after that do not write anything.
        int count = preferences.getInt("visiblePurchase",0);

        if(count < 5){
            editor.putInt("visiblePurchase",count+1);
            editor.commit();
        }

    }

    public boolean getIsVisiblePurchase(){
        // True while fewer than 5 showings have been recorded. After the fifth call to
        // setVisiblePurchaseCount it stays false.
        return preferences.getInt("visiblePurchase",0) < 5;
    }

    public void setAdsList(String info){

        this.adsList = info;
        editor.putString("adsList", adsList);
        editor.commit();

    }
    public String getAdsList(){
        if(adsList == null){
            this.adsList = preferences.getString("adsList",null);

        }
        return adsList;
    }

    public void setShowPopup(long time){
        editor.putLong("SHOW_POPUP", time);
        editor.commit();
    }

    public boolean getShowPopup(){
        // A missing key reads as -1, and any value of 0 or less is treated as never shown.
        long time = preferences.getLong("SHOW_POPUP", -1);
        if(time > 0){
            long current = System.currentTimeMillis();
            // The interval is 1000*60*60*12 = 43,200,000 ms, which is 12 hours and fits in an int.
            // If the time stored is t, a call at t+43,199,999 returns false and a call at
            // t+43,200,000 returns true.
            return (current - time) >= 1000 * 60 * 60 * 12;
        }else{
            return true;
        }
    }

    public void removeShowPopup(){
        // Once the key is removed, getShowPopup returns true straight away.
        editor.remove("SHOW_POPUP");
        editor.commit();
    }
    public void setUid(String uid){

        this.uid = uid;
        editor.putString("uId",uid);
        editor.commit();



    }
    public String getUid(){

        if(uid == null){
            this.uid = preferences.getString("uId",null);
        }
        return uid;
    }
    public void removeUid(){
        // The field is cleared after the removal, so getUid rereads storage and returns null.
        editor.remove("uId").commit();
        this.uid = null;
    }
    public void setCouponUse(int expire){  //쿠폰 만료 시각 저장 (expire: 초)
        // A negative expiry is ignored, so any earlier expiry time stays in place.
        if(expire < 0) return;
        // The 1000L makes the multiplication long, so large second counts do not overflow int. For
        // example, expire 3600 stores now plus 3,600,000 ms. With expire 0 the coupon already
        // counts as expired, because getIsAliveCoupon compares with a strict less-than.
        long value = System.currentTimeMillis()+ expire * 1000L;
        editor.putLong("coupon_use",value);
        editor.commit();
    }

    public void removeCouponUse(){
        editor.remove("coupon_use").commit();
    }
    public boolean getIsAliveCoupon(){
        // With no stored expiry the default of 0 is used, so this returns false.
        return System.currentTimeMillis()<preferences.getLong("coupon_use",0);
    }
    public void setUpdateManager(boolean update){

        this.updateManager = update;
        editor.putBoolean("update_manager", updateManager);
        editor.commit();
    }
    public boolean getUpdateManager(){

        this.updateManager = preferences.getBoolean("update_manager",false);
        return updateManager;
    }

    public void setPopular(String json){
        this.popular = json;
        editor.putString("popular",popular);
        editor.commit();
    }
    public String getPopular(){
        // Cached: storage is read only while the field is null. The same pattern holds for
        // bookRecommend, artistRecommend, nick and profileImage.
        if(popular == null){
            popular = preferences.getString("popular", null);
        }
        return popular;
    }

    public void setBookRecommend(String json){
        this.bookRecommend = json;
        editor.putString("bookRecommend",bookRecommend);
        editor.commit();
    }
    public String getBookRecommend(){
        if(bookRecommend == null){
            bookRecommend = preferences.getString("bookRecommend", null);
        }
        return bookRecommend;
    }

    public void setContinewHelp(boolean continews){
        continewHelp = continews;
        editor.putBoolean("continewHelp",continewHelp);
        editor.commit();
    }
    public boolean getContinewHelp(){
        // Defaults to true until setContinewHelp(false) is stored.
        continewHelp = preferences.getBoolean("continewHelp",true);
        return continewHelp;
    }

    public void setContinewFirstUpdate(boolean continews){
        continewFirstUpdate = continews;
        // The key is spelled "continewFirstUdpate" here and in the getter. Both must stay
        // identical or stored values will no longer be found.
        editor.putBoolean("continewFirstUdpate",continewFirstUpdate);
        editor.commit();
    }
    public boolean getContinewFirstUpdate(){
        continewFirstUpdate = preferences.getBoolean("continewFirstUdpate",true);
        return continewFirstUpdate;
    }

    public void setArtistRecommend(String json){
        artistRecommend = json;
        editor.putString("artistRecommend",artistRecommend);
        editor.commit();
    }
    public String getArtistRecommend(){
        if(artistRecommend == null){
            artistRecommend = preferences.getString("artistRecommend",null);
        }
        return artistRecommend;
    }

    public void setNick(String nick){
        this.nick = nick;
        editor.putString("nick",nick);
        editor.commit();
    }
    public String getNick(){
        if(nick == null){
            nick = preferences.getString("nick",null);
        }
        return nick;
    }

    public void removeNick(){
        editor.remove("nick").commit();
        this.nick = null;
    }

    public void setUser(int user){
        this.user = user;
        editor.putInt("user",user);
        editor.commit();
    }

    public int getUser(){
        // A stored value of 0 or less is never cached, so storage is read on every call until a
        // positive id is set.
        if(user > 0) return user;
        user = preferences.getInt("user",0);
        return user;
    }

    public void removeUser(){
        // The field is reset to 0, so the next getUser reads storage and finds no key, which gives
        // the default 0.
        editor.remove("user").commit();
        this.user = 0;
    }

    public void setNoAnonymously(boolean anonymously){
        noAnonymously = anonymously;
        editor.putBoolean("noAnonymously",noAnonymously);
        editor.commit();
    }

    public boolean getNoAnonymously(){
        noAnonymously = preferences.getBoolean("noAnonymously", false);
        return noAnonymously;
    }

    public void setDrawingPk(int drawingPk){
        this.drawingPk = drawingPk;
        editor.putInt("drawingPk",this.drawingPk);
        editor.commit();
    }

    public int getDrawingPk(){
        // The field is the fallback value. After removeDrawingPk it is 0, so an absent key reads
        // as 0.
        drawingPk = preferences.getInt("drawingPk",drawingPk);
        return drawingPk;
    }

    public void removeDrawingPk(){
        editor.remove("drawingPk").commit();
        drawingPk = 0;
    }

    public void setProfileImage(String link){

        this.profileImage = link;
        editor.putString("profileImage",profileImage);
        editor.commit();

    }
    public String getProfileImage(){

        if(profileImage == null){
            profileImage = preferences.getString("profileImage",null);
        }

        return profileImage;
    }

    public void removeProfileImage(){
        // The field is set to null after the removal, so getProfileImage reads storage again.
        editor.remove("profileImage").commit();
        this.profileImage = null;
    }

    public void setBottomBadge(boolean type){
        bottomBadge = type;
        editor.putBoolean("bottomBadge",bottomBadge);
        editor.commit();
    }
    public boolean getBottomBadge(){
        // Both badge flags default to false until they are set.
        bottomBadge = preferences.getBoolean("bottomBadge",false);
        return bottomBadge;
    }

    public void setActivityBadge(boolean type){
        activityBadge = type;
        editor.putBoolean("activityBadge",activityBadge);
        editor.commit();
    }

    public boolean getActivityBadge(){
        activityBadge = preferences.getBoolean("activityBadge",false);
        return activityBadge;
    }

    public void setConfingRefresh(boolean refresh){

        this.confingRefresh = refresh;
        editor.putBoolean("confingRefresh", this.confingRefresh);
        editor.commit();
    }

    public boolean getConfingRefresh(){

        this.confingRefresh = preferences.getBoolean("confingRefresh",false);
        return confingRefresh;
    }

    public void setNeedGift(boolean flag){

        this.needGift = flag;
        editor.putBoolean("needGift",needGift);
        editor.commit();
    }

    public boolean getNeedGift(){

        // Defaults to false until setNeedGift stores a value.
        this.needGift = preferences.getBoolean("needGift", false);
        return this.needGift;
    }

    public void setAlreadyGift(boolean has){

        this.alreadyGift = has;
        // The key starts with a capital letter, "AlreadyGift", and the getter reads that same
        // spelling.
        editor.putBoolean("AlreadyGift", this.alreadyGift);
        editor.commit();
    }
    public boolean getAlreadyGift(){

        this.alreadyGift = preferences.getBoolean("AlreadyGift",false);
        return this.alreadyGift;
    }

    public void setLastOpenInterstitial(long date){
        this.lastOpenInterstitial = date;
        editor.putLong("lastOpenInterstitial", lastOpenInterstitial);
        editor.commit();
    }
    public long getLastOpenInterstitial(){
        // 0 means no interstitial open time has been recorded. The same default applies to
        // getLastSellCloseInterstitial.
        this.lastOpenInterstitial = preferences.getLong("lastOpenInterstitial", 0);
        return lastOpenInterstitial;
    }

    public void setLastSellCloseInterstitial(long date){

        this.lastSellCloseInterstitial = date;
        editor.putLong("lastSellCloseInterstitial", lastSellCloseInterstitial);
        editor.commit();

    }
    public long getLastSellCloseInterstitial(){
        lastSellCloseInterstitial = preferences.getLong("lastSellCloseInterstitial", 0);
        return lastSellCloseInterstitial;
    }

    public void setAutoRotate(boolean rotate){
        autoRotate = rotate;
        // The key is spelled "autoRorateEnable" in both the setter and the getter, and the value
        // defaults to false.
        editor.putBoolean("autoRorateEnable", autoRotate);
        editor.commit();
    }

    public boolean getAutoRotate(){
        autoRotate = preferences.getBoolean("autoRorateEnable", false);
        return autoRotate;
    }
}
