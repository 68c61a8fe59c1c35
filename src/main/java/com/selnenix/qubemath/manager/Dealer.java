package com.selnenix.qubemath.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnenix.qubemath.common.CLog;
import com.selnenix.qubemath.common.Constants;
import com.selnenix.qubemath.db.ItemDB;
import com.selnenix.qubemath.db.QubeDB;
import com.selnenix.qubemath.model.Board;
import com.selnenix.qubemath.model.Category;
import com.selnenix.qubemath.model.ComboItem;
import com.selnenix.qubemath.model.ItemInfo;
import com.selnenix.qubemath.model.UserInfo;
import com.selnenix.qubemath.model.UserItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 아이템,점수,유저와 관련된 모든 작업을 처리하기 위해 데이터 베이스에 접근하고 데이터를 가공하는 클래스입니다.
 * 
 */
public class Dealer {

    QubeDB db;
    String exception;
    ItemDB itemdb;
    int result;
    /* 로그인 유저 정보 */
    private UserInfo userinfo;
    /* 유저가 쿼브에 유저가 존재하는지 여부 */
    boolean userExist = false;

    /* 클리어 정보를 저장하기 위한 선언 */
    final String PREF = "CUBE_QUIZ_PREFERENCES";
    final String FINISHED = "_ALL_CLEARED";

    Context context;
    private UserItemManager manager;

    /* 그램수와 이전의맥스값,현제 판수 */
    int gram = 0;
    int before_max = 0;
    private int diff = 0;

    /**
     * 생성자를 통해 Dealer사용전 유저가 있는지 여부 확인합니다.
     * 
     * @param context - 계산을 위해 상속한 액티비티
     */
    public Dealer(Context context) {

        // The userExist check is always true here because a new instance starts with false, so the
        // user lookup and the UserItemManager are always created.
        this.context = context;
        if (!userExist) {
            this.getUserInfo();
            this.manager = new UserItemManager(context);
        }
    }

    /**
     * 유저가 있는지 여부를 반환합니다.
     * 
     * @return true-유저 있음<br>
     *         false-유저 없음
     */
    public boolean isUserExist() {
        return userExist;
    }

    /**
     * 정답시 추가될 포인트를 반영합니다.
     * 
     * @param point - 점수
     * @param seq - 진행중인 문제 번호
     * @param combopoint - 콤보 점수
     * @param combocoin - 콤보 코인
     */
    public void addPoint(int point, int seq, int combopoint, int combocoin) {
        if (userExist) {
            db = getDB();
            // The returned UserInfo replaces the cached one, so later getters such as getCoin and
            // getName read the updated values.
            userinfo = db.addPoint(userinfo, point, seq, combopoint, combocoin);
            // The solved count is stored under the difficulty name at DIFF_ARRAY[diff], where diff
            // is the index last passed to getBoard. Calling addPoint before getBoard uses index 0.
            setCompleted(Constants.DIFF_ARRAY[diff],
                    this.getCompleted(Constants.DIFF_ARRAY[diff]) + 1);
            setResult(db.getResult(), db.getException());
        }
    }

    /**
     * 카테고리 목록을 반환합니다.
     * 
     * @return 카테고리 이름 리스트
     */
    public HashMap<String, String> getCategories() {
        db = getDB();
        HashMap<String, String> categories = db.getCategories();
        setResult(db.getResult(), db.getException());
        return categories;
    }

    /**
     * 게임 리셋 및 리셋을 실행합니다.
     */
    public void resetGame() {
        if (userExist) {
            db = getDB();
            // The database reset comes first, and then the finished flags and solved counts in
            // SharedPreferences are cleared. The result code is taken from the database after both
            // of these.
            userinfo = db.resetGame();

            this.resetFinished();
            this.resetCompleted();
            setResult(db.getResult(), db.getException());
        }
    }

    /**
     * 아이템 리스트를 반환합니다.
     * 
     * @param itemNumbers 번호 번호-모든 아이템<br>
     * @return {@code HashMap<번호,아이템정보>}
     */
    public HashMap<String, ItemInfo> getItems(Set<String> itemNumbers) {
        itemdb = getItemDB();
        HashMap<String, ItemInfo> allitem = itemdb.getItems(itemNumbers);
        setResult(itemdb.getResult(), itemdb.getException());
        return allitem;
    }

