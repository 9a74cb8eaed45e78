/*
 * An immutable pair of name and ID card number, fixed in the constructor with no setters.
 */
package com.lorlenix.wygamesdk.bean.cp;

/** Real-name result handed to the game. */
public class RealNameInfo {
    private final String name;
    private final String idCard;

    public RealNameInfo(String name, String idCard) {
        this.name = name;
        this.idCard = idCard;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }
}
