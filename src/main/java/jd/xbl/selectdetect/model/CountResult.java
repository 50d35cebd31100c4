/*
 * Holds one mutable set of counters for a pair of zuoyeId and tid: countzong, countdui and counta
 * through countd. Outside the class, each value is read and written only through its own getter
 * and setter pair.
 */
package jd.xbl.selectdetect.model;

public class CountResult {
    private int zuoyeId;//作业编号
    private int tid;
    /**
     * Every counter starts at 0, and each setter stores any int as given, including negatives.
     * Nothing here checks that countdui or counta through countd stay within countzong.
     */
    private int countzong;
    private int countdui;
    private int counta;
    private int countb;
    private int countc;
    private int countd;

    public int getZuoyeId() {
        return zuoyeId;
    }

    public void setZuoyeId(int zuoyeId) {
        this.zuoyeId = zuoyeId;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getCountdui() {
        return countdui;
    }

    public void setCountdui(int countdui) {
        this.countdui = countdui;
    }

    public int getCountzong() {
        return countzong;
    }

    public void setCountzong(int countzong) {
        this.countzong = countzong;
    }

    public int getCounta() {
        return counta;
    }

    public void setCounta(int counta) {
        this.counta = counta;
    }

    public int getCountb() {
        return countb;
    }

    public void setCountb(int countb) {
        this.countb = countb;
    }

    public int getCountc() {
        return countc;
    }

    public void setCountc(int countc) {
        this.countc = countc;
    }

    public int getCountd() {
        return countd;
    }

    public void setCountd(int countd) {
        this.countd = countd;
    }
}
