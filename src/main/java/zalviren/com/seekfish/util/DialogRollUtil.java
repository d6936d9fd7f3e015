/*
 * Fills an OptionsPickerView with one-column or two-column lists of numbers, rates, ages or
 * provinces and cities, shows it, and writes the chosen entry into a TextView. Each init method
 * appends first-column strings to options1Items, and in two-column mode builds options2Items as a
 * list parallel to it, where entry i is the second column shown once first-column entry i is
 * chosen. The listener each method registers reads these same fields at selection time, so the two
 * lists must stay index-aligned until the picker is dismissed. All state lives in instance fields
 * shared by every method and listener.
 */
package zalviren.com.seekfish.util;

import android.content.Context;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

public class DialogRollUtil {

    /**
     * First-column labels; the selected index from the picker is used directly as an index into
     * this list.
     */
    private ArrayList<String> options1Items = new ArrayList<String>();
    /**
     * Second-column lists, one per first-column entry at the same index; only read in two-column
     * mode.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /** Each province's cities, at the province's index in mProvinceDatas; filled with it. */
    protected ArrayList<ArrayList<String>> allCityList = new ArrayList<>();
    /**
     * 1 makes the number and age pickers one column; 2 makes them two columns and the text a
     * "from-to" pair.
     */
    private int type;
    private OptionsPickerView<String> pvOptions;
    /**
     * Receives the selected text; every listener writes to it.
     */
    private TextView textView;
    private Context context;

    /**
     * The picker is used as given, except by showProvincePick, which builds its own from context.
     */
    public DialogRollUtil(Context context, TextView textView, OptionsPickerView<String> pvOptions, int type) {
        this.context = context;
        this.textView = textView;
        this.pvOptions = pvOptions;
        this.type = type;
    }

