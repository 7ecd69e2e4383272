/*
 * Declares the app's HTTP API as a Retrofit service, where each abstract method stands for one
 * server endpoint whose relative path is joined to the base URL of the Retrofit instance that
 * builds the implementation. Nearly every method is a form-url-encoded POST, so the caller's map
 * entries are sent as the request body's fields. Most responses come back as a raw String body for
 * the caller to parse, while the four secondStep album and follow methods return a Result object.
 * Three third-party login methods add a request header named urlname, set to wechat or weibo; the
 * Weibo user lookup is the only GET and sends its map as URL query parameters. Some endpoints are
 * shared: collectProduct and getProductEvaluate both post to getCommentList, and shopDetail and
 * getShopDetail both post to shopDetail, so changing one path leaves its twin unchanged.
 */
package com.valsavik.businessfastcircle.net;

import com.valsavik.businessfastcircle.bean.Result;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Retrofit only checks each method when it is first called, so the Retrofit instance needs
 * converters that can produce both String and Result, or that first call throws. For FieldMap and
 * QueryMap parameters, Retrofit throws if the map itself is null or holds a null key or value, so
 * callers must fill every entry before calling. Each returned Call runs once, through execute or
 * enqueue; to send the same request again, clone it.
 */
public interface RetrofitRequestInterface
{
    //1、获取验证码
    @FormUrlEncoded
    @POST("social/getVerifyCode.do")
    Call<String> getCode(@FieldMap Map<String , String> map);

    //2、注册
    @FormUrlEncoded
    @POST("social/register.do")
    Call<String> register(@FieldMap Map<String , String> map);

    //3、登录
    @FormUrlEncoded
    @POST("social/login.do")
    Call<String> login(@FieldMap Map<String , String> map);

    //第三方登录
    @FormUrlEncoded
    @POST("social/thirdPartyLogin.do")
    Call<String> thirdPartLogin(@FieldMap Map<String , String> map);

    //第三方绑定手机
    @FormUrlEncoded
    @POST("social/thirdPartyBind.do")
    Call<String> bindPhone(@FieldMap Map<String , String> map);

    //7、验证支付密码
    @FormUrlEncoded
    @POST("social/validatePayPwd.do")
    Call<String> validatePayPwd(@FieldMap Map<String , String> map);

   //9、动态首页
    @FormUrlEncoded
    @POST("social/getOtherDynamic.do")
    Call<String> getOtherDynamic(@FieldMap Map<String , String> map);

    //12. 我的动态首页
    @FormUrlEncoded
    @POST("social/getMyDynamic.do")
    Call<String> getDynamicHomepage(@FieldMap Map<String , String> map);

    //10、查看个人动态（动态维度）
    @FormUrlEncoded
    @POST("social/getOnlyMyDynamic.do")
    Call<String> getOnlyMyDynmaic(@FieldMap Map<String , String> map);

    //13、搜索关键字获取动态
    @FormUrlEncoded
    @POST("social/searchFriendDynamic.do")
    Call<String> searchDynamic(@FieldMap Map<String , String> map);

    //14、发布动态
    @FormUrlEncoded
    @POST("social/saveDynamic.do")
    Call<String> publishDynamic(@FieldMap Map<String , String> map);

    //10. 动态评论、消息评论
    @FormUrlEncoded
    @POST("social/saveComment.do")
    Call<String> commentDynamic(@FieldMap Map<String , String> map);

    //11. 删除动态评论
    @FormUrlEncoded
    @POST("social/delComment.do")
    Call<String> deleteDynamicComment(@FieldMap Map<String , String> map);

    //动态点赞
    @FormUrlEncoded
    @POST("social/saveGivelike.do")
    Call<String> likeDynamic(@FieldMap Map<String , String> map);

    //13.删除动态消息
    @FormUrlEncoded
    @POST("social/delDynamic.do")
    Call<String> deleteDynamic(@FieldMap Map<String , String> map);

    //16、查询个人资料信息
    @FormUrlEncoded
    @POST("social/getUserInfoById.do")
    Call<String> getUserInfoById(@FieldMap Map<String , String> map);

    //18、保存记事
    @FormUrlEncoded
    @POST("social/saveNotepad.do")
    Call<String> saveNotepad(@FieldMap Map<String , String> map);

    //19、编辑记事
    @FormUrlEncoded
    @POST("social/editNotepad.do")
    Call<String> editNotepad(@FieldMap Map<String , String> map);

