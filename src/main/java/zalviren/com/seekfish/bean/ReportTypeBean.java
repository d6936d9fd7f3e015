/*
 * Data holder pairing an integer id with a report title, exposed through plain getters and setters
 * without validation.
 */
package zalviren.com.seekfish.bean;

public class ReportTypeBean {

    private int id;
    private String report_title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReport_title() {
        return report_title;
    }

    public void setReport_title(String report_title) {
        this.report_title = report_title;
    }
}
