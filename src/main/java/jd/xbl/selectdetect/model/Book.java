package jd.xbl.selectdetect.model;

/**
 * One level of the book tree (xueduan, nianji, kemu, banben, mokuai, zhang or jie). orderid is the id of the parent level.
 */
public class Book {

    private int bookid;//教材id
    private String bookname;//教材名称
    private int orderid;//排序id

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }
}
