/*
 * Holds two integer balances, ymoney and point, each 0 until set, with plain getters and setters.
 */
package zalviren.com.seekfish.bean;

public class WalletBean {

    private int ymoney;
    private int point;

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getYmoney() {
        return ymoney;
    }

    public void setYmoney(int ymoney) {
        this.ymoney = ymoney;
    }
}
