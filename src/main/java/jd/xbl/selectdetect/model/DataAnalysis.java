/*
 * Carries one record tying zuoyeId, xuehao and tid to the chosen answer, the duicuo value and
 * rightAnswer. It is a plain bean with paired accessors and no logic.
 */
package jd.xbl.selectdetect.model;

public class DataAnalysis {
    private int zuoyeId;//作业编号
    private String xuehao;
    private int tid;
    private String answer;//每题选择的答案
    /**
     * duicuo is an int with no fixed range here and reads 0 until setDuicuo runs. The class never
     * compares answer with rightAnswer to work it out.
     */
    private int duicuo;//对错
    /**
     * answer and rightAnswer read null until their setters are called.
     */
    private String rightAnswer;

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

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getDuicuo() {
        return duicuo;
    }

    public void setDuicuo(int duicuo) {
        this.duicuo = duicuo;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }
}
