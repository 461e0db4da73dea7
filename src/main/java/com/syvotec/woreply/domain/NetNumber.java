package com.syvotec.woreply.domain;

/**
 * A number reached through the web forward (see NetPushForwarder.getTodoNumbers) with the check
 * state of its row in ChooseNetNumbersActivity.
 */
public class NetNumber {
    private String number;
    private boolean checked;

    public NetNumber(String number, boolean checked) {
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
