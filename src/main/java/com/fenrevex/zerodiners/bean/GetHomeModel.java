/*
 * Home page data: cart and payment counts, navigation entries, a first-module list, module
 * sections and a country list plus the selected country. Each ModuleInfosModel embeds its own
 * WareListInfosModel list. Country is the only static and Serializable nested class, so it can be
 * built and stored independently of a GetHomeModel.
 */
package com.fenrevex.zerodiners.bean;

import java.io.Serializable;
import java.util.List;

public class GetHomeModel extends BaseModel {

    public String cartCount;
    public String countPaySuccess;
    public List<NavigationInfosModel> navigationInfos;
    public List<FirstModuleInfoModel> firstModuleInfo;
    public List<ModuleInfosModel> moduleInfos;
    public List<Country> countrys;
    /**
     * Held separately from countrys, so it need not be one of the listed instances.
     */
    public Country selectedCountry;

    public static class Country implements Serializable {
        public String en;
        public String pinyin;
        public String ch;

        /**
         * Sets only en and ch; pinyin stays null until assigned directly.
         */
        public Country(String en, String ch) {
            this.en = en;
            this.ch = ch;
        }

        @Override
        public String toString() {
            // Prints ch and en only, omitting pinyin.
            return "Country{" +
                    "ch='" + ch + '\'' +
                    ", en='" + en + '\'' +
                    '}';
        }
    }

    /**
     * Inner classes; instances are tied to an enclosing GetHomeModel.
     */
    public class FirstModuleInfoModel {
        public String type;
        public String activityId;
        public String banner;
        public String name;
        public String url;
        public String sale_type;
        public String ware_id;
    }

    public class ModuleInfosModel {
        public String id;
        public String style_type;
        public String name;
        public String icon;
        /**
         * Each module carries its own ware list, independent of the other modules.
         */
        public List<WareListInfosModel> wareListInfos;
    }

    public class NavigationInfosModel {
        public String id;
        public String name;
        public String url;
        public String banner;
    }


}