    //19、删除记事
    @FormUrlEncoded
    @POST("social/delNotepad.do")
    Call<String> delNotepad(@FieldMap Map<String , String> map);

    //获取我的记事
    @FormUrlEncoded
    @POST("social/getMyNotepad.do")
    Call<String> getMyNotepad(@FieldMap Map<String , String> map);

    //26、常见问题反馈
    @FormUrlEncoded
    @POST("social/saveFeedback.do")
    Call<String> saveFeedback(@FieldMap Map<String , String> map);

    //关于我们
    @FormUrlEncoded
    @POST("social/getAboutUs.do")
    Call<String> getAboutUs(@FieldMap Map<String , String> map);

    //28、查找好友（用户信息）
    @FormUrlEncoded
    @POST("chat/searchAllUser.do")
    Call<String> searchAllUser(@FieldMap Map<String , String> map);

    //搜索好友
    @FormUrlEncoded
    @POST("chat/getFriendBySearch.do")
    Call<String> getFriendBySearch(@FieldMap Map<String , String> map);

    //29、加好友申请
    @FormUrlEncoded
    @POST("chat/setUserFriend.do")
    Call<String> setUserFriend(@FieldMap Map<String , String> map);

    //30、好友申请记录
    @FormUrlEncoded
    @POST("chat/getFriendApplyRecord.do")
    Call<String> getFriendApplyRecord(@FieldMap Map<String , String> map);


    //31、删除好友
    @FormUrlEncoded
    @POST("chat/delUserFriend.do")
    Call<String> delUserFriend(@FieldMap Map<String , String> map);

    //40、获取所有好友
    @FormUrlEncoded
    @POST("chat/getMyAllFriend.do")
    Call<String> getMyAllFriend(@FieldMap Map<String , String> map);

    //41、获取邀请记录ByGroupId
    @FormUrlEncoded
    @POST("chat/getInviteRecordByGroupId.do")
    Call<String> getInviteRecordByGroupId(@FieldMap Map<String , String> map);

    //42、附近的人
    @FormUrlEncoded
    @POST("chat/searchNearByUser.do")
    Call<String> searchNearByUser(@FieldMap Map<String , String> map);

    //43、批量修改好友
    @FormUrlEncoded
    @POST("chat/batchUpdUserFriend.do")
    Call<String> batchUpdUserFriend(@FieldMap Map<String , String> map);

    //44、获取用户信息（详情）
    @FormUrlEncoded
    @POST("chat/getUserFriendInfo.do")
    Call<String> getUserFriendInfo(@FieldMap Map<String , String> map);

    //45、获取邀请记录ById
    @FormUrlEncoded
    @POST("chat/getInviteRecordById.do")
    Call<String> getInviteRecordById(@FieldMap Map<String , String> map);

    //保存邀请记录
    @FormUrlEncoded
    @POST("chat/saveInviteRecord.do")
    Call<String> saveInviteRecord(@FieldMap Map<String , String> map);

    //46、接受群邀请/同意好友申请
    @FormUrlEncoded
    @POST("chat/agreeFriendApply.do")
    Call<String> agreeFriendApply(@FieldMap Map<String , String> map);

    //47、我的消息
    @FormUrlEncoded
    @POST("chat/getMyMessage.do")
    Call<String> getMyMessage(@FieldMap Map<String , String> map);

    //48、已读接口
    @FormUrlEncoded
    @POST("chat/readMessage.do")
    Call<String> readMessage(@FieldMap Map<String , String> map);

    //搜索商家
    @FormUrlEncoded
    @POST("chat//getMerchantBySearch.do")
    Call<String> getMerchantBySearch(@FieldMap Map<String , String> map);

    //50、推客
    @FormUrlEncoded
    @POST("chat/getPushById.do")
    Call<String> getPushById(@FieldMap Map<String , String> map);

    //51、记事收藏
    @FormUrlEncoded
    @POST("chat/smsCollect.do")
    Call<String> smsCollect(@FieldMap Map<String , String> map);

    //52、获取记事收藏
    @FormUrlEncoded
    @POST("chat/getMySmsCollect.do")
    Call<String> getMySmsCollect(@FieldMap Map<String , String> map);

    //53、删除收藏
    @FormUrlEncoded
    @POST("chat/cancelCollect.do")
    Call<String> deleteCollect(@FieldMap Map<String , String> map);

