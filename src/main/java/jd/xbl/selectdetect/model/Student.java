/*
 * Describes a student by the int id and banjiId plus the String learnNum and name, exposed through
 * getter and setter pairs with no checks.
 */
package jd.xbl.selectdetect.model;

public class Student {

    private int id;//学生id
    private int banjiId;//班级id
    /**
     * learnNum is kept as a String, so leading zeros survive. It reads null until setLearnNum is
     * called.
     */
    private String learnNum;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBanjiId() {
        return banjiId;
    }

    public void setBanjiId(int banjiId) {
        this.banjiId = banjiId;
    }

    public String getLearnNum() {
        return learnNum;
    }

    public void setLearnNum(String learnNum) {
        this.learnNum = learnNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
