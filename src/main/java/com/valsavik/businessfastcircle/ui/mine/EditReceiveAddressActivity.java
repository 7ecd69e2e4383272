/*
 * Lets the user create a new delivery address or change an existing one, depending on the
 * "operate_type" extra that open() puts in the launching Intent. On start, initData fills the form
 * from the passed ReceiveAddressBean in edit mode. It then requests the province, city and area
 * tree, which getArea flattens into parallel nested lists for a three-column options picker.
 * Picking an entry stores the chosen names in mSelectProvince, mSelectCity and mSelectArea. The
 * save button sends these, with the trimmed text fields, through addReceiveAddress or
 * editReceiveAddress. A successful save posts an UpdateReceiveAddressEvent on the default EventBus
 * and closes the screen.
 */
package com.valsavik.businessfastcircle.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.CountyBean;
import com.valsavik.businessfastcircle.bean.ReceiveAddressBean;
import com.valsavik.businessfastcircle.event.UpdateReceiveAddressEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.CommonUtil;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.KeyboardUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 编辑收货地址
 */
public class EditReceiveAddressActivity extends BaseActivity {
    private final static String TAG = "EditReceiveAddressActiv";
    /**
     * Values of the "operate_type" extra. initData falls back to TYPE_ADD when the extra is
     * absent, and onClick chooses the save request by this value.
     */
    public static final int TYPE_ADD = 0;
    public static final int TYPE_EDIT = 1;

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;
    private EditText mReceiverET;
    private EditText mContactPhoneET;
    private TextView mAreaTV;
    private EditText mDetailAddressET;

    private OptionsPickerView mDeliveryPlacePicker;//收货地点选择
    /**
     * The six option lists are parallel. Index i in the province lists, [i][j] in the city lists
     * and [i][j][k] in the area lists describe the same entry, once as a bean and once as its
     * display name. Only getArea appends to them, and it is called from initData.
     */
    private ArrayList<CountyBean.Province> mProvinceOption = new ArrayList<>();
    private ArrayList<ArrayList<CountyBean.City>> mCityOption = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<CountyBean.Area>>> mAreaOption = new ArrayList<>();
    private ArrayList<String> mProvinceNameOption = new ArrayList<>();
    private ArrayList<ArrayList<String>> mCityNameOption = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> mAreaNameOption = new ArrayList<>();