    //54、保存群
    @FormUrlEncoded
    @POST("chat/saveUserGroup.do")
    Call<String> saveUserGroup(@FieldMap Map<String , String> map);

    //删除群
    @FormUrlEncoded
    @POST("chat/delUserGroup.do")
    Call<String> delUserGroup(@FieldMap Map<String , String> map);

    //4. 获取所有的商家
    @FormUrlEncoded
    @POST("chat/getAllMerchant.do")
    Call<String> getAllMerchant(@FieldMap Map<String , String> map);

    //保存好友申请记录
    @FormUrlEncoded
    @POST("chat/saveFriendApplyRecord.do")
    Call<String> saveFriendApplyRecord(@FieldMap Map<String , String> map);

    //保存群
    @FormUrlEncoded
    @POST("chat/saveGroup.do")
    Call<String> saveGroup(@FieldMap Map<String , String> map);

    //通过多个群id获取群信息
    @FormUrlEncoded
    @POST("chat/getMyUserGroup.do")
    Call<String> getMyUserGroup(@FieldMap Map<String , String> map);

    //通过群id获取群信息
    @FormUrlEncoded
    @POST("chat/getGroupById.do")
    Call<String> getGroupById(@FieldMap Map<String , String> map);

    //获取群设置
    @FormUrlEncoded
    @POST("chat/getGroupSet.do")
    Call<String> getGroupSet(@FieldMap Map<String , String> map);

    //获取群成员信息
    @FormUrlEncoded
    @POST("chat/getGroupUserInfo.do")
    Call<String> getGroupUserInfo(@FieldMap Map<String , String> map);

    //获取群成员列表
    @FormUrlEncoded
    @POST("chat/getUserListByGroupId.do")
    Call<String> getUserListByGroupId(@FieldMap Map<String , String> map);

    //修改群信息
    @FormUrlEncoded
    @POST("chat/setGroup.do")
    Call<String> setGroup(@FieldMap Map<String , String> map);

    //设置邀请记录
    @FormUrlEncoded
    @POST("chat/setInviteRecord.do")
    Call<String> setInviteRecord(@FieldMap Map<String , String> map);

    //发红包
    @FormUrlEncoded
    @POST("chat/sendRed.do")
    Call<String> sendRed(@FieldMap Map<String , String> map);

    //发红包
    @FormUrlEncoded
    @POST("chat/sendRed2.do")
    Call<String> sendRed2(@FieldMap Map<String , String> map);

    //领取红包
    @FormUrlEncoded
    @POST("chat/recieveRed.do")
    Call<String> recieveRed(@FieldMap Map<String , String> map);

    //获取红包信息
    @FormUrlEncoded
    @POST("chat/getRedByUuid.do")
    Call<String> getRedByUuid(@FieldMap Map<String , String> map);

    //我的红包记录
    @FormUrlEncoded
    @POST("chat/getMyRedRecord.do")
    Call<String> getMyRedRecord(@FieldMap Map<String , String> map);

    //接收转账
    @FormUrlEncoded
    @POST("chat/recieveTransfer.do")
    Call<String> recieveTransfer(@FieldMap Map<String , String> map);

    //获取转账信息
    @FormUrlEncoded
    @POST("chat/getTransferByUuid.do")
    Call<String> getTransferByUuid(@FieldMap Map<String , String> map);

    //我的黑名单
    @FormUrlEncoded
    @POST("social/getMyBlacklist.do")
    Call<String> getMyBlacklist(@FieldMap Map<String , String> map);

    //获取商家所有的订单信息
    @FormUrlEncoded
    @POST("sykq/product/getAllOrderByShopId")
    Call<String> getAllOrderByShopId(@FieldMap Map<String , String> map);

    //进入商家详情
    @FormUrlEncoded
    @POST("sykq/product/shopDetail")
    Call<String> shopDetail(@FieldMap Map<String , String> map);

    //投诉用户
    @FormUrlEncoded
    @POST("chat/complainUser.do")
    Call<String> complainUser(@FieldMap Map<String , String> map);

    //修改身份信息
    @FormUrlEncoded
    @POST("social/editIdentificate.do")
    Call<String> editIdentificate(@FieldMap Map<String , String> map);

    //获取手机信息
    @FormUrlEncoded
    @POST("chat/getPhoneInfo2.do")
    Call<String> getPhoneInfo(@FieldMap Map<String , String> map);

