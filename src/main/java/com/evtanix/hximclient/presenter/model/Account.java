/*
 * Holds a user id and session id and makes them Parcelable so they can be passed between Android
 * components. Static helpers persist data in named DataPreferences stores. getCurrentAccount and
 * save round-trip the two ids through the "Account" store. Avatars are kept in "SaleAvatarInfo"
 * keyed by user id. Each SaleInfo profile gets its own store named "SaleInfo_" plus that user id.
 */
package com.evtanix.hximclient.presenter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtanix.hximclient.database.DataPreferences;

public class Account implements Parcelable {
    /**
     * Reads in the same order writeToParcel writes, userid then sessionid. Changing one order
     * without the other swaps the values.
     */
    protected Account(Parcel in) {
        userid = in.readString();
        sessionid = in.readString();
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    /**
     * Leaves both fields null. getCurrentAccount uses this and then fills them in.
     */
    public Account() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor.
        dest.writeString(userid);
        dest.writeString(sessionid);
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    private String userid;
    private String sessionid;

    /**
     * Builds a fresh Account from the "Account" store on every call. Edits to the result are not
     * stored until save is called.
     */
    public static Account getCurrentAccount() {
        String userid = DataPreferences.getPreferences("Account").getString("userid");
        String sessionid = DataPreferences.getPreferences("Account").getString("sessionid");
        Account account = new Account();
        account.setUserid(userid);
        account.setSessionid(sessionid);
        return account;
    }

    /**
     * Writes both ids under the same keys getCurrentAccount reads, so a save followed by
     * getCurrentAccount returns the same values.
     */
    public void save() {
        DataPreferences.getPreferences("Account").setString("userid", getUserid());
        DataPreferences.getPreferences("Account").setString("sessionid", getSessionid());
    }

    public static void saveSaleAvatarInfo(String userId, String avatar) {
        DataPreferences.getPreferences("SaleAvatarInfo").setString(userId, avatar);
    }

    public static String getSaleInfoAvatar(String userId) {
        return DataPreferences.getPreferences("SaleAvatarInfo").getString(userId);
    }

    /**
     * Each field is stored under a key named after its getter. The store name is built from
     * saleInfo's own user id, so a null id gives the store "SaleInfo_null".
     */
    public static void saveProfile(SaleInfo saleInfo) {
        DataPreferences.getPreferences("SaleInfo_" + saleInfo.getUserid()).setString("getUserid", saleInfo.getUserid());
        DataPreferences.getPreferences("SaleInfo_" + saleInfo.getUserid()).setString("getAvatar", saleInfo.getAvatar());
        DataPreferences.getPreferences("SaleInfo_" + saleInfo.getUserid()).setString("getGroup", saleInfo.getGroup());
        DataPreferences.getPreferences("SaleInfo_" + saleInfo.getUserid()).setString("getRealname", saleInfo.getRealname());
        DataPreferences.getPreferences("SaleInfo_" + saleInfo.getUserid()).setString("getRemarks", saleInfo.getRemarks());
        DataPreferences.getPreferences("SaleInfo_" + saleInfo.getUserid()).setString("getSockpupper", saleInfo.getSockpupper());
        DataPreferences.getPreferences("SaleInfo_" + saleInfo.getUserid()).setString("getSockpupperemarkst", saleInfo.getSockpupperemarkst());
        DataPreferences.getPreferences("SaleInfo_" + saleInfo.getUserid()).setString("getType", saleInfo.getType());
        DataPreferences.getPreferences("SaleInfo_" + saleInfo.getUserid()).setString("getUsersex", saleInfo.getUsersex());
    }

    /**
     * Looks up the profile of whichever user id the "Account" store currently holds.
     */
    public static SaleInfo getProfile() {
        Account account = Account.getCurrentAccount();
        return getProfile(account.getUserid());
    }

    /**
     * Always returns a new SaleInfo, with each field set to whatever the store returns for its
     * key. These keys must stay identical to the ones saveProfile writes.
     */
    public static SaleInfo getProfile(String userId) {
        SaleInfo saleInfo = new SaleInfo();
        saleInfo.setUserid(DataPreferences.getPreferences("SaleInfo_" + userId).getString("getUserid"));
        saleInfo.setAvatar(DataPreferences.getPreferences("SaleInfo_" + userId).getString("getAvatar"));
        saleInfo.setGroup(DataPreferences.getPreferences("SaleInfo_" + userId).getString("getGroup"));
        saleInfo.setRealname(DataPreferences.getPreferences("SaleInfo_" + userId).getString("getRealname"));
        saleInfo.setRemarks(DataPreferences.getPreferences("SaleInfo_" + userId).getString("getRemarks"));
        saleInfo.setSockpupper(DataPreferences.getPreferences("SaleInfo_" + userId).getString("getSockpupper"));
        saleInfo.setSockpupperemarkst(DataPreferences.getPreferences("SaleInfo_" + userId).getString("getSockpupperemarkst"));
        saleInfo.setType(DataPreferences.getPreferences("SaleInfo_" + userId).getString("getType"));
        saleInfo.setUsersex(DataPreferences.getPreferences("SaleInfo_" + userId).getString("getUsersex"));
        return saleInfo;
    }

    @Override
    public String toString() {
        return "Account{" +
                "userid='" + userid + '\'' +
                ", sessionid='" + sessionid + '\'' +
                '}';
    }
}
