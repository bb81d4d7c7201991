/*
 * Collects a receiver name, phone, country, up to three region levels, a detail address and a
 * default flag, then submits them through APIService.set and either closes or hands the saved
 * address back to the caller. initData reads the cached country list, the region tree from
 * CityDataUtil and the intent's type (plus, for types 1 and 5, an existing address). initView then
 * either prefills from that address through setCountry or shows the stored country through
 * selectCityList, so it needs the fields initData sets. The three pickers, the country picker and
 * the save handler share the country names, the three names and the three select indexes, where -1
 * marks a level not yet chosen. The type decides whether the country can change, whether the
 * default flag can be cleared and what happens after a successful save.
 */
package com.fenrevex.zerodiners.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.SelectLocationActivity;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.bean.AddressRequest;
import com.fenrevex.zerodiners.bean.CityBean;
import com.fenrevex.zerodiners.bean.GetHomeModel;
import com.fenrevex.zerodiners.bean.net.AddAddressModel;
import com.fenrevex.zerodiners.dialog.SelectAreaDialog;
import com.fenrevex.zerodiners.utils.CityDataUtil;
import com.fenrevex.zerodiners.utils.CodeUtil;
import com.fenrevex.zerodiners.utils.LanguageUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.SpManager;
import com.fenrevex.zerodiners.utils.network.APIService;
import com.fenrevex.zerodiners.view.TopView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observer;

/**
 * 添加地址
 */
public class AddAddressActivity extends BaseBusinessActivity {


    /**
     * 页面控件
     */
    // 标题bar
    TopView topView;

    // 选择国家lay
    RelativeLayout rl_select_country;
    // 选择后，显示的选中国家
    TextView tv_country;
    // 选择省
    RelativeLayout tv_select_province;
    // 选择城市
    RelativeLayout tv_select_city;
    // 选择区
    RelativeLayout tv_select_district;


    // 电话显示
    TextView tv_phone;
    // 显示选中的省城市区
    TextView tv_province;
    TextView tv_city;
    TextView tv_district;
    // 用户姓名输入
    EditText edit_name;
    // 详细地址
    EditText edit_detail_address;
    // 设置为默认地址勾选
    ImageView iv_set_address;


    // 页面类型，决定可编辑项与保存后的行为
    int type = 0;
    // 传递过来的地址
    AddressRequest addressRequest;


    // 国家集合
    List<GetHomeModel.Country> mData;

    /**
     * Region tree parsed from CityDataUtil's JSON; data holds provinces whose cities hold plain
     * county strings, while hongKong, aomen and Taiwan are each a list of cities whose own city
     * lists hold districts with a name.
     */
    CityBean cityBean = null;

    // 选中省的下标
    int selectOneIndex = -1;
    // 选中市的下标
    int selectTwoIndex = -1;
    // 选中区
    int selectThreeIndex = -1;


    // 国家
    String country_name = "";
    /**
     * English form of the chosen country; the save sends it instead of country_name whenever the
     * country is not one of the four Chinese region names tested below.
     */
    String country_name_en = "";
    // 省
    String province_name = "";
    // 城市
    String city_name = "";
    // 区
    String distract_name = "";


    // 选择的集合承载
    ArrayList<String> dataList = new ArrayList<String>();

    // 区域选择的弹窗
    SelectAreaDialog areaDialog;


    // 地址的id
    String addressId = "";
    // 设置是否默认
    boolean isSetDefault = false;


    /**
     * Fills mData, cityBean, type and addressRequest, all of which initView and setCountry read,
     * so this has to run before initView.
     */
    @Override
    protected void initData() {
        super.initData();
        // 获取国家列表信息
        String s = SpManager.getInstance().getString(SpManager.KEY_COUNTRY_LIST, "");
        // When the stored list is missing or empty, mData stays null, and setCountry then keeps
        // the address's own country string for both display forms.
        GetHomeModel.Country[] items = new Gson().fromJson(s, GetHomeModel.Country[].class);
        if (items != null && items.length > 0) {
            // Arrays.asList gives a fixed-size list backed by the array; mData is only read
            // afterwards, so that is enough here.
            mData = Arrays.asList(items);
        }

        // 获取所有 城市集合
        cityBean = new Gson().fromJson(CityDataUtil.getJson(), CityBean.class);


        // With no extras, type stays 0, which is a new address with the country row selectable and
        // a plain finish after saving.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getInt("type");
            // Only types 1 and 5 carry an existing address; its addressId is later sent with the
            // save, while other types send the empty addressId.
            if (type == 1 || type == 5) {
                addressRequest = (AddressRequest) extras.getSerializable("data");
            }
        }