    //查看快递动态
    @FormUrlEncoded
    @POST("sykq/product/getTransInfo")
    Call<String> getTransInfo(@FieldMap Map<String , String> map);

    //快递公司
    @FormUrlEncoded
    @POST("sykq/product/getTransCompany")
    Call<String> getTransCompany(@FieldMap Map<String , String> map);

    //提交快递信息
    @FormUrlEncoded
    @POST("sykq/product/submitTransInfo")
    Call<String> submitTransInfo(@FieldMap Map<String , String> map);

    //添加快递留言
    @FormUrlEncoded
    @POST("sykq/product/addTransMessage")
    Call<String> addTransMessage(@FieldMap Map<String , String> map);

    //提现到银行卡
    @FormUrlEncoded
    @POST("sykq/product/cashBankData")
    Call<String> cashBankData(@FieldMap Map<String , String> map);

    //取消订单
    @FormUrlEncoded
    @POST("sykq/product/cancelOrder")
    Call<String> cancelOrder(@FieldMap Map<String , String> map);

    //用户全部订单
    @FormUrlEncoded
    @POST("sykq/product/getAllOrderByUserId")
    Call<String> getAllOrderByUserId(@FieldMap Map<String , String> map);

    //订单详情
    @FormUrlEncoded
    @POST("sykq/product/getOrderDetail")
    Call<String> getOrderDetail(@FieldMap Map<String , String> map);

    //修改商家信息
    @FormUrlEncoded
    @POST("sykq/product/modifyShopInfo")
    Call<String> modifyShopInfo(@FieldMap Map<String , String> map);

    //收藏商家
    @FormUrlEncoded
    @POST("sykq/product/getCollected")
    Call<String> collect(@FieldMap Map<String , String> map);

    //取消收藏商家
    @FormUrlEncoded
    @POST("sykq/product/cancelCollect")
    Call<String> cancelCollect(@FieldMap Map<String , String> map);

    //全部商品
    @FormUrlEncoded
    @POST("sykq/product/allProductList")
    Call<String> getAllProduct(@FieldMap Map<String , String> map);

    //全部商品搜索
    @FormUrlEncoded
    @POST("sykq/product/productSearch")
    Call<String> searchProduct(@FieldMap Map<String , String> map);

    //综合搜索
    @FormUrlEncoded
    @POST("sykq/product/totalSearch")
    Call<String> search(@FieldMap Map<String , String> map);

    //商品评论
    @FormUrlEncoded
    @POST("sykq/product/getCommentList")
    Call<String> collectProduct(@FieldMap Map<String , String> map);

    //微信登录获取accesstoken
    @Headers("urlname:wechat")
    @FormUrlEncoded
    @POST("sns/oauth2/access_token")
    Call<String> getWechatLoginAccessToken(@FieldMap Map<String , String> map);

    //微信登录获取userinfo
    @Headers("urlname:wechat")
    @FormUrlEncoded
    @POST("sns/userinfo")
    Call<String> getWechatUserInfo(@FieldMap Map<String , String> map);

    //微博登录获取userinfo
    @Headers("urlname:weibo")
    @GET("2/users/show.json")
    Call<String> getWeiBoUserInfo(@QueryMap Map<String, String> map);

    //34. 密码重置
    @FormUrlEncoded
    @POST("social/forgetPwd.do")
    Call<String> resetPwd(@FieldMap Map<String , String> map);

    //35. 更改用户信息
    @FormUrlEncoded
    @POST("social/updUserInfo.do")
    Call<String> updUserInfo(@FieldMap Map<String , String> map);

    //38. 签到
    @FormUrlEncoded
    @POST("social/userSignIn.do")
    Call<String> userSignIn(@FieldMap Map<String , String> map);

    //40.获取签到弹框
    @FormUrlEncoded
    @POST("social/getSignInPopUp.do")
    Call<String> getSignInPopUp(@FieldMap Map<String , String> map);

    //41.按月查询签到信息
    @FormUrlEncoded
    @POST("social/getSignInInfoByMonth.do")
    Call<String> getSignInInfoByMonth(@FieldMap Map<String , String> map);

    //43. 获取所有服务条款和系统费用
    @FormUrlEncoded
    @POST("social/getServiceProtocolAndFee.do")
    Call<String> getServiceProtocolAndFee(@FieldMap Map<String , String> map);

    //44.我的钱包\——》充值
    @FormUrlEncoded
    @POST("sykq/product/recharge")
    Call<String> recharge(@FieldMap Map<String , String> map);

