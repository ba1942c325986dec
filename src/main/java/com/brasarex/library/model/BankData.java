/*
 * Holds bank details: an id plus IBAN and SWIFT/BIC strings mapped from JSON. Both constructors
 * start the two strings empty, and hasInfo reports whether either one has any non-whitespace text.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

public class BankData extends BrasaRexObject {

    //<editor-fold desc="Fields">

    @SerializedName("bank_data_id")
    private long bankDataId;

    private String iban;

    @SerializedName("swift_bic")
    private String swiftBic;

    //</editor-fold>


    //<editor-fold desc="Builder">

    public BankData() {
        // Delegates with id 0, so this path also sets both strings to empty.
        this(0);
    }

    public BankData(long bankDataId) {
        this.bankDataId = bankDataId;
        this.iban = "";
        this.swiftBic = "";
    }

    //</editor-fold>


    //<editor-fold desc="Functions">

    public boolean hasInfo() {
        // Whitespace-only text counts as missing. For example, iban "  " with swiftBic "" gives
        // false, while swiftBic "X" alone gives true.
        return !this.iban.trim().isEmpty() || !this.swiftBic.trim().isEmpty();
    }

    //</editor-fold>


    //<editor-fold desc="Getters/setters">

    public long getBankDataId() {
        return this.bankDataId;
    }

    public void setBankDataId(long bankDataId) {
        this.bankDataId = bankDataId;
    }

    public String getIban() {
        return this.iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getSwiftBic() {
        return this.swiftBic;
    }

    public void setSwiftBic(String swiftBic) {
        this.swiftBic = swiftBic;
    }

    //</editor-fold>

}
