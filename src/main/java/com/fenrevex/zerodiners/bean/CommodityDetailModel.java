/*
 * Commodity detail data: data groups a WareInfo, the latest Comments summary, a Detail image block
 * and a list of Recommand entries. Image lists in WareInfo and Detail both use TypeUrl, so each
 * image carries a type next to its url. Every scalar value here, prices included, is held as a
 * string.
 */
package com.fenrevex.zerodiners.bean;

import java.util.List;

public class CommodityDetailModel extends BaseModel {

	public CommodityDetailData data;

	/**
	 * Apart from wareInfo, the flags isSupportDelivery, wareTax and maxCredits sit directly on the
	 * data object.
	 */
	public class CommodityDetailData {
		public String isSupportDelivery;
		public String wareTax;
		public String maxCredits;
		public WareInfo wareInfo;
        public Comments comments;
        public Detail detail;
        /**
         * Recommand is the only static nested class here, so entries can be built without an outer
         * model.
         */
        public List<Recommand> recommand;
	}

    /**
     * Holds one comment's details plus a count string, not a full comment list.
     */
    public class Comments {
        public String count;
        public String last_user;
        public String last_user_icon;
        public String content;
        public String urls;
        public String date;
        public String display_name;

    }

	public class WareInfo {
		public String ware_id;
		public String title;
		public String sale_type;
		public String price;
		public String postage;
		public String cartCount;
		public String status;
        /**
         * Both WareInfo and Detail have a rule_images list of the same type, so the two may need
         * to be read separately.
         */
        public List<TypeUrl> cover_urls;
        public List<TypeUrl> rule_images;
		public String location;
		public String tax_postage_type;
		public String foreign_postage;
		public String isCollect;
        public String sold_now;
        public String before_price;
        public String time_to_end;
    }

    public class Detail {
        public List<TypeUrl> detail_images;
        public List<TypeUrl> rule_images;
    }

    public static class Recommand {
        public String purchased_uses;
        public String price;
        public String title;
        public String ware_id;
        public String banner;
    }

}