    //45.支付宝签名数据
    @FormUrlEncoded
    @POST("sykq/alipay/alipay")
    Call<String> getOrderPayAlipaySignData(@FieldMap Map<String , String> map);

    //46.微信签名数据
    @FormUrlEncoded
    @POST("sykq/wxpay/wxpay")
    Call<String> getOrderPayWechatSignData(@FieldMap Map<String , String> map);

    //积分收入
    @FormUrlEncoded
    @POST("sykq/product/myPointIncome")
    Call<String> myPointIncome(@FieldMap Map<String , String> map);

    //积分支出
    @FormUrlEncoded
    @POST("sykq/product/myPointDebt")
    Call<String> myPointDebt(@FieldMap Map<String , String> map);
    //钱包支出
    @FormUrlEncoded
    @POST("sykq/product/myWalletDebt")
    Call<String> myWalletDebt(@FieldMap Map<String , String> map);

    //钱包收入
    @FormUrlEncoded
    @POST("sykq/product/myWalletIncome")
    Call<String> myWalletIncome(@FieldMap Map<String , String> map);

    //获取地区列表
    @FormUrlEncoded
    @POST("sykq/product/chinaList")
    Call<String> getCounty(@FieldMap Map<String , String> map);

    //我的收藏
    @FormUrlEncoded
    @POST("sykq/product/myCollection")
    Call<String> myCollection(@FieldMap Map<String , String> map);

    //56.商品分类
    @FormUrlEncoded
    @POST("sykq/product/productTypeList")
    Call<String> getProductCategory(@FieldMap Map<String , String> map);

    //轮播图
    @FormUrlEncoded
    @POST("sykq/product/getLunboList")
    Call<String> getBanner(@FieldMap Map<String , String> map);

    //热销商品
    @FormUrlEncoded
    @POST("sykq/product/salesProductList")
    Call<String> getHotSaleProduct(@FieldMap Map<String , String> map);
    //新品推荐
    @FormUrlEncoded
    @POST("sykq/product/newProductList")
    Call<String> getNewRecommendProduct(@FieldMap Map<String , String> map);

    //根据分类获取商品
    @FormUrlEncoded
    @POST("sykq/product/getProductListByType")
    Call<String> getCategoryProduct(@FieldMap Map<String , String> map);

    //商品详情页面
    @FormUrlEncoded
    @POST("sykq/product/getProductDetail")
    Call<String> getProductDetail(@FieldMap Map<String , String> map);

    //商品评价列表
    @FormUrlEncoded
    @POST("sykq/product/getCommentList")
    Call<String> getProductEvaluate(@FieldMap Map<String , String> map);

    //商品规格
    @FormUrlEncoded
    @POST("sykq/product/shoppingCartList")
    Call<String> getProductSpec(@FieldMap Map<String , String> map);

    //商品添加到购物车
    @FormUrlEncoded
    @POST("sykq/product/insertIntoShoppingChart")
    Call<String> addCart(@FieldMap Map<String , String> map);

    //获取购物车商品
    @FormUrlEncoded
    @POST("sykq/product/shoppingChartList")
    Call<String> getShopCart(@FieldMap Map<String , String> map);

    //获取购物车商品总计价格
    @FormUrlEncoded
    @POST("sykq/product/calculateTotalPrice")
    Call<String> getShopCartTotalPrice(@FieldMap Map<String , String> map);

    //更改购物车商品数量
    @FormUrlEncoded
    @POST("sykq/product/modifyProductNo")
    Call<String> changeBuyProductNum(@FieldMap Map<String , String> map);

    //删除购物车商品信息
    @FormUrlEncoded
    @POST("sykq/product/deleteProduct")
    Call<String> deleteShopCartProduct(@FieldMap Map<String , String> map);

    //修改订单价格
    @FormUrlEncoded
    @POST("sykq/product/modifyOrderPrice")
    Call<String> modifyOrderPrice(@FieldMap Map<String , String> map);

    //添加地址
    @FormUrlEncoded
    @POST("sykq/product/addAddress")
    Call<String> addReceiveAddress(@FieldMap Map<String , String> map);

    //配送方式
    @FormUrlEncoded
    @POST("sykq/product/getPostFeeList")
    Call<String> getDeliveryMethod(@FieldMap Map<String , String> map);