    /**
     * Set from the Intent in initData; it decides whether saving adds a new address or edits the
     * one in mReceiveAddressBean.
     */
    private int mOperateType = TYPE_ADD;
    /**
     * Null until the edit prefill or a picker choice sets it, and onClick treats a null province
     * as no area chosen yet. City and area may hold empty strings when the picker lands on a
     * placeholder entry built by getArea.
     */
    private String mSelectProvince;
    private String mSelectCity;
    private String mSelectArea;
    /**
     * Read only when mOperateType is TYPE_EDIT. editReceiveAddress updates this same object after
     * a successful save and posts it in the event.
     */
    private ReceiveAddressBean mReceiveAddressBean;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_receive_address;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.receive_address));
        mOperateTV = (TextView) byId(R.id.tv_layout_top_bar_operate);
        mOperateTV.setText(getString(R.string.save));
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
        mReceiverET = (EditText) byId(R.id.et_activity_edit_receive_address_receiver);
        mContactPhoneET = (EditText) byId(R.id.et_activity_edit_receive_address_phone);
        mAreaTV = (TextView) byId(R.id.tv_activity_edit_receive_address_area);
        mDetailAddressET = (EditText) byId(R.id.et_activity_edit_receive_address_detail);
    }

    @Override
    public void initData() {
        // A missing extra leaves the screen in add mode, and the bean is then not read at all.
        mOperateType = getIntent().getIntExtra("operate_type", TYPE_ADD);
        mReceiveAddressBean = getIntent().getParcelableExtra("receive_address");
        if (mOperateType == TYPE_EDIT) {
            mReceiverET.setText(mReceiveAddressBean.getReceiverName());
            mContactPhoneET.setText(mReceiveAddressBean.getPhone());
            mSelectProvince = mReceiveAddressBean.getProvinceName();
            mSelectCity = mReceiveAddressBean.getCityName();
            mSelectArea = mReceiveAddressBean.getAreaName();
            // Names are joined with no separator, the same format the picker writes; province "A",
            // city "B" and area "C" show as "ABC".
            mAreaTV.setText(mSelectProvince + mSelectCity + mSelectArea);
            mDetailAddressET.setText(mReceiveAddressBean.getDetailAddress());
        }
        // Runs in both modes, so the picker has data whether or not the form was prefilled. The
        // request is asynchronous, so the option lists stay empty until its response has been
        // parsed.
        getArea();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
        mAreaTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_layout_top_bar_operate:
                // Inputs are trimmed, so a field holding only spaces counts as empty. Checks run
                // in order and stop at the first failure: name, phone present, phone format via
                // CommonUtil.isPhone, area chosen, then detail address.
                String receiverName = mReceiverET.getText().toString().trim();
                String contactPhone = mContactPhoneET.getText().toString().trim();
                String detailAddress = mDetailAddressET.getText().toString().trim();
                if (TextUtils.isEmpty(receiverName)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_receiver_name));
                } else if (TextUtils.isEmpty(contactPhone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_contact_phone));
                } else if (!CommonUtil.isPhone(contactPhone)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_correct_phone));
                } else if (mSelectProvince == null) {
                    // No area has been picked yet, so the picker is opened to choose one.
                    KeyboardUtil.hideSoftInput(mActivity);
                    showAddressSelectPickerView();
                } else if (TextUtils.isEmpty(detailAddress)) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_detail_address));
                } else {
                    // There is no default branch, so a type other than TYPE_ADD or TYPE_EDIT
                    // passes every check but sends no request.
                    switch (mOperateType){
                        case TYPE_ADD:
                            addReceiveAddress();
                            break;
                        case TYPE_EDIT:
                            editReceiveAddress();
                            break;

                    }
                }
                break;
            case R.id.tv_activity_edit_receive_address_area:
                // Closes the soft keyboard before the picker is shown, the same step the save path
                // takes when it opens the picker.
                KeyboardUtil.hideSoftInput(mActivity);
                showAddressSelectPickerView();
                break;
        }
    }

    /**
     * 选择送货地点
     */
    private void showAddressSelectPickerView() {
        // A new picker is built on each call from the lists as they are at that moment. If the
        // area request has not returned yet, the lists handed to it are still empty.
        OptionsPickerView deliveryPlacePicker = new OptionsPickerBuilder(mActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The three indices address the parallel lists in step, so the shown text and the
                // saved names come from the same entry. For options1=0, options2=1 and options3=2,
                // the text is mProvinceNameOption[0] + mCityNameOption[0][1] +
                // mAreaNameOption[0][1][2], and the saved names are read from the bean lists at
                // the same positions.
                String address = mProvinceNameOption.get(options1) + mCityNameOption.get(options1).get(options2) + mAreaNameOption.get(options1).get(options2).get(options3);
                mAreaTV.setText(address);
                mSelectProvince = mProvinceOption.get(options1).getName();
                mSelectCity = mCityOption.get(options1).get(options2).getName();
                mSelectArea = mAreaOption.get(options1).get(options2).get(options3).getName();
            }
        }).build();
        // Passing all three levels links the columns: the city column shows the sublist of the
        // chosen province, and the area column shows the sublist of the chosen city.
        deliveryPlacePicker.setPicker(mProvinceNameOption, mCityNameOption, mAreaNameOption);
        deliveryPlacePicker.show();
    }

    /**
     * 获取地区
     */
    private void getArea() {
        // The county request carries an empty parameter map, which still goes through
        // RequestManager.encryptParams like the other requests in this class.
        Map<String, String> map = new HashMap<>();
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getCounty(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // Called on both the success and the error path, so any progress dialog is
                        // hidden whatever the outcome.
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int statu = jsonObject.getInt("code");
                            // Only code 0 is parsed. Any other code shows the server's info text
                            // and leaves the option lists empty.
                            if (statu == 0) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                JSONArray jsonArray1 = jsonObject1.getJSONArray("provList");
                                // Each province is appended to both province lists first. Its city
                                // and area lists are appended once the inner loops finish, so
                                // every level uses the same index i for that province.
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                                    CountyBean.Province province = new CountyBean.Province();
                                    province.setId(jsonObject2.getString("id"));
                                    province.setName(jsonObject2.getString("name"));
                                    mProvinceOption.add(province);
                                    mProvinceNameOption.add(province.getName());

                                    JSONArray cityArrays = jsonObject2.getJSONArray("cityList");
                                    ArrayList<CountyBean.City> cityList = new ArrayList<>();
                                    ArrayList<String> cityNameList = new ArrayList<>();
                                    ArrayList<ArrayList<CountyBean.Area>> areaList = new ArrayList<>();
                                    ArrayList<ArrayList<String>> areaNameList = new ArrayList<>();
                                    // A province with no cities still gets one city with an empty
                                    // id and name, holding one empty area, so index 0 is valid for
                                    // options2 and options3. Picking it stores empty strings for
                                    // city and area.
                                    if (cityArrays.length() == 0) {
                                        CountyBean.City city = new CountyBean.City();
                                        city.setId("");
                                        city.setName("");
                                        cityList.add(city);
                                        cityNameList.add(city.getName());
                                        ArrayList<CountyBean.Area> areas = new ArrayList<>();
                                        ArrayList<String> areaNames = new ArrayList<>();
                                        CountyBean.Area area = new CountyBean.Area();
                                        area.setId("");
                                        area.setName("");
                                        areas.add(area);
                                        areaNames.add(area.getName());
                                        areaList.add(areas);
                                        areaNameList.add(areaNames);
                                    }
                                    // Does not run when cityArrays is empty, so in that case the
                                    // placeholder above is the only city.
                                    for (int j = 0; j < cityArrays.length(); j++) {
                                        JSONObject jsonObject3 = cityArrays.getJSONObject(j);
                                        CountyBean.City city = new CountyBean.City();
                                        city.setId(jsonObject3.getString("id"));
                                        city.setName(jsonObject3.getString("name"));
                                        cityList.add(city);
                                        cityNameList.add(city.getName());
                                        JSONArray areaArrays = jsonObject3.getJSONArray("areaList");
                                        ArrayList<CountyBean.Area> areas = new ArrayList<>();
                                        ArrayList<String> areaNames = new ArrayList<>();
                                        for (int k = 0; k < areaArrays.length(); k++) {
                                            JSONObject jsonObject4 = areaArrays.getJSONObject(k);
                                            CountyBean.Area area = new CountyBean.Area();
                                            area.setId(jsonObject4.getString("id"));
                                            area.setName(jsonObject4.getString("name"));
                                            areas.add(area);
                                            areaNames.add(area.getName());
                                        }
                                        // A city with no areas gets one placeholder area with an
                                        // empty id and name, keeping index 0 valid for options3.
                                        if (areaArrays.length() == 0) {
                                            CountyBean.Area area = new CountyBean.Area();
                                            area.setId("");
                                            area.setName("");
                                            areas.add(area);
                                            areaNames.add(area.getName());
                                        }
                                        areaList.add(areas);
                                        areaNameList.add(areaNames);
                                    }
                                    mCityOption.add(cityList);
                                    mCityNameOption.add(cityNameList);
                                    mAreaOption.add(areaList);
                                    mAreaNameOption.add(areaNameList);
                                }
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, error.getMessage());
                        // The connectivity check only chooses which message to show; nothing is
                        // retried.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 添加收货地址
     */
    private void addReceiveAddress() {
        Map<String, String> map = new HashMap<>();
        // The user id comes from AccountManager.sUserBean. The field texts are trimmed again here,
        // giving the same values onClick checked.
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("name", mReceiverET.getText().toString().trim());
        map.put("phone", mContactPhoneET.getText().toString().trim());
        map.put("prov", mSelectProvince);
        map.put("city", mSelectCity);
        map.put("area", mSelectArea);
        map.put("address", mDetailAddressET.getText().toString().trim());
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .addReceiveAddress(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int statu = jsonObject.getInt("code");
                            if (statu == 0) {
                                // The value is discarded, but getString throws JSONException when
                                // "data" is absent. A code-0 reply without it therefore ends in
                                // the data_exception toast, and the screen stays open.
                                jsonObject.getString("data");
                                ToastUtil.showShort(mActivity, getString(R.string.save_success));
                                //发送更新地址Event
                                EventBus.getDefault().post(new UpdateReceiveAddressEvent());
                                finish();
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, error.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * 编辑收货地址
     */
    private void editReceiveAddress() {
        Map<String, String> map = new HashMap<>();
        // An edit is keyed by the bean's id, whereas adding sends the user id instead.
        map.put("addressId", mReceiveAddressBean.getId());
        map.put("name", mReceiverET.getText().toString().trim());
        map.put("phone", mContactPhoneET.getText().toString().trim());
        map.put("prov", mSelectProvince);
        map.put("city", mSelectCity);
        map.put("area", mSelectArea);
        map.put("address", mDetailAddressET.getText().toString().trim());
        LogUtil.e(TAG, map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .editReceiveAddress(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            int statu = jsonObject.getInt("code");
                            if (statu == 0) {
                                jsonObject.getString("data");
                                // The bean is changed only after the server accepts the edit,
                                // using the same trimmed values that were sent, so the posted bean
                                // matches what was saved.
                                mReceiveAddressBean.setReceiverName(mReceiverET.getText().toString().trim());
                                mReceiveAddressBean.setPhone(mContactPhoneET.getText().toString().trim());
                                mReceiveAddressBean.setProvinceName(mSelectProvince);
                                mReceiveAddressBean.setCityName(mSelectCity);
                                mReceiveAddressBean.setAreaName(mSelectArea);
                                mReceiveAddressBean.setDetailAddress(mDetailAddressET.getText().toString().trim());
                                //发送接收更新地址Event
                                UpdateReceiveAddressEvent updateReceiveAddressEvent = new UpdateReceiveAddressEvent();
                                updateReceiveAddressEvent.setReceiveAddressBean(mReceiveAddressBean);
                                EventBus.getDefault().post(updateReceiveAddressEvent);
                                finish();
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, error.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * Starts the screen without a bean, which suits TYPE_ADD, because initData reads the bean only
     * in TYPE_EDIT.
     */
    public static void open(Activity activity, int type) {
        Intent intent = new Intent(activity, EditReceiveAddressActivity.class);
        intent.putExtra("operate_type", type);
        activity.startActivity(intent);
    }

    /**
     * Passes the address as a Parcelable under "receive_address", which initData reads back in
     * TYPE_EDIT to prefill the form and later to get the id for the edit request.
     */
    public static void open(Activity activity, int type, ReceiveAddressBean receiveAddressBean) {
        Intent intent = new Intent(activity, EditReceiveAddressActivity.class);
        intent.putExtra("operate_type", type);
        intent.putExtra("receive_address", receiveAddressBean);
        activity.startActivity(intent);
    }
}