    /**
     * 해당 아이템 타입의 모든 아이템 리스트를 반환합니다.
     * 
     * @param type - 아이템 타입<br>
     * @return {@code ArrayList<아이템정보>}
     */
    public ArrayList<ItemInfo> getAllItems(String type) {
        itemdb = getItemDB();
        ArrayList<ItemInfo> allitem = itemdb.getAllItems(type);
        setResult(itemdb.getResult(), itemdb.getException());
        return allitem;
    }

    /**
     * 모든 아이템리스트를 반환합니다.
     * 
     * @return {@code HashMap<아이템번호,아이템정보>}
     */
    public HashMap<String, ItemInfo> getAllItems() {
        itemdb = getItemDB();
        HashMap<String, ItemInfo> allitem = itemdb.getAllItems();
        setResult(itemdb.getResult(), itemdb.getException());
        return allitem;
    }

    /**
     * 유저가 가지고 있는 아이템목록을 반환합니다.
     * 
     * @return {@code HashMap<아이템 번호,그 아이템의 유저보유 정보>}
     */
    public HashMap<String, UserItem> getUserItemInfo() {
        db = getDB();
        // The items are read from the UserItemManager preferences, but the result code comes from
        // the QubeDB, so it reflects the last database call and not this read.
        HashMap<String, UserItem> useritems = manager.getuserItemInfo();
        setResult(db.getResult(), db.getException());
        return useritems;
    }

    /**
     * 카테고리 목록을 반환합니다.
     * 
     * @return {@code ArrayList<카테고리>}
     */
    public ArrayList<Category> getCategoryMap() {
        db = getDB();
        ArrayList<Category> categories = db.getCategoryMap();
        setResult(db.getResult(), db.getException());
        return categories;
    }

    /**
     * 유저 이름을 반환합니다.
     * 
     * @return 유저 이름
     */
    public String getUserName() {
        return (userExist) ? userinfo.getName() : "";
    }

    /**
     * 유저 정보를 불러옵니다.
     */
    private void getUserInfo() {
        db = getDB();
        this.userinfo = db.getUserInfo();
        setResult(db.getResult(), db.getException());

        // userExist only changes from false to true. A null lookup on a later refresh leaves it
        // true while userinfo becomes null.
        if (userinfo != null) {
            userExist = true;
        }
    }

    /**
     * 최대기록을 반환하고 그램수와 이전 기록을 함께 갱신합니다.
     * 
     * @return 기록중 최대기록, 유저가 없으면 -1
     */
    public int getMax() {
        // 저장된 유저 프로그레스에 따라서 판정한다.
        int max = -1;
        if (userExist) {
            db = getDB();
            // The udid is passed as the key. getMax expects a three-element array of max, gram and
            // before_max, and both gram and before_max are cached for getGram and getBeforeMax.
            int[] maxresults = db.getMax(userinfo.getUdid());
            max = maxresults[0];
            gram = maxresults[1];
            before_max = maxresults[2];
            setResult(db.getResult(), db.getException());
        }
        return max;
    }

    /**
     * 이전 기록을 반환합니다.
     * 
     * @return 이전기록
     */
    public int getBeforeMax() {
        return before_max;
    }

    /**
     * @return 그램수
     */
    public String getGram() {
        return (userExist) ? String.valueOf(gram) : "";
    }

    /**
     * 유저 맴버에 저장된 진행률을 반환합니다.
     * 
     * @return {@code int}유저 진행률
     */
    public int getProgress() {
        // The progress value is parsed from the udid string, so a udid that is not numeric throws
        // NumberFormatException.
        return (userExist) ? Integer.parseInt(userinfo.getUdid()) : -1;
    }

    /**
     * 유저 패스워드를 저장합니다.
     * 
     * @param pass - 이메일로 설정한 패스워드
     */
    public void savePassword(String pass) {
        if (userExist) {
            db = getDB();
            db.savePassword(pass);
            setResult(db.getResult(), db.getException());
        }
    }

