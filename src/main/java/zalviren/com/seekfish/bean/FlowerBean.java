package zalviren.com.seekfish.bean;

/**
 * One kind of flower from api/public/getFlower. price is in fish coins; num is how many may be sent at once.
 */
public class FlowerBean {

    private long id;
    private String name;
    private String img;
    private int price;
    private int num;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