    //地址列表
    @FormUrlEncoded
    @POST("sykq/product/addressList")
    Call<String> getReceiveAddress(@FieldMap Map<String , String> map);


    //删除地址
    @FormUrlEncoded
    @POST("sykq/product/deleteAddress")
    Call<String> deleteReceiveAddress(@FieldMap Map<String , String> map);

    //编辑地址
    @FormUrlEncoded
    @POST("sykq/product/editAddress")
    Call<String> editReceiveAddress(@FieldMap Map<String , String> map);

    //  获取购买商品总价
    @FormUrlEncoded
    @POST("sykq/product/getTotalPrice")
    Call<String> getBuyProductTotalPrice(@FieldMap Map<String , String> map);


    //  购买单个商品初始数据
    @FormUrlEncoded
    @POST("sykq/product/purchaseNow")
    Call<String> getConfirmOrderPrepareData(@FieldMap Map<String , String> map);

    //  生成订单
    @FormUrlEncoded
    @POST("sykq/product/submitOrder")
    Call<String> submitOrder(@FieldMap Map<String , String> map);

    //  获取默认地址
    @FormUrlEncoded
    @POST("sykq/product/getDefaultAddressByUserId")
    Call<String> getDefaultAddress(@FieldMap Map<String , String> map);

    //  设置默认地址
    @FormUrlEncoded
    @POST("sykq/product/defaultAddress")
    Call<String> setDefaultAddress(@FieldMap Map<String , String> map);

    //  获取用户关系
    @FormUrlEncoded
    @POST("sykq/product/getUserRelationship")
    Call<String> getUserRelationship(@FieldMap Map<String , String> map);

    //  视频详情
    @FormUrlEncoded
    @POST("sykq/product/getVideoDetail")
    Call<String> getVideoDetail(@FieldMap Map<String , String> map);

    //  确认收货
    @FormUrlEncoded
    @POST("sykq/product/confirmOrder")
    Call<String> confirmOrder(@FieldMap Map<String , String> map);

    //  评价
    @FormUrlEncoded
    @POST("sykq/product/makeComment")
    Call<String> makeComment(@FieldMap Map<String , String> map);

    //  获取视频上传凭证
    @FormUrlEncoded
    @POST("sykq/alipay/createUploadVideo")
    Call<String> getVideoUploadAuth(@FieldMap Map<String , String> map);

    //  获取播放信息
    @FormUrlEncoded
    @POST("sykq/alipay/getPlayInfo")
    Call<String> getPlayInfo(@FieldMap Map<String , String> map);

    //  提现记录
    @FormUrlEncoded
    @POST("sykq/product/cashRecord")
    Call<String> cashRecord(@FieldMap Map<String , String> map);

    //  提现明细
    @FormUrlEncoded
    @POST("sykq/product/cashData")
    Call<String> cashData(@FieldMap Map<String , String> map);

    //  提现申请
    @FormUrlEncoded
    @POST("sykq/product/cashRequest")
    Call<String> cashRequest(@FieldMap Map<String , String> map);

    //  获取银行卡列表
    @FormUrlEncoded
    @POST("sykq/product/getCashBankInfo")
    Call<String> getCashBankInfo(@FieldMap Map<String , String> map);

    //  获取全部相册
    @FormUrlEncoded
    @POST("sykq/product/getAllEalbumByShopId")
    Call<String> getAllEalbumByShopId(@FieldMap Map<String , String> map);

    //  获取相册全部图片
    @FormUrlEncoded
    @POST("sykq/product/getAllEalbumPictureByEalbumId")
    Call<String> getAllEalbumPictureByEalbumId(@FieldMap Map<String , String> map);

    //  增加银行卡
    @FormUrlEncoded
    @POST("sykq/product/addCashBankInfo")
    Call<String> addCashBankInfo(@FieldMap Map<String , String> map);

    //  提现申请  添加支付宝
    @FormUrlEncoded
    @POST("sykq/product/cashAlipayData")
    Call<String> cashAlipayData(@FieldMap Map<String , String> map);

    //  发送支付宝验证码
    @FormUrlEncoded
    @POST("sykq/product/sendAlipayVCode")
    Call<String> sendAlipayVCode(@FieldMap Map<String , String> map);

    //  确认支付宝验证码
    @FormUrlEncoded
    @POST("sykq/product/confirmAlipayVcode")
    Call<String> confirmAlipayVcode(@FieldMap Map<String , String> map);