    /**
     * 아이템 착용 정보를 수정한다.
     * 
     * @param useritem - 착용할 아이템
     * @return {@code HashMap<번호, 아이템>}
     */
    public HashMap<String, UserItem> changeWearing(UserItem useritem) {
        return (userExist) ? manager.changeWearing(useritem) : null;
    }

    /**
     * 유저의 코인을 반환합니다.
     * 
     * @return {@code int} coin - 유저가 가지고 있는 코인
     */
    public int getCoin() {
        // The coin count is stored as a string, so Integer.parseInt throws if the value is not
        // numeric.
        return (userExist) ? Integer.parseInt(userinfo.getHasCoin()) : 0;
    }

    /**
     * 아이템을 구입한다.
     * 
     * @param info 구입할 아이템 정보
     * @return {@code HashMap<번호, 아이템>}
     */
    public HashMap<String, UserItem> buyItem(ItemInfo info) {
        if (userExist) {
            db = getDB();
            HashMap<String, UserItem> map = db.buyItem(info, manager);

            // 아이템 구입후 전체적 유저 아이템 갱신
            getUserInfo();
            setResult(db.getResult(), db.getException());
            return map;
        } else {
            return null;
        }
    }

    /**
     * 유저 정보를 추가합니다.
     * 
     * @param loginInfo 유저정보
     */
    public void addUser(UserInfo loginInfo) {
        db = getDB();
        db.addUser(loginInfo);
        setResult(db.getResult(), db.getException());
    }

    /**
     * 해당 판의 문제들을 불러옵니다.
     * 
     * @param index - 생성할 판 인덱스
     * @return 판 생성 결과
     */
    public boolean getBoard(int index, HashMap<Integer, Board> boardlist, Boolean isAll) {
        db = getDB();
        // The board index is remembered here so that addPoint can attribute solved quizzes to this
        // difficulty.
        this.diff = index;
        // The result code is recorded after db.getBoard runs, so it reports this load.
        isAll = db.getBoard(index, boardlist, isAll);
        setResult(db.getResult(), db.getException());
        return isAll;
    }

    /**
     * 각 카테고리 별로 진행 방식을 저장합니다.
     * 
     * @param runtimesetting
     */
    public void setCategory(ArrayList<Category> runtimesetting) {
        db = getDB();
        db.setCategory(runtimesetting);
        setResult(db.getResult(), db.getException());
    }

    /**
     * 착용한 유저 아이템을 반환합니다.
     */
    public ArrayList<ItemInfo> getUserItem() {
        db = getDB();
        itemdb = getItemDB();
        ArrayList<String> wearingItemNumbers = manager.getWearingUserItemNumbers();
        ArrayList<ItemInfo> userItems = itemdb.getItems(wearingItemNumbers);
        setResult(itemdb.getResult(), itemdb.getException());
        return userItems;
    }

    /**
     * 현제 푼 퀴즈의 갯수를 반환합니다.
     * 
     * @return 한 판의 퀴즈 갯수
     */
    private int getCompleted(String diff) {
        return getPref().getInt(diff, 0);
    }

    /**
     * 모든 판의 문제를 한번 이상 모두 풀었는지 반환합니다.
     */
    public boolean isAllFinished() {
        boolean isAll = true;
        SharedPreferences pref = getPref();
        for (String diff : Constants.DIFF_ARRAY) {
            if (!pref.getBoolean(diff + FINISHED, false)) {
                isAll = false;
                break;
            }
        }
        return isAll;
    }

    /**
     * 모든 문제를 풀었는지 판단한다.
     * 
     * @return true - 풀었음.<br>
     *         fasle - 아직 한번이라도 안풀음.
     */
    public boolean isFinished(String diffName) {
        SharedPreferences pref = getPref();
        return pref.getBoolean(diffName + FINISHED, false);
    }

