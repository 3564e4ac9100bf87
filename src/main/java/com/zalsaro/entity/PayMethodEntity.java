/*
 * Holds one payment option for the purchase page: its display title, message and image address, a
 * payType string naming the method, and whether it is currently chosen.
 */
package com.zalsaro.entity;

/**
 * One way to pay on the purchase page.
 */
public class PayMethodEntity {
    private String title;
    private String message;
    private String image;
    private String payType;
    /**
     * PayMethodAdapter reads this to set each row's check box; nothing here keeps only one method
     * checked.
     */
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
