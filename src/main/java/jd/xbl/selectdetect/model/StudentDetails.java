/*
 * Records one xuehao's daan and duicuo for a given zuoyeId and tid, as a plain mutable bean with
 * paired accessors.
 */
package jd.xbl.selectdetect.model;

public class StudentDetails {
    private String xuehao;//学号
    private int zuoyeId;//作业编号
    private int tid;//题目id
    private String daan;//答案
    private int duicuo;//对错
    /**
     * The accessors follow a different order from the fields, which has no effect. The int fields
     * read 0 and the String fields read null until their setters run.
     */
    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getDaan() {
        return daan;
    }

    public void setDaan(String daan) {
        this.daan = daan;
    }

    public int getDuicuo() {
        return duicuo;
    }

    public void setDuicuo(int duicuo) {
        this.duicuo = duicuo;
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
}