    /**
     * 파일로 해당 판의 문제를 모두 풀었음을 저장합니다.
     * 
     * @param index - 판 인덱스
     * @return true - 반영됨<br>
     *         false - 아직 반영 안됨(못푼문제가 있음)
     */
    public boolean setFinished(int index) {
        db = getDB();
        boolean isFinished = false;
        // The flag is written only when the database reports the board as fully solved. The return
        // value is false both when the board is not done and when the commit fails.
        if (db.isFinished(index)) {
            CLog.e("finished " + index);
            isFinished = getPref().edit().putBoolean(Constants.DIFF_ARRAY[index] + FINISHED, true)
                    .commit();
        }

        return isFinished;
    }

    /**
     * 모든 판의 한번 풀었다 기록을 삭제합니다.
     */
    public boolean resetFinished() {
        SharedPreferences.Editor editor = getPref().edit();

        for (String diff : Constants.DIFF_ARRAY) {
            editor.putBoolean(diff + FINISHED, false);
        }
        return editor.commit();
    }

    public boolean resetCompleted() {
        SharedPreferences.Editor editor = getPref().edit();

        for (String diff : Constants.DIFF_ARRAY) {
            // Each putInt is committed right away. The final commit returns the status of an
            // editor that has already been flushed.
            editor.putInt(diff, 0).commit();
        }
        return editor.commit();
    }

    /**
     * exp.(쉬움 58%<br>
     * 보통 60%<br>
     * 어려움 80% ...<br>
     * [100] = 쉬움[x] + 보통[x] + 어려움[x] ( 1000)
     * 
     * @return {@code HashMap<각 판 타입, 진행률>}
     */
    public HashMap<String, Integer> getCompleted() {
        db = getDB();
        HashMap<String, Integer> totalcount = db.getQuizCounts();
        setResult(db.getResult(), db.getException());
        ArrayList<String> arr = new ArrayList<String>();
        arr.addAll(totalcount.keySet());
        HashMap<String, Integer> completecount = new HashMap<String, Integer>();

        for (int i = 0; i < arr.size(); i++) {
            // Integer division happens before Math.round, so the percentage is truncated. For
            // example, 7 solved out of 12 gives 700 / 12 = 58. A total of zero throws
            // ArithmeticException.
            completecount.put(arr.get(i), Math
                    .round(getPref().getInt(arr.get(i), 0) * 100 / totalcount.get(arr.get(i))));
        }
        return completecount;
    }

    /**
     * 해당 판에서 몇개나 풀었는진 기록합니다.
     * 
     * @param diff - 판 타입
     * @param count - 유저에 별로 다른 갯수
     * @return true - 해당 카운트수 적용됨<br>
     *         false - 무슨 이유로 해당 값을 반영하지 못함
     */
    public boolean setCompleted(String diff, int count) {
        return getPref().edit().putInt(diff, count).commit();
    }

    /**
     * pref를 반환합니다.
     * 
     * @return {@code SharedPreferences}에 holding된 정보
     */
    private SharedPreferences getPref() {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /**
     * exception의 경우만 집합해서 반환합니다.<br>
     * (리스너 등록을 해두지 않습니다.)
     * 
     * @param result
     * @param e
     */
    private void setResult(int result, String e) {
        this.result = result;
        // Only DB_PROCESS_EXCEPTION updates the stored exception. Any other code leaves the
        // previous exception text in place.
        if (this.result == Constants.DB_PROCESS_EXCEPTION)
            this.exception = e;
    }

    public int getResult() {
        return this.result;
    }

    public String getException() {
        return this.exception != null ? this.exception : "";
    }

    /**
     * One QubeDB instance is created lazily and reused for the lifetime of this Dealer.
     */
    private QubeDB getDB() {
        if (db == null)
            db = new QubeDB(context);
        return db;
    }

    private ItemDB getItemDB() {
        if (itemdb == null)
            itemdb = new ItemDB(context);
        return itemdb;
    }

    /**
     * 콤보에 해당하는 아이템을 반환합니다.
     * 
     * @param combocount 콤보수
     * @return 콤보에 해당하는 보상 아이템
     */
    public ComboItem checkCombo(int combocount, int index) {
        db = getDB();
        return db.checkCombo(combocount, index);
    }
}