    //  删除银行卡
    @FormUrlEncoded
    @POST("sykq/product/removeCashBankInfo")
    Call<String> removeCashBankInfo(@FieldMap Map<String , String> map);

    //  5.退货模块:首页
    @FormUrlEncoded
    @POST("sykq/product/getRefundType")
    Call<String> getRefundType(@FieldMap Map<String , String> map);

    //  5.退货模块:上传图片
    @FormUrlEncoded
    @POST("sykq/product/picUpload")
    Call<String> picUpload(@FieldMap Map<String , String> map);

    //  获取所有原因
    @FormUrlEncoded
    @POST("sykq/product/getRefundReason")
    Call<String> getRefundReason(@FieldMap Map<String , String> map);

    //5.退货模块:申请退货
    @FormUrlEncoded
    @POST("sykq/product/applyRefund")
    Call<String> applyRefund(@FieldMap Map<String , String> map);

    //退货列表
    @FormUrlEncoded
    @POST("sykq/product/getAllRefund")
    Call<String> getAllRefund(@FieldMap Map<String , String> map);

    //退货详情
    @FormUrlEncoded
    @POST("sykq/product/getRefundDetail")
    Call<String> getRefundDetail(@FieldMap Map<String , String> map);

    //修改退货申请
    @FormUrlEncoded
    @POST("sykq/product/editRefund")
    Call<String> editRefund(@FieldMap Map<String , String> map);

    //批准退货
    @FormUrlEncoded
    @POST("sykq/product/checkRefund")
    Call<String> checkRefund(@FieldMap Map<String , String> map);

    //商家退货列表
    @FormUrlEncoded
    @POST("sykq/product/getAllRefundForShop")
    Call<String> getAllRefundForShop(@FieldMap Map<String , String> map);

    //6.我的相册
    @FormUrlEncoded
    @POST("secondStep/getAllEalbum")
    Call<Result> getAlbum(@FieldMap Map<String , String> map);

    //8.关注的相册
    @FormUrlEncoded
    @POST("secondStep/getAllEalbumAttention")
    Call<Result> getFollowAlbum(@FieldMap Map<String , String> map);

    //11.关注
    @FormUrlEncoded
    @POST("secondStep/attention")
    Call<Result> followUser(@FieldMap Map<String , String> map);

    //2.相册详情
    @FormUrlEncoded
    @POST("secondStep/getAllEalbumPicture")
    Call<Result> getAlbumDetail(@FieldMap Map<String , String> map);

    //获取商家秀详情
    @FormUrlEncoded
    @POST("sykq/product/getShopmessageDetail")
    Call<String> getShopmessageDetail(@FieldMap Map<String , String> map);

    //获取商家秀评论列表
    @FormUrlEncoded
    @POST("sykq/product/getShopmessageCommentList")
    Call<String> getShopmessageCommentList(@FieldMap Map<String , String> map);

    //获取商家秀列表
    @FormUrlEncoded
    @POST("sykq/product/getShopmessageList")
    Call<String> getShopmessageList(@FieldMap Map<String , String> map);

    //获取折扣券
    @FormUrlEncoded
    @POST("sykq/product/getDiscountList")
    Call<String> getShopCoupon(@FieldMap Map<String , String> map);

    //商家秀收藏
    @FormUrlEncoded
    @POST("sykq/product/shopMessageAddCollect")
    Call<String> shopMessageAddCollect(@FieldMap Map<String , String> map);

    //商家秀取消收藏
    @FormUrlEncoded
    @POST("sykq/product/shopMessageCancelCollect")
    Call<String> shopMessageCancelCollect(@FieldMap Map<String , String> map);

    //商家秀点赞
    @FormUrlEncoded
    @POST("sykq/product/shopMessageAddZan")
    Call<String> shopMessageAddZan(@FieldMap Map<String , String> map);

    //商家秀取消点赞
    @FormUrlEncoded
    @POST("sykq/product/shopMessageCancelZan")
    Call<String> shopMessageCancelZan(@FieldMap Map<String , String> map);

    //获取商家720列表
    @FormUrlEncoded
    @POST("sykq/product/getAllView720ByShopId")
    Call<String> getVRList(@FieldMap Map<String , String> map);

    //收藏720
    @FormUrlEncoded
    @POST("sykq/product/view720AddCollect")
    Call<String> collectVR(@FieldMap Map<String , String> map);

