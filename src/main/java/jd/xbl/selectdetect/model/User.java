package jd.xbl.selectdetect.model;

/**
 * A teacher's account as the server and the user table hold it. userName is the login name (the server's email).
 */
public class User {

    private int userId;//用户id
    private String userName;//用户名
    private String userPassword;//密码
    private String userNickName;//昵称

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }
}
