/*
 * Holds one row for the listing named in the class comment: daan, rightAnswer, zuoye_id, tid,
 * xingming, xuehao and rate, each with a getter and setter pair.
 */
package jd.xbl.selectdetect.model;

/**
 * 错题一览
 */

public class WrongDetails {
    private String daan;//答案
    private String rightAnswer;//正确答案
    /**
     * The underscore carries into getZuoye_id and setZuoye_id, so JavaBean property lookups see
     * this field as zuoye_id, unlike zuoyeId in the other model classes.
     */
    private int zuoye_id;//作业id
    private int tid;//题目id
    private String xingming;//姓名

    private String xuehao;//学号
    /**
     * rate is stored as a String exactly as set. No method computes it from daan and rightAnswer,
     * so any formatting, such as a percent sign, comes from whoever calls setRate.
     */
    private String rate;//错误率

    public String getXuehao() {
        return xuehao;
    }

    public void setXuehao(String xuehao) {
        this.xuehao = xuehao;
    }

    public String getDaan() {
        return daan;
    }

    public void setDaan(String daan) {
        this.daan = daan;
    }

    public int getZuoye_id() {
        return zuoye_id;
    }

    public void setZuoye_id(int zuoye_id) {
        this.zuoye_id = zuoye_id;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getXingming() {
        return xingming;
    }

    public void setXingming(String xingming) {
        this.xingming = xingming;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