        LogUtil.e("type  >   " + type + "   >>>>>> " + new Gson().toJson(addressRequest));


    }

    @Override
    protected void initView() {
        super.initView();
        // The layout has to be set before any of the findViewById calls below, or they would
        // return null.
        setContentView(R.layout.activity_add_address);
        // 设置软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.my_address));
        // The right-hand text of the top bar acts as the save button; its click is handled by
        // onClickRight in initWidgetActions.
        topView.setRightOneText(getResources().getString(R.string.save));

        rl_select_country = (RelativeLayout) findViewById(R.id.rl_select_country);
        tv_country = (TextView) findViewById(R.id.tv_country);
        tv_select_province = (RelativeLayout) findViewById(R.id.tv_select_province);
        tv_select_city = (RelativeLayout) findViewById(R.id.tv_select_city);
        tv_select_district = (RelativeLayout) findViewById(R.id.tv_select_district);

        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_province = (TextView) findViewById(R.id.tv_province);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_district = (TextView) findViewById(R.id.tv_district);
        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_detail_address = (EditText) findViewById(R.id.edit_detail_address);
        iv_set_address = (ImageView) findViewById(R.id.iv_set_address);


        // Editing: prefill from the passed address. Otherwise the country comes from the stored
        // preference and every level starts unchosen.
        if (addressRequest != null) {
            addressId = addressRequest.addressId;
            tv_phone.setText(addressRequest.cellphone);
            // The server's default flag is 2 for default and 1 otherwise, the same encoding the
            // save handler sends back.
            isSetDefault = addressRequest.isDefault == 2;
            iv_set_address.setSelected(isSetDefault);
            edit_name.setText(addressRequest.receiverName);
            edit_detail_address.setText(addressRequest.address);
            // 设置省 城市 区
            province_name = addressRequest.province;
            city_name = addressRequest.city;
            distract_name = addressRequest.district;
            // Must come after the three names are copied, because the Hong Kong, Macau and Taiwan
            // branches search the region tree by city_name and distract_name.
            setCountry(addressRequest.country);
        } else {
            // New address: no saved names or indexes exist, so the shown levels keep -1 until the
            // user picks them.
            selectCityList();
        }

    }

    /**
     * Resolves the saved country against mData by either its Chinese or English name, shows it in
     * the device language, sets which region rows are visible and recovers the three picker
     * indexes by matching the saved names in cityBean. Restoring the indexes lets the pickers open
     * on the saved entries and lets the save checks pass without picking again. Only called when
     * addressRequest is non-null.
     */
    private void setCountry(String country) {
        // 这里的回显是为了确定下标 是整形用于集合索引
        // Without a stored country list (mData null) the address keeps its own country name in
        // both forms, so it shows and is saved unchanged.
        if (mData == null) {
            country_name = country;
            country_name_en = country;
        }
        // Both names are compared because a saved country can be in either form: the save sends
        // the Chinese name for the four regions and the English name for others. If mData is set
        // but nothing matches, country_name stays as it was ("" for a fresh page) and the else
        // branch hides the rows.
        for (int i = 0; mData != null && i < mData.size(); i++) {
            if (country.equals(mData.get(i).ch) || country.equals(mData.get(i).en)) {

                country_name = mData.get(i).ch;
                country_name_en = mData.get(i).en;
                break;
            }
        }
        // MachineLanguageIsCH picks which of the two resolved names the user sees; the other is
        // kept for the save.
        tv_country.setText(LanguageUtil.MachineLanguageIsCH() ? country_name : country_name_en);
        if ("中国大陆".equals(country_name)) {
            // 中国 展现 3个选项
            tv_select_province.setVisibility(View.VISIBLE);
            tv_select_city.setVisibility(View.VISIBLE);
            tv_select_district.setVisibility(View.VISIBLE);
            // The row texts come straight from the saved address, independent of whether the index
            // lookups below find a match.
            tv_province.setText(addressRequest.province);
            tv_city.setText(addressRequest.city);
            tv_district.setText(addressRequest.district);

            // 查找下标

            int length = cityBean.data.size();

            // Linear search by name; the first equal entry wins, and the index later drives the
            // city and district pickers for mainland addresses.
            for (int i = 0; i < length; i++) {
                if (cityBean.data.get(i).name.equals(addressRequest.province)) {
                    selectOneIndex = i;
                    break;
                }
            }

            // The city search runs inside the province found above, so province must be resolved
            // before city.
            int length1 = cityBean.data.get(selectOneIndex).city.size();
            for (int i = 0; i < length1; i++) {
                if (cityBean.data.get(selectOneIndex).city.get(i).name.equals(addressRequest.city)) {
                    selectTwoIndex = i;
                    break;
                }
            }

            // Mainland counties are plain strings compared directly, unlike the other regions,
            // whose district entries are objects with a name.
            for (int i = 0; i < cityBean.data.get(selectOneIndex).city.get(selectTwoIndex).county.size(); i++) {
                if (cityBean.data.get(selectOneIndex).city.get(selectTwoIndex).county.get(i).equals(addressRequest.district)) {
                    selectThreeIndex = i;
                    break;
                }
            }


        } else if ("香港".equals(country_name)) {
            // 展现3个选项
            tv_select_province.setVisibility(View.VISIBLE);
            tv_select_city.setVisibility(View.VISIBLE);
            tv_select_district.setVisibility(View.VISIBLE);
            tv_province.setText(addressRequest.province);
            tv_city.setText(addressRequest.city);
            tv_district.setText(addressRequest.district);


            // For Hong Kong the province picker only ever offers one entry, so its index is fixed
            // at 0; the city level is the top hongKong list itself.
            selectOneIndex = 0;


            // City index: position of city_name in hongKong; the district loop below then searches
            // that city's own list.
            for (int i = 0; i < cityBean.hongKong.size(); i++) {
                if (cityBean.hongKong.get(i).name.equals(city_name)) {
                    selectTwoIndex = i;
                    break;
                }
            }

            for (int i = 0; i < cityBean.hongKong.get(selectTwoIndex).city.size(); i++) {
                // distract_name is on the left, so a null district name in the tree compares as
                // not equal instead of throwing.
                if (distract_name.equals(cityBean.hongKong.get(selectTwoIndex).city.get(i).name)) {
                    selectThreeIndex = i;
                    break;
                }
            }


        } else if ("澳门".equals(country_name)) {
            // 展现3个选项
            tv_select_province.setVisibility(View.VISIBLE);
            tv_select_city.setVisibility(View.VISIBLE);
            tv_select_district.setVisibility(View.VISIBLE);
            tv_province.setText(addressRequest.province);
            tv_city.setText(addressRequest.city);
            tv_district.setText(addressRequest.district);

            // Same layout as Hong Kong: a single province entry at 0, cities from aomen, districts
            // from each city's own list.
            selectOneIndex = 0;

            LogUtil.e("length  >>>>> " + cityBean.aomen.size());
            for (int i = 0; i < cityBean.aomen.size(); i++) {
                if (cityBean.aomen.get(i).name.equals(city_name)) {
                    selectTwoIndex = i;
                    break;
                }
            }

            LogUtil.e(" selectTwoIndex  >>> " + selectTwoIndex + "   " + cityBean.aomen.get(selectTwoIndex).city.size());
            // Finds the saved district inside the Macau city chosen above; selectThreeIndex keeps
            // its earlier value when there is no match.
            for (int i = 0; i < cityBean.aomen.get(selectTwoIndex).city.size(); i++) {
                if (distract_name.equals(cityBean.aomen.get(selectTwoIndex).city.get(i).name)) {
                    selectThreeIndex = i;
                    break;
                }
            }

            LogUtil.e("selectThreeIndex  >>>>> " + selectThreeIndex);

        } else if ("台湾".equals(country_name)) {
            // 展现3个选项
            tv_select_province.setVisibility(View.VISIBLE);
            tv_select_city.setVisibility(View.VISIBLE);
            tv_select_district.setVisibility(View.VISIBLE);
            tv_province.setText(addressRequest.province);
            tv_city.setText(addressRequest.city);
            tv_district.setText(addressRequest.district);

            // Taiwan follows the same single-province shape, with cities from the Taiwan list.
            selectOneIndex = 0;

            for (int i = 0; i < cityBean.Taiwan.size(); i++) {
                if (cityBean.Taiwan.get(i).name.equals(city_name)) {
                    selectTwoIndex = i;
                    break;
                }
            }

            // The district search depends on selectTwoIndex from the loop just above, so the two
            // loops must stay in this order.
            for (int i = 0; i < cityBean.Taiwan.get(selectTwoIndex).city.size(); i++) {
                if (distract_name.equals(cityBean.Taiwan.get(selectTwoIndex).city.get(i).name)) {
                    selectThreeIndex = i;
                    break;
                }
            }


        } else {
            // 此处应该选择 其他国家的展示

            // 隐藏起来
            tv_select_province.setVisibility(View.GONE);
            tv_select_city.setVisibility(View.GONE);
            tv_select_district.setVisibility(View.GONE);

            // Other countries have no region levels; setting all three indexes to 0 clears the -1
            // markers so the save checks pass, and the names are sent exactly as loaded from the
            // address.
            selectOneIndex = 0;
            selectTwoIndex = 0;
            selectThreeIndex = 0;

        }

    }


    /**
     * New-address setup: reads the stored country, defaulting to "China" and "中国大陆", so with
     * nothing stored the three-level mainland form is shown with every level unchosen.
     */
    private void selectCityList() {

        country_name_en = SpManager.getInstance().getString(SpManager.KEY_COUNTRY, "China");
        country_name = SpManager.getInstance().getString(SpManager.KEY_COUNTRY_CH, "中国大陆");


        LogUtil.e(">>>>>>>> " + country_name_en + "   " + country_name);
        // Display follows the device language, while both names stay in the fields for the save.
        tv_country.setText(LanguageUtil.MachineLanguageIsCH() ? country_name : country_name_en);
        if ("中国大陆".equals(country_name)) {
            // 中国 展现 3个选项
            tv_select_province.setVisibility(View.VISIBLE);
            tv_select_city.setVisibility(View.VISIBLE);
            tv_select_district.setVisibility(View.VISIBLE);
        } else if ("香港".equals(country_name)) {
            // 展现3个选项
            tv_select_province.setVisibility(View.VISIBLE);
            tv_select_city.setVisibility(View.VISIBLE);
            tv_select_district.setVisibility(View.VISIBLE);
        } else if ("澳门".equals(country_name)) {
            tv_select_province.setVisibility(View.VISIBLE);
            tv_select_city.setVisibility(View.VISIBLE);
            tv_select_district.setVisibility(View.VISIBLE);
        } else if ("台湾".equals(country_name)) {
            tv_select_province.setVisibility(View.VISIBLE);
            tv_select_city.setVisibility(View.VISIBLE);
            tv_select_district.setVisibility(View.VISIBLE);
        } else {
            // 此处应该选择 其他国家的展示
            // 隐藏起来
            tv_select_province.setVisibility(View.GONE);
            tv_select_city.setVisibility(View.GONE);
            tv_select_district.setVisibility(View.GONE);

            // Without region rows, 0 in all three indexes lets the save skip the province, city
            // and district checks.
            selectOneIndex = 0;
            selectTwoIndex = 0;
            selectThreeIndex = 0;

        }

    }

    /**
     * Request 1 is the phone editor and 2 the location picker, matching the startActivityForResult
     * calls in initWidgetActions; results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // 修改电话号码返回来的
                tv_phone.setText(data.getStringExtra("code") + " " + data.getStringExtra("phone"));
            } else if (requestCode == 2) {
                // The picker returns the English and Chinese names under the same keys SpManager
                // uses for the stored country.
                changeCountry(data.getStringExtra(SpManager.KEY_COUNTRY), data.getStringExtra(SpManager.KEY_COUNTRY_CH));
            }
        }
    }

    /**
     * Applies a newly picked country. If the Chinese name equals the current one nothing changes,
     * so picking the same country again keeps the chosen province, city and district.
     */
    private void changeCountry(String country_Eng, String country_Ch) {

        // A different country invalidates every region choice, because the indexes point into a
        // different list of cityBean.
        if (!country_name.equals(country_Ch)) {
            country_name = country_Ch;
            country_name_en = country_Eng;
            tv_province.setText("");
            tv_city.setText("");
            tv_district.setText("");

            // -1 is the "not chosen" marker that the city and district pickers and the save
            // handler check.
            selectOneIndex = -1;
            selectTwoIndex = -1;
            selectThreeIndex = -1;

            province_name = "";
            city_name = "";
            distract_name = "";


            // Same visibility rule as selectCityList; the four Chinese regions show three rows and
            // every other country hides them.
            tv_country.setText(LanguageUtil.MachineLanguageIsCH() ? country_name : country_name_en);
            if ("中国大陆".equals(country_name)) {
                // 中国 展现 3个选项
                tv_select_province.setVisibility(View.VISIBLE);
                tv_select_city.setVisibility(View.VISIBLE);
                tv_select_district.setVisibility(View.VISIBLE);
            } else if ("香港".equals(country_name)) {
                // 展现3个选项
                tv_select_province.setVisibility(View.VISIBLE);
                tv_select_city.setVisibility(View.VISIBLE);
                tv_select_district.setVisibility(View.VISIBLE);
            } else if ("澳门".equals(country_name)) {
                // 展现3个选项
                tv_select_province.setVisibility(View.VISIBLE);
                tv_select_city.setVisibility(View.VISIBLE);
                tv_select_district.setVisibility(View.VISIBLE);
            } else if ("台湾".equals(country_name)) {
                // 展现3个选项
                tv_select_province.setVisibility(View.VISIBLE);
                tv_select_city.setVisibility(View.VISIBLE);
                tv_select_district.setVisibility(View.VISIBLE);
            } else {
                // 此处应该选择 其他国家的展示
                // 隐藏起来
                tv_select_province.setVisibility(View.GONE);
                tv_select_city.setVisibility(View.GONE);
                tv_select_district.setVisibility(View.GONE);

                // 0 instead of -1 lets a country without region rows pass the save checks with
                // empty names.
                selectOneIndex = 0;
                selectTwoIndex = 0;
                selectThreeIndex = 0;

            }

        }

    }


    /**
     * Wires the country, phone, three region pickers, save and default toggle; each picker reads
     * and updates the shared index and name fields.
     */
    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        rl_select_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only types 0 and 1 may change the country; every other type shows a hint and
                // keeps the loaded country.
                if (type == 0 || type == 1) {
                    startActivityForResult(new Intent(AddAddressActivity.this, SelectLocationActivity.class), 2);
                } else {
                    toast(getResources().getString(R.string.add_address_tip_click));
                }
            }
        });
        findViewById(R.id.rl_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 routes the returned code and number into tv_phone in
                // onActivityResult.
                startActivityForResult(new Intent(AddAddressActivity.this, EditAddressPhone.class), 1);
            }
        });
        tv_select_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // dataList is shared by all three pickers and rebuilt on each open, so it only
                // ever holds the level being chosen.
                dataList.clear();
                // 此处要考虑用户是不是 中国大陆以外的用户
                if ("中国大陆".equals(country_name)) {
                    for (int i = 0; i < cityBean.data.size(); i++) {
                        dataList.add(cityBean.data.get(i).name);
                    }
                } else if ("香港".equals(country_name)) {
                    dataList.add("香港");
                } else if ("澳门".equals(country_name)) {
                    dataList.add("澳门");
                } else if ("台湾".equals(country_name)) {
                    dataList.add("台湾");
                }

                // selectOneIndex is passed as the current choice; -1 means nothing is chosen yet.
                areaDialog = new SelectAreaDialog(AddAddressActivity.this, R.style.my_dialog, selectOneIndex, dataList);
                areaDialog.setOnSetReminListener(new SelectAreaDialog.OnSetRemindListener() {
                    @Override
                    public void onClick(int selectIndex, String content) {
                        // Choosing a different province clears city and district, since their
                        // indexes pointed into the old province; choosing the same one keeps them.
                        if (selectOneIndex != selectIndex) {
                            city_name = "";
                            distract_name = "";
                            tv_city.setText(city_name);
                            tv_district.setText(distract_name);
                            selectThreeIndex = -1;
                            selectTwoIndex = -1;

                        }
                        selectOneIndex = selectIndex;
                        province_name = content;
                        tv_province.setText(province_name);

                    }
                });
            }
        });
        tv_select_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // City needs a province first. For mainland the city list is taken from the chosen
                // province; the other regions always list their whole top list.
                if (selectOneIndex == -1) {
                    Toast.makeText(AddAddressActivity.this, getResources().getString(R.string.select_province), Toast.LENGTH_SHORT).show();
                } else {
                    dataList.clear();
                    // 这里应该考虑用户是不是国内用户
                    if ("中国大陆".equals(country_name)) {
                        for (int i = 0; i < cityBean.data.get(selectOneIndex).city.size(); i++) {
                            dataList.add(cityBean.data.get(selectOneIndex).city.get(i).name);
                        }
                    } else if ("香港".equals(country_name)) {
                        // 香港
                        for (int i = 0; i < cityBean.hongKong.size(); i++) {
                            dataList.add(cityBean.hongKong.get(i).name);
                        }
                    } else if ("澳门".equals(country_name)) {
                        // 澳门
                        for (int i = 0; i < cityBean.aomen.size(); i++) {
                            dataList.add(cityBean.aomen.get(i).name);
                        }
                    } else if ("台湾".equals(country_name)) {
                        // 台湾
                        for (int i = 0; i < cityBean.Taiwan.size(); i++) {
                            dataList.add(cityBean.Taiwan.get(i).name);
                        }
                    }
                    // selectTwoIndex is the current choice shown in the dialog, -1 when unset.
                    areaDialog = new SelectAreaDialog(AddAddressActivity.this, R.style.my_dialog, selectTwoIndex, dataList);
                    areaDialog.setOnSetReminListener(new SelectAreaDialog.OnSetRemindListener() {
                        @Override
                        public void onClick(int selectIndex, String content) {
                            // A changed city clears the district for the same reason a changed
                            // province clears the city.
                            if (selectTwoIndex != selectIndex) {
                                distract_name = "";
                                tv_district.setText(distract_name);
                                selectThreeIndex = -1;
                            }
                            city_name = content;
                            selectTwoIndex = selectIndex;
                            tv_city.setText(city_name);

                        }
                    });
                }


            }
        });
        tv_select_district.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks go top-down, so the province message shows before the city message when
                // both are missing.
                if (selectOneIndex == -1) {
                    Toast.makeText(AddAddressActivity.this, getResources().getString(R.string.select_province), Toast.LENGTH_SHORT).show();
                } else {
                    if (selectTwoIndex == -1) {
                        Toast.makeText(AddAddressActivity.this, getResources().getString(R.string.select_city), Toast.LENGTH_SHORT).show();
                    } else {
                        dataList.clear();
                        if ("中国大陆".equals(country_name)) {
                            // Example: province index 0 and city index 2 list the strings in
                            // data[0].city[2].county.
                            for (int i = 0; i < cityBean.data.get(selectOneIndex).city.get(selectTwoIndex).county.size(); i++) {
                                dataList.add(cityBean.data.get(selectOneIndex).city.get(selectTwoIndex).county.get(i));
                            }
                        } else if ("香港".equals(country_name)) {
                            //  香港
                            for (int i = 0; i < cityBean.hongKong.get(selectTwoIndex).city.size(); i++) {
                                dataList.add(cityBean.hongKong.get(selectTwoIndex).city.get(i).name);
                            }
                        } else if ("澳门".equals(country_name)) {
                            //  澳门
                            for (int i = 0; i < cityBean.aomen.get(selectTwoIndex).city.size(); i++) {
                                dataList.add(cityBean.aomen.get(selectTwoIndex).city.get(i).name);
                            }
                        } else if ("台湾".equals(country_name)) {
                            //  台湾
                            for (int i = 0; i < cityBean.Taiwan.get(selectTwoIndex).city.size(); i++) {
                                dataList.add(cityBean.Taiwan.get(selectTwoIndex).city.get(i).name);
                            }
                        }
                        areaDialog = new SelectAreaDialog(AddAddressActivity.this, R.style.my_dialog, selectThreeIndex, dataList);
                        areaDialog.setOnSetReminListener(new SelectAreaDialog.OnSetRemindListener() {
                            @Override
                            public void onClick(int selectIndex, String content) {
                                // Last level, so nothing below needs clearing.
                                selectThreeIndex = selectIndex;
                                distract_name = content;
                                tv_district.setText(distract_name);
                            }
                        });
                    }
                }

            }
        });
        // Save: validates the form, then submits through addAddressConnext.
        topView.setTopBarTitleViewListener(new TopView.TopBarTitleViewListener() {
            @Override
            public void onClickRight(View view) {

                String name = edit_name.getText().toString().trim();
                String phoneStr = tv_phone.getText().toString().trim();
                String address = edit_detail_address.getText().toString().trim();
                // Encodes the toggle as 2 (default) or 1, matching the decoding at prefill.
                int isDefault = isSetDefault ? 2 : 1;

                // Checks run in order and only the first failure is shown; the three index checks
                // catch any level still at -1.
                if (TextUtils.isEmpty(name)) {
                    showTast(getResources().getString(R.string.edit_name));
                } else if (TextUtils.isEmpty(phoneStr)) {
                    showTast(getResources().getString(R.string.please_edit_phone));
                } else if (selectOneIndex == -1) {
                    showTast(getResources().getString(R.string.select_province));
                } else if (selectTwoIndex == -1) {
                    showTast(getResources().getString(R.string.select_city));
                } else if (selectThreeIndex == -1) {
                    showTast(getResources().getString(R.string.select_district));
                } else if (TextUtils.isEmpty(address)) {
                    showTast(getResources().getString(R.string.edit_address_detail));
                } else {
                    // The four Chinese regions are sent by Chinese name; any other country is sent
                    // by its English name, e.g. country_name "香港" sends "香港", while a country
                    // whose Chinese name is none of the four sends country_name_en.
                    String country_name_con = "中国大陆".equals(country_name) || "澳门".equals(country_name) || "台湾".equals(country_name) || "香港".equals(country_name) ? country_name : country_name_en;
                    // addressId is empty for a new address and the loaded id when editing.
                    addAddressConnext(addressId, name, phoneStr, country_name_con, province_name, city_name, distract_name, address, isDefault);
                }

            }
        });
        iv_set_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggling is always allowed except turning the flag off in type 2. Trace: type 2
                // with isSetDefault true leaves it true; type 2 with false flips to true; any
                // other type flips either way.
                if (!isSetDefault || type != 2) {
                    isSetDefault = !isSetDefault;
                    iv_set_address.setSelected(isSetDefault);
                }


            }
        });
    }

    /**
     * Sends the address and reacts to the result: network errors and null models show a toast,
     * code 200 closes or returns the address depending on type, and any other code goes to
     * CodeUtil.
     */
    private void addAddressConnext(String addressId, String name, String phoneStr, String countryName, String province, String city, String district,
                                   String address, int isDefault) {
        // The progress dialog is dismissed in onError and at the start of onNext, so every reply
        // closes it.
        showDialog();
        APIService.set(new Observer<AddAddressModel>() {
                           @Override
                           public void onCompleted() {

                           }

                           @Override
                           public void onError(Throwable e) {
                               dismissDialog();
                               showTast(getResources().getString(R.string.net_not_work));
                           }

                           @Override
                           public void onNext(AddAddressModel model) {
                               dismissDialog();
                               if (model != null) {
                                   if (model.code == 200) {

                                       // Types 0, 1, 4 and 5 just close; a successful save in any
                                       // type not listed here leaves the page open.
                                       if (type == 0 || type == 1 || type == 4 || type == 5) {
                                           finish();
                                       } else if (type == 6) {
                                           // Local copy shadowing the field, built from the
                                           // submitted values plus the server's addressId so the
                                           // caller receives the saved address.
                                           AddressRequest addressRequest = new AddressRequest();
                                           addressRequest.addressId = model.addressId;
                                           addressRequest.receiverName = name;
                                           addressRequest.cellphone = phoneStr;
                                           addressRequest.country = countryName;
                                           addressRequest.province = province;
                                           addressRequest.city = city;
                                           addressRequest.district = district;
                                           addressRequest.address = address;
                                           addressRequest.isDefault = isDefault;
                                           Intent intent = new Intent();
                                           // addressType 1 and the address extra are what the
                                           // caller reads from the RESULT_OK intent.
                                           intent.putExtra("addressType", 1);
                                           intent.putExtra("address", addressRequest);
                                           setResult(RESULT_OK, intent);
                                           finish();
                                       }

                                   } else {
                                       // Non-200 codes are handed to CodeUtil with the whole
                                       // model.
                                       CodeUtil.getErrorCode(AddAddressActivity.this, model);
                                   }
                               } else {
                                   showTast(getResources().getString(R.string.net_not_work));
                               }
                           }
                       }


                , addressId, name, phoneStr, countryName, province, city, district, address, isDefault);


    }

    /**
     * Short toast helper used by the save checks and the network callbacks.
     */
    private void showTast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog here as well, in case a request is still running when the
        // page is destroyed.
        dismissDialog();
    }
}
