/*
 * Spec-choice data: data carries the sale type, limit and shared display fields, and style lists
 * one CommodityNorms per selectable SKU, each with its own price and stock strings.
 */
package com.fenrevex.zerodiners.bean;

import java.util.List;

public class CommodityNormsModel extends BaseModel {

	public CommodityNormsData data;

	public class CommodityNormsData {
        public String sale_type;
        public String limit;
        public String isShowLimit;
		public String name;
		public String icon;
		public String price;
		public String count;
		public String isSupportDelivery;
		public List<CommodityNorms> style;
	}

	/**
	 * Static, unlike CommodityNormsData, so it can be created on its own.
	 */
	public static class CommodityNorms {
		public String name;
		public String attrJson;
		public String skuId;
		public String price;
		public String stock;
        public String icon;
	}

}