    /**
     * Shows a single-column picker and puts the labelled rate, not the raw one, into the TextView.
     */
    public void initMenoyRateDialog(List<String> rates) {
        for (String item : rates) {
            // The suffix is stored with the item, so the listener returns the suffixed string
            // without rebuilding it.
            options1Items.add(item + "积分");
        }

        pvOptions.setPicker(options1Items);
        pvOptions.setTitle("请选择通话费率");
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0);
        pvOptions
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // options1 is the row the picker reports, which indexes the same list
                        // passed to setPicker.
                        String area = options1Items.get(options1);
                        textView.setText(area);
                    }
                });
        pvOptions.show();
    }


    /**
     * Offers whole centimetres 0 through 300; the loop bound 301 includes 300.
     */
    public void initHiplineDialog() {
        List<String> hips = new ArrayList<>();
        for (int i = 0; i < 301; i++) {
            hips.add(i + "");
        }

        for (String item : hips) {
            options1Items.add(item);
        }

        // In mode 2 the second lists must exist before setPicker, which receives them together
        // with the first column.
        if (type == 1) {
            pvOptions.setPicker(options1Items);
        } else if (type == 2) {
            fillRangeItems();
            pvOptions.setPicker(options1Items, options2Items, true);
        }
        pvOptions.setTitle("选择臀围(cm)");
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0);
        pvOptions
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        String area = null;
                        if (type == 1) {
                            area = options1Items.get(options1);
                        } else if (type == 2) {
                            // Example: picking row 80 then row 10 of its second column gives "80"
                            // + "-" + entry 10 of the list starting at "80", which is "90", so the
                            // text is "80-90".
                            area = options1Items.get(options1) + "-" + options2Items.get(options1).get(option2);
                        }

                        textView.setText(area);
                    }
                });
        pvOptions.show();
    }

    /**
     * Same flow as initHiplineDialog over 0 through 300, with only the title differing.
     */
    public void initWaistlineDialog() {
        List<String> waists = new ArrayList<>();
        for (int i = 0; i < 301; i++) {
            waists.add(i + "");
        }

        for (String item : waists) {
            options1Items.add(item);
        }

        if (type == 1) {
            pvOptions.setPicker(options1Items);
        } else if (type == 2) {
            fillRangeItems();
            pvOptions.setPicker(options1Items, options2Items, true);
        }
        pvOptions.setTitle("选择腰围(cm)");
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0, 0);
        pvOptions
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        String area = null;
                        if (type == 1) {
                            area = options1Items.get(options1);
                        } else if (type == 2) {
                            area = options1Items.get(options1) + "-" + options2Items.get(options1).get(option2);
                        }

                        textView.setText(area);
                    }
                });
        pvOptions.show();
    }


    /**
     * Same flow as initWaistlineDialog with its own title.
     */
    public void initChestDialog() {
        List<String> chests = new ArrayList<>();
        for (int i = 0; i < 301; i++) {
            chests.add(i + "");
        }

        for (String item : chests) {
            options1Items.add(item);
        }

        if (type == 1) {
            pvOptions.setPicker(options1Items);
        } else if (type == 2) {
            fillRangeItems();
            pvOptions.setPicker(options1Items, options2Items, true);
        }
        pvOptions.setTitle("选择胸围(cm)");
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0, 0);
        pvOptions
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        String area = null;
                        if (type == 1) {
                            area = options1Items.get(options1);
                        } else if (type == 2) {
                            area = options1Items.get(options1) + "-" + options2Items.get(options1).get(option2);
                        }
                        textView.setText(area);
                    }
                });
        pvOptions.show();
    }

    //weight and height
    public void initWeightDialog() {
        List<String> weights = new ArrayList<>();
        // 46 steps starting at 35 yield 35 through 80.
        for (int i = 0; i < 46; i++) {
            weights.add((i + 35) + "");
        }

        for (String item : weights) {
            options1Items.add(item);
        }

        if (type == 1) {
            pvOptions.setPicker(options1Items);
        } else if (type == 2) {
            fillRangeItems();
            pvOptions.setPicker(options1Items, options2Items, true);
        }
        pvOptions.setTitle("选择体重(kg)");
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0, 0);
        pvOptions
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        String area = null;
                        if (type == 1) {
                            area = options1Items.get(options1);
                        } else if (type == 2) {
                            area = options1Items.get(options1) + "-" + options2Items.get(options1).get(option2);
                        }
                        textView.setText(area);
                    }
                });
        pvOptions.show();
    }

    public void initHeightDialog() {
        List<String> heights = new ArrayList<>();
        // 51 steps starting at 160 yield 160 through 210.
        for (int i = 0; i < 51; i++) {
            heights.add((i + 160) + "");
        }

        for (String item : heights) {
            options1Items.add(item);
        }

        if (type == 1) {
            pvOptions.setPicker(options1Items);
        } else if (type == 2) {
            fillRangeItems();
            pvOptions.setPicker(options1Items, options2Items, true);
        }
        pvOptions.setTitle("选择身高(cm)");
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0, 0);
        pvOptions
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        String area = null;
                        if (type == 1) {
                            area = options1Items.get(options1);
                        } else if (type == 2) {
                            area = options1Items.get(options1) + "-" + options2Items.get(options1).get(option2);
                        }
                        textView.setText(area);
                    }
                });
        pvOptions.show();
    }

    /**
     * Two-column number pickers: each new first-column entry gets the entries from itself to the
     * end as its second column, so "80-90" reads as a range.
     */
    private void fillRangeItems() {
        // Starting at the current size adds lists only for first-column entries that have none
        // yet, keeping index i of both lists aligned. Example: first column ["0","1","2"] and no
        // second lists yield ["0","1","2"], ["1","2"], ["2"].
        for (int i = options2Items.size(); i < options1Items.size(); i++) {
            // Copying matters because a subList is a view of options1Items, and a later append to
            // that list would make the view throw ConcurrentModificationException when read.
            options2Items.add(new ArrayList<>(options1Items.subList(i, options1Items.size())));
        }
    }

    public void initYearDialog() {
        // Three first-column ages, each paired by index with one of the three lists below; each
        // second list starts one above its first-column age, so "23" pairs with 24 through 30.
        String[] yearData1 = {"23", "24", "25"};
        ArrayList<String> yearData_1 = new ArrayList<>();
        yearData_1.add("24");
        yearData_1.add("25");
        yearData_1.add("26");
        yearData_1.add("27");
        yearData_1.add("28");
        yearData_1.add("29");
        yearData_1.add("30");

        ArrayList<String> yearData_2 = new ArrayList<>();
        yearData_2.add("25");
        yearData_2.add("26");
        yearData_2.add("27");
        yearData_2.add("28");
        yearData_2.add("29");
        yearData_2.add("30");

        ArrayList<String> yearData_3 = new ArrayList<>();
        yearData_3.add("26");
        yearData_3.add("27");
        yearData_3.add("28");
        yearData_3.add("29");
        yearData_3.add("30");

        for (String item : yearData1) {
            options1Items.add(item);
        }

        // Order matters: yearData_1 must land at index 0 to match "23", and so on, since the
        // listener looks up the second column by the first-column index.
        options2Items.add(yearData_1);
        options2Items.add(yearData_2);
        options2Items.add(yearData_3);

        if (type == 1) {
            pvOptions.setPicker(options1Items);
        } else if (type == 2) {
            // Unlike the number pickers, the second column here comes from the fixed lists above,
            // not from fillRangeItems.
            pvOptions.setPicker(options1Items, options2Items, true);
        }
        pvOptions.setTitle("选择年龄");
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0, 0);
        pvOptions
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        String area = null;
                        if (type == 1) {
                            area = options1Items.get(options1);
                        } else if (type == 2) {
                            // Example: choosing "24" and then row 2 of yearData_2 gives "24-27".
                            area = options1Items.get(options1) + "-" + options2Items.get(options1).get(option2);
                        }
                        textView.setText(area);
                    }
                });
        pvOptions.show();
    }

    /**
     * 地址选择
     */
    protected String mCurrentProvinceName;
    protected String mCurrentCityName;
    /**
     * Province names for the first column; its order must match allCityList's order.
     */
    protected String[] mProvinceDatas;

    /**
     * Replaces the picker passed to the constructor with a new one built from context and shows
     * it. mProvinceDatas and allCityList must be filled first, since a for-each over a null array
     * throws NullPointerException.
     */
    public void showProvincePick() {
        // A fresh picker means the listener and settings below apply to it, not to the instance
        // given to the constructor.
        pvOptions = new OptionsPickerView<>(context);
        for (String province : mProvinceDatas) {
            options1Items.add(province);
        }

        // Copies the city lists in order, so province p's cities stay at index p, where the
        // listener looks them up.
        for (int p = 0; p < allCityList.size(); p++) {
            options2Items.add(allCityList.get(p));
        }

        pvOptions.setPicker(options1Items, options2Items, true);
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0, 0);
        pvOptions
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // Province and city are joined with no separator, unlike the "-" used by
                        // the range pickers.
                        String area = options1Items.get(options1) + options2Items.get(options1).get(option2);
                        textView.setText(area);
                    }
                });
        pvOptions.show();
    }
}
