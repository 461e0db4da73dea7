package com.syvotec.woreply.domain;

/**
 * A WeChat forward target saved under "DB_WX_NUMBERS" with the check state of its row in
 * ChooseWxNumbersActivity.
 */
public class WxNumber {
    private String number;
    private boolean checked;

    public WxNumber(String number, boolean checked) {
        this.number = number;
        this.checked = checked;
    }

    public String getNumber() {
        return number;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggleChecked() {
        checked = !checked;
    }

    @Override
    public String toString() {
        return number;
    }
}
