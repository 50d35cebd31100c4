package jd.xbl.selectdetect.model;

/**
 * A question of a chapter (jie) with its right answer, such as "B" or "ACD".
 */
public class Question {

    private int id;//题目id
    private int chapterid;//章节id
    private int number;//题目序号
    private String answer;//答案

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChapterid() {
        return chapterid;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
