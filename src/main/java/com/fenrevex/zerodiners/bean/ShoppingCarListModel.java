/*
 * Cart list data: data and failedData both group wares by activity into DataWare entries, and each
 * DataWare holds one DataAttrItem per sku. The recommandWare list holds separate suggestion items.
 */
package com.fenrevex.zerodiners.bean;

import java.util.List;

public class ShoppingCarListModel extends BaseModel {

	public List<ShoppingCarModel> data;

	/**
	 * Same shape as data, so both lists can be walked by the same code.
	 */
	public List<ShoppingCarModel> failedData;

	public List<RecommandWareItem> recommandWare;

	public class ShoppingCarModel {
		public String activity;

		public List<DataWare> dataWares;

    }

    public class DataWare {

        public String ware_id;
        public String sale_type;
        public String limit;
        public String status;
        /**
         * One ware can carry several sku entries, each with its own count, stock and price.
         */
        public List<DataAttrItem> dataAttr;
    }

    public class DataAttrItem {

        public String joinCount;
        public String stock;
        public String skuId;
        public String norms;
        public String wareName;
        public String price;
        public String icon;
        public String attrJson;

    }

    /**
     * Uses wareId and image, named differently from ware_id and icon in the cart entries.
     */
    public class RecommandWareItem {

		public String wareName;
		public String price;
		public String image;
		public String wareId;
		public String count;

	}
}
