/*
 * Mutable data holder, extending Row, for one stored record: a product id, a purchase data string
 * with its signature string, the owning user id and a flag for whether the record has been synced
 * to the server; every field has a plain getter and setter, and no value is checked.
 */
package com.briratec.app.model.database.table.row;

public class ReceiptRow extends Row {
    private String productId;
    private String purchaseData;
    private String dataSignature;
    private long userId;
    private boolean syncedToServer;

    /**
     * Leaves both strings and the product id null, userId at 0 and syncedToServer false until the
     * setters fill them.
     */
    public ReceiptRow() {

    }

    public ReceiptRow(String productId, String purchaseData, String dataSignature, long userId, boolean syncedToServer) {
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
        this.userId = userId;
        this.syncedToServer = syncedToServer;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public void setDataSignature(String dataSignature) {
        this.dataSignature = dataSignature;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isSyncedToServer() {
        return syncedToServer;
    }

    public void setSyncedToServer(boolean syncedToServer) {
        this.syncedToServer = syncedToServer;
    }

}
