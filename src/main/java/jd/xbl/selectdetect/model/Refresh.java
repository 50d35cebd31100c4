/*
 * Groups ten int ids in one mutable bean: xueduanId, nianjiId, kemuId, banbenId, mokuaiId,
 * zhangId, jieId, shitiId, banjiId and xueshengId. Each has its own getter and setter pair. No id
 * is derived from another, and no setter changes any field but its own.
 */
package jd.xbl.selectdetect.model;

public class Refresh {
    /**
     * Every id starts at 0 when the object is constructed. Reading an id back therefore cannot
     * tell an id that was never set from one set to 0 on purpose.
     */
    private int xueduanId;
    private int nianjiId;
    private int kemuId;
    private int banbenId;
    private int mokuaiId;
    private int zhangId;
    private int jieId;
    private int shitiId;
    private int banjiId;
    private int xueshengId;

    /**
     * Setters overwrite the stored value without validation, so any int, negative ones included,
     * is kept exactly as passed.
     */
    public int getXueduanId() {
        return xueduanId;
    }

    public void setXueduanId(int xueduanId) {
        this.xueduanId = xueduanId;
    }

    public int getNianjiId() {
        return nianjiId;
    }

    public void setNianjiId(int nianjiId) {
        this.nianjiId = nianjiId;
    }

    public int getKemuId() {
        return kemuId;
    }

    public void setKemuId(int kemuId) {
        this.kemuId = kemuId;
    }

    public int getBanbenId() {
        return banbenId;
    }

    public void setBanbenId(int banbenId) {
        this.banbenId = banbenId;
    }

    public int getMokuaiId() {
        return mokuaiId;
    }

    public void setMokuaiId(int mokuaiId) {
        this.mokuaiId = mokuaiId;
    }

    public int getZhangId() {
        return zhangId;
    }

    public void setZhangId(int zhangId) {
        this.zhangId = zhangId;
    }

    public int getJieId() {
        return jieId;
    }

    public void setJieId(int jieId) {
        this.jieId = jieId;
    }

    public int getShitiId() {
        return shitiId;
    }

    public void setShitiId(int shitiId) {
        this.shitiId = shitiId;
    }

    public int getBanjiId() {
        return banjiId;
    }

    public void setBanjiId(int banjiId) {
        this.banjiId = banjiId;
    }

    public int getXueshengId() {
        return xueshengId;
    }

    public void setXueshengId(int xueshengId) {
        this.xueshengId = xueshengId;
    }

}
