package com.selnenix.qubemath.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnenix.qubemath.common.Constants;
import com.selnenix.qubemath.model.ItemInfo;
import com.selnenix.qubemath.model.UserItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * 유저 아이템 정보를 관리합니다.<p>
 * 유저 아이템 목록은 SharedPreferences에 하나의 문자열 형태로 저장합니다.<br>
 */
public class UserItemManager {
    /** 설정과 관련된 것을 저장하는 SharedPreferences */
    SharedPreferences UserItemManagerPref;

    /** SharedPreferences 접근을 위한 컨텍스트 */
    Context context;

    public UserItemManager(Context context) {
        this.context = context;

        /* 기본 추가 해야할 데이터 확인 */
        checkBaseData();
    }

    /**
     * 기본 유저 아이템 데이터가 저장되어 있는지 확인하고 없다면 저장합니다.
     */
    private void checkBaseData() {
        SharedPreferences check = getPref();
        boolean baseCopied = check.getBoolean(Constants.BASE_COPY_EXCUTED, false);
        // The default item list is written only on first use. After that, the BASE_CONFIG flag
        // keeps it from overwriting items the user has bought.
        if (!baseCopied) {
            check.edit()
                    .putString(Constants.USER_ITEM_PREF,
                            Constants.BASE_ITEMS)
                    .putBoolean(Constants.BASE_COPY_EXCUTED, true).commit();
        }
    }

    private SharedPreferences getPref() {
        if (UserItemManagerPref == null) {
            UserItemManagerPref = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        }
        return UserItemManagerPref;
    }

    /**
     * 유저 아이템 리스트를 저장합니다.
     * 
     * @param tempItems
     */
    public boolean insertUserItems(ArrayList<UserItem> tempItems) {
        // This locks on the interned PREF_NAME string, so every synchronized block in this class
        // uses the same lock across all instances. Read-modify-write sequences on the item string are
        // serialized this way.
        synchronized (Constants.PREF_NAME) {
            return getPref().edit()
                    .putString(Constants.USER_ITEM_PREF, compressToString(tempItems))
                    .commit();
        }
    }

    /**
     * 아이템을 착용한다.
     * 
     * @param userItem 착용할 아이템
     */
    public HashMap<String, UserItem> changeWearing(UserItem userItem) {
        synchronized (Constants.PREF_NAME) {
            SharedPreferences pref = getPref();

            // The default value is null, and StringTokenizer throws NullPointerException on null.
            // The stored base data makes sure a value normally exists.
            String temp = pref.getString(Constants.USER_ITEM_PREF, null);
            ArrayList<UserItem> tempList = extractToItems(temp);
            boolean isSuccess = false;

            for (int i = 0; i < tempList.size(); i++) {

                // 해당 아이템의 종류가 같다면
                if (tempList.get(i).getPart().equals(userItem.getPart())) {
                    // 착용할 아이템이라면 저장
                    if (userItem.getItemNo().equals(tempList.get(i).getItemNo())) {
                        tempList.get(i).setHaveOnYN("Y");
                        // Success requires the item to be present with the same part. If the item
                        // is not found, nothing is written and the method returns null.
                        isSuccess = true;

                    } else {
                        tempList.get(i).setHaveOnYN("N");
                    }
                }
            }

            HashMap<String, UserItem> userItems = null;
            if (isSuccess && pref.edit()
                    .putString(Constants.USER_ITEM_PREF, compressToString(tempList))
                    .commit()) {
                // getuserItemInfo locks the same lock again, which works because intrinsic locks
                // are reentrant.
                userItems = getuserItemInfo();
            }
            return userItems;
        }
    }

    public HashMap<String, UserItem> getuserItemInfo() {
        synchronized (Constants.PREF_NAME) {
            SharedPreferences pref = getPref();

            String temp = pref.getString(Constants.USER_ITEM_PREF, null);
            ArrayList<UserItem> tempList = extractToItems(temp);

            HashMap<String, UserItem> userItems = new HashMap<String, UserItem>();
            for (int i = 0; i < tempList.size(); i++) {
                // The map is keyed by item number, so two owned copies of the same item number
                // collapse into one entry.
                userItems.put(tempList.get(i).getItemNo(), tempList.get(i));
            }

            return userItems;
        }
    }

