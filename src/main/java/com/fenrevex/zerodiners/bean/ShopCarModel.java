/*
 * Serializable cart line keyed for equality by ware id, sale type, status, name, sku id, quantity
 * and optional new sku id. Price, stock, norms, limit, icon, attrJson and activity are left out,
 * so two lines differing only there are equal and hash the same.
 */
package com.fenrevex.zerodiners.bean;

import java.io.Serializable;

public class ShopCarModel implements Serializable {

    /**
     * Status string "40"; compare it to status with equals, not ==.
     */
    public static final String STATUS_SALE_ING = "40";

    public String ware_id;
    public String sale_type;
    public String status;
    public String wareName;
    public String norms;
    public String price;
    public String icon;
    public String stock;
    public String skuId;
    public String limit;
    public String attrJson;

    /**
     * 数量
     */
    public String joinCount;
    /**
     * 新的SKUId
     */
    public String change_sku_id;
    /**
     * 活动名称
     */
    public String activity;

    @Override
    public boolean equals(Object o) {
        // Identity check first, then an exact class match, so subclasses never equal a
        // ShopCarModel.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShopCarModel that = (ShopCarModel) o;

        // These six fields are dereferenced without null checks, so each must be set before equals
        // or hashCode is called.
        if (!ware_id.equals(that.ware_id)) return false;
        if (!sale_type.equals(that.sale_type)) return false;
        if (!status.equals(that.status)) return false;
        if (!wareName.equals(that.wareName)) return false;
        if (!skuId.equals(that.skuId)) return false;
        if (!joinCount.equals(that.joinCount)) return false;
        // Only change_sku_id tolerates null: two nulls match, and a null never matches a value.
        return change_sku_id != null ? change_sku_id.equals(that.change_sku_id) : that.change_sku_id == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals in the same order with multiplier 31. For example two
        // fields hashing to 1 and 2 give 31*1+2 = 33 before the next step. A null change_sku_id
        // contributes 0.
        int result = ware_id.hashCode();
        result = 31 * result + sale_type.hashCode();
        result = 31 * result + status.hashCode();
        result = 31 * result + wareName.hashCode();
        result = 31 * result + skuId.hashCode();
        result = 31 * result + joinCount.hashCode();
        result = 31 * result + (change_sku_id != null ? change_sku_id.hashCode() : 0);
        return result;
    }

    /**
     * Only ware_id is set; every other field starts null, so equals and hashCode fail on a freshly
     * built instance.
     */
    public ShopCarModel(String ware_id) {
        this.ware_id = ware_id;
    }

    @Override
    public String toString() {
        // Omits sale_type, price and several other fields even though sale_type takes part in
        // equals.
        return "ShopCarModel{" +
                ", ware_id='" + ware_id + '\'' +
                ", status='" + status + '\'' +
                ", wareName='" + wareName + '\'' +
                ", skuId='" + skuId + '\'' +
                ", joinCount='" + joinCount + '\'' +
                ", change_sku_id='" + change_sku_id + '\'' +
                '}';
    }
}