    //取消收藏720
    @FormUrlEncoded
    @POST("sykq/product/view720CancelCollect")
    Call<String> cancelCollectVR(@FieldMap Map<String , String> map);

    //点赞720
    @FormUrlEncoded
    @POST("sykq/product/view720AddZan")
    Call<String> likeVR(@FieldMap Map<String , String> map);

    //取消点赞720
    @FormUrlEncoded
    @POST("sykq/product/view720CancelZan")
    Call<String> cancelLikeVR(@FieldMap Map<String , String> map);

    //商品点赞
    @FormUrlEncoded
    @POST("sykq/product/productAddZan")
    Call<String> likeProduct(@FieldMap Map<String , String> map);

    //商品取消点赞
    @FormUrlEncoded
    @POST("sykq/product/productCancelZan")
    Call<String> cancelLikeProduct(@FieldMap Map<String , String> map);

    //cms模块 LOGO广告
    @FormUrlEncoded
    @POST("social/getAppAdver.do")
    Call<String> getAppAdver(@FieldMap Map<String , String> map);

    //cms模块 安卓检查更新
    @FormUrlEncoded
    @POST("social/getAppVersion.do")
    Call<String> checkVersion(@FieldMap Map<String , String> map);

    //商品评价
    @FormUrlEncoded
    @POST("sykq/product/reviewProduct")
    Call<String> reviewProduct(@FieldMap Map<String , String> map);

    //订单商品评价列表
    @FormUrlEncoded
    @POST("sykq/product/orderProductCommentList")
    Call<String> orderProductCommentList(@FieldMap Map<String , String> map);

    //账户余额支付订单
    @FormUrlEncoded
    @POST("sykq/product/payByAccountForProduct")
    Call<String>  orderAccountBalancePay(@FieldMap Map<String , String> map);

    //账户余额支付
    @FormUrlEncoded
    @POST("sykq/product/payByAccount")
    Call<String> payByAccount(@FieldMap Map<String , String> map);

    //获取我的优惠券
    @FormUrlEncoded
    @POST("sykq/product/getPersonalDiscount")
    Call<String>   getMyCoupon(@FieldMap Map<String , String> map);

    //获取商品优惠券
    @FormUrlEncoded
    @POST("sykq/product/getProductDiscountList")
    Call<String>   getProductCoupon(@FieldMap Map<String , String> map);

    //领取优惠券
    @FormUrlEncoded
    @POST("sykq/product/getDiscount")
    Call<String>   receiveCoupon(@FieldMap Map<String , String> map);

    //社区接口  获取最近的动态消息
    @FormUrlEncoded
    @POST("social/getRecentDynamicRemindList.do")
    Call<String>   getCurrentDynamicMsgList(@FieldMap Map<String , String> map);

    //社区接口  获取动态消息列表
    @FormUrlEncoded
    @POST("social/getDynamicRemindList.do")
    Call<String>   getDynamicMsgList(@FieldMap Map<String , String> map);

    //社区接口  清空我的动态消息列表
    @FormUrlEncoded
    @POST("social/clearMyDynamicRemind.do")
    Call<String>   clearEmptyDynamicMsgList(@FieldMap Map<String , String> map);

    //保存身份信息
    @FormUrlEncoded
    @POST("social/saveIdentificate.do")
    Call<String> saveIdentificate(@FieldMap Map<String , String> map);

    //获取用户的身份
    @FormUrlEncoded
    @POST("social/getMyIdentificate.do")
    Call<String> getMyIdentificate(@FieldMap Map<String , String> map);

    //商家详情接口
    @FormUrlEncoded
    @POST("sykq/product/shopDetail")
    Call<String>getShopDetail(@FieldMap Map<String , String> map);

    //相册加收藏
    @FormUrlEncoded
    @POST("sykq/product/ealbumAddCollect")
    Call<String>ealbumAddCollect(@FieldMap Map<String , String> map);

    //相册取消收藏
    @FormUrlEncoded
    @POST("sykq/product/ealbumCancelCollect")
    Call<String>ealbumCancelCollect(@FieldMap Map<String , String> map);

    //相册加赞
    @FormUrlEncoded
    @POST("sykq/product/ealbumAddZan")
    Call<String>ealbumAddZan(@FieldMap Map<String , String> map);

    //相册取消赞
    @FormUrlEncoded
    @POST("sykq/product/ealbumCancelZan")
    Call<String>ealbumCancelZan(@FieldMap Map<String , String> map);

}
