/*
 * Holds one class: its id, its name and the id of the user who owns it. The setters store values
 * without checks.
 */
package jd.xbl.selectdetect.model;

/**
 * A class taught by the user userId.
 */
public class Banji {

    /**
     * The spinner adapter reports this value as the row id.
     */
    private int banjiId;//班级id
    private String banjiName;//班级名称
    private int userId;//用户id

    public int getBanjiId() {
        return banjiId;
    }

    public void setBanjiId(int banjiId) {
        this.banjiId = banjiId;
    }

    public String getBanjiName() {
        return banjiName;
    }

    public void setBanjiName(String banjiName) {
        this.banjiName = banjiName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
