/*
 * Mutable holder of a third-party client's type, user id, name, gender and location; UserSession2
 * reads its type, name and gender. The user id and location have setters but no getters here.
 */
package unnamed;

public class ThirdClientInfo {

    private int type;

    private String thirdUserId;

    private String userName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private String gender;

    private String location;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLocation(String location) {
        this.location = location;
    }



}
