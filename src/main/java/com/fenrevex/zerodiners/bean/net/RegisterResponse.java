/*
 * BaseModel subclass whose data carries the profile returned at registration: token, contact
 * details, birthday, country code, icon and social ids.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.BaseModel;

import java.io.Serializable;

public class RegisterResponse extends BaseModel {

    public RegisterModel data;

    public class RegisterModel implements Serializable {
        public String  sex;
        public String  token;
        public String  password;
        public String  nickName;
        public String  cellphone;
        public String  customer_id;
        public String  wx_unionid;
        public String  birthday;
        public String  countryCode;
        public String  icon;
        public String  facebook_unionid;
        /**
         * Unlike LoginModel, this holds an int shoppingCartCount where LoginModel holds userType.
         */
        public int shoppingCartCount;
    }

}
