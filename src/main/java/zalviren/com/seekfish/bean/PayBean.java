/*
 * Holds an order number and integer amount; both fields are private with no accessors.
 */
package zalviren.com.seekfish.bean;

public class PayBean {

    private String order_no;
    private int amount;
}
