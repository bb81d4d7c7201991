/*
 * BaseModel subclass whose data carries the user profile returned at login: token, contact
 * details, birthday, country code, icon, linked social ids and user type.
 */
package com.fenrevex.zerodiners.bean.net;

import com.fenrevex.zerodiners.bean.BaseModel;

import java.io.Serializable;

public class LoginResponse extends BaseModel {

    public LoginModel data;

    public class LoginModel implements Serializable {
        public String  sex;
        public String  token;
        public String  password;
        public String  nickName;
        public String  cellphone;
        public String  customer_id;
        public String  birthday;
        public String  countryCode;
        public String  icon;
        public String  facebook_unionid;
        public String  wx_unionid;
        /**
         * userType is the only int; every other profile field is a String.
         */
        public int userType;
    }

}
