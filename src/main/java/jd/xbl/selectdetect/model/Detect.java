/*
 * Stores a tally for one xuehao and zuoyeId: content plus the daduishu and zongshu counts, read
 * and set through unchecked getter and setter pairs.
 */
package jd.xbl.selectdetect.model;

public class Detect {
    private int zuoyeId;//作业编号
    private String xuehao;//学号
    private String content;//题目
    /**
     * daduishu and zongshu are independent ints, and no ratio is computed here. Either can be 0,
     * so any division of daduishu by zongshu must handle a zongshu of 0.
     */
    private int daduishu;//答对数
    private int zongshu;//总数
    public int getZongshu() {
        return zongshu;
    }

    public void setZongshu(int zongshu) {
        this.zongshu = zongshu;
    }

    public int getDaduishu() {
        return daduishu;
    }

    public void setDaduishu(int daduishu) {
        this.daduishu = daduishu;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
