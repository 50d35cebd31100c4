/*
 * Keeps one record made of its own zuoyeJiluId plus xuehao, banjiId and zuoyeId and the daduishu
 * and zongshu counts, as a mutable bean with getter and setter pairs.
 */
package jd.xbl.selectdetect.model;

public class ZuoyeJilu {
    private int zuoyeJiluId;
    private String xuehao;//学号
    private int banjiId;//班级id
    private int zuoyeId;//作业编号
    /**
     * daduishu and zongshu are separate ints with no check that daduishu stays at or below
     * zongshu. A ratio such as 8 of 10 (0.8) has to be computed outside this class, guarding
     * against a zongshu of 0.
     */
    private int daduishu;//答对数
    private int zongshu;//总数

    public int getZuoyeJiluId() {
        return zuoyeJiluId;
    }

    public void setZuoyeJiluId(int zuoyeJiluId) {
        this.zuoyeJiluId = zuoyeJiluId;
    }

    public int getZongshu() {
        return zongshu;
    }

    public void setZongshu(int zongshu) {
        this.zongshu = zongshu;
    }

    public int getZuoyeId() {
        return zuoyeId;
    }

    public void setZuoyeId(int zuoyeId) {
        this.zuoyeId = zuoyeId;
    }

    public String getXuehao() {
        return xuehao;
    }

    public void setXuehao(String xuehao) {
        this.xuehao = xuehao;
    }

    public int getDaduishu() {
        return daduishu;
    }

    public void setDaduishu(int daduishu) {
        this.daduishu = daduishu;
    }

    public int getBanjiId() {
        return banjiId;
    }

    public void setBanjiId(int banjiId) {
        this.banjiId = banjiId;
    }
}