    /**
     * 새로운 아이템을 구입합니다.<br>
     * 구입한 아이템은 바로 착용하고, 같은 종류의 이전 착용 아이템은 N으로 변경합니다.<br>
     * 
     * @param info 구입할 아이템 정보
     */
    public HashMap<String, UserItem> buyItem(ItemInfo info) {
        synchronized (Constants.PREF_NAME) {
            SharedPreferences pref = getPref();
            String temp = pref.getString(Constants.USER_ITEM_PREF, null);
            ArrayList<UserItem> tempList = extractToItems(temp);

            // 구입할 아이템 정보의 동일한 종류의 아이템을 미착용으로 변경
            int baseId = 0;
            for (int i = 0; i < tempList.size(); i++) {
                if (tempList.get(i).getPart().equals(info.getPart())) {
                    tempList.get(i).setHaveOnYN("N");
                }
                // The loop finds the largest existing numeric id. For example, ids 1, 2 and 3 give
                // the new item id 4, and an empty list gives 1.
                if (Integer.parseInt(tempList.get(i).getId()) > baseId) {
                    baseId = Integer.parseInt(tempList.get(i).getId());
                }
            }
            /* 새 유저 아이템의 아이디는 기존 아이디 중 가장 큰 값의 다음 번호를 사용합니다. */
            UserItem newUserItem = new UserItem(String.valueOf(baseId + 1), info.getId(), info
                    .getItemType(), "Y", info.getPart(), info.getAbilityLife(), info
                    .getAbilityLife());

            tempList.add(newUserItem);
            if (pref.edit().putString(Constants.USER_ITEM_PREF, compressToString(tempList))
                    .commit()) {
                HashMap<String, UserItem> userItems = new HashMap<String, UserItem>();
                for (int i = 0; i < tempList.size(); i++) {
                    userItems.put(tempList.get(i).getItemNo(), tempList.get(i));
                }
                return userItems;
            } else {
                return null;
            }
        }
    }

    /**
     * 현재 착용 중인 아이템 번호를 반환합니다.
     * 
     * @return 현재 착용중인 아이템 번호
     */
    public ArrayList<String> getWearingUserItemNumbers() {
        synchronized (Constants.PREF_NAME) {
            ArrayList<String> itemnos = new ArrayList<String>();

            SharedPreferences pref = getPref();
            String temp = pref.getString(Constants.USER_ITEM_PREF, null);
            ArrayList<UserItem> tempList = extractToItems(temp);

            for (int i = 0; i < tempList.size(); i++) {
                if (tempList.get(i).getHaveOnYN()) {
                    itemnos.add(tempList.get(i).getItemNo());

                }
            }
            return itemnos;
        }
    }

    /**
     * 유저아이템 리스트를 아래와 같은 포멧으로 만듭니다.<br>
     * 예. 1_XXXYYY_T_Y_PART_zzzz_zzz@delimiter@2_XXXYYY_T_Y_PART_zzzz_zzz<br>
     * 
     * @param items 유저아이템 리스트
     * @return 위의 포멧에 맞춘 스트링
     */
    private String compressToString(ArrayList<UserItem> items) {

        StringBuffer buff = new StringBuffer();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                UserItem me = items.get(i);
                if (i != 0)
                    buff.append(Constants.DELIMITER);
                buff.append(me.getId() + Constants.SUB_DELIMITER);
                buff.append(me.getItemNo() + Constants.SUB_DELIMITER);
                buff.append(me.getItemType() + Constants.SUB_DELIMITER);
                // Each item becomes id_itemNo_type_Y/N_part_tLife_aLife. A field that contains '_'
                // would shift the positions when the string is parsed back.
                buff.append((me.getHaveOnYN() ? "Y" : "N") + Constants.SUB_DELIMITER);
                buff.append(me.getPart() + Constants.SUB_DELIMITER);
                buff.append(me.gettLife() + Constants.SUB_DELIMITER);
                buff.append(me.getaLife());
            }
        }
        return buff.toString();
    }

    private ArrayList<UserItem> extractToItems(String src) {
        // StringTokenizer treats every character of DELIMITER as a separate delimiter, not the
        // whole string. A field containing any of those letters, such as the 'e' in an item type,
        // would be split apart.
        StringTokenizer tokens = new StringTokenizer(src, Constants.DELIMITER);
        ArrayList<UserItem> useritems = new ArrayList<UserItem>();

        while (tokens.hasMoreTokens()) {
            // Each token must produce at least seven underscore-separated parts, or indexing the
            // array throws ArrayIndexOutOfBoundsException.
            String[] item = tokens.nextToken().split(Constants.SUB_DELIMITER);
            useritems.add(new UserItem(item[0], item[1], item[2], item[3], item[4], item[5],
                    item[6]));
        }
        return useritems;
    }
}
