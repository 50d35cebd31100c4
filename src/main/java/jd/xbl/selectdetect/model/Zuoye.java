/*
 * Stores one zuoye's zuoyeId, userId, banjiId, name and jieId in a mutable bean with paired
 * accessors and no logic.
 */
package jd.xbl.selectdetect.model;

public class Zuoye {
    private int zuoyeId;//作业id
    private int userId;//老师id
    private int banjiId;//班级id
    private String name;//名称
    /**
     * All four int ids default to 0 and name defaults to null. Each setter stores its value
     * unchecked.
     */
    private int jieId;//小节id

    public int getZuoyeId() {
        return zuoyeId;
    }

    public void setZuoyeId(int zuoyeId) {
        this.zuoyeId = zuoyeId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getBanjiId() {
        return banjiId;
    }

    public void setBanjiId(int banjiId) {
        this.banjiId = banjiId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getJieId() {
        return jieId;
    }

    public void setJieId(int jieId) {
        this.jieId = jieId;
    }
}
