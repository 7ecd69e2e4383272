/*
 * Holds string keys that a sender and a receiver must both use to pass a value under the same
 * name. Callers share the constant, but the text is what actually gets stored and looked up, so
 * changing a value's text breaks any reader still using the old text, and two constants with equal
 * text would overwrite each other when used together. Most texts are lowercase snake_case, but a
 * few are camel-case or differ from their constant names, so always use the constant instead of
 * typing the text.
 */
package com.valsavik.businessfastcircle.global.constant;

/**
 * EXTRA常量
 */
public class ExtrasConstant {
    // 用户ID
    public static final String EXTRA_USER_ID = "user_id";
    // 商品ID
    public final static String EXTRA_PRODUCT_ID = "product_id";
    // 订单ID
    public final static String EXTRA_ORDER_ID = "order_id";

    // 选择用户列表
    public final static String EXTRA_SELECT_USER_LIST = "select_user_list";
    // 初始选择用户列表
    public final static String EXTRA_INIT_SELECT_USER_LIST = "init_select_user_list";
    // 文章ID
    public final static String EXTRA_ARTICLE_ID = "article_id";

    // 图集ID
    public final static String EXTRA_EALUBEM_ID = "ealubem_id";
    // 图集名
    public final static String EXTRA_EALUBEM_NAME = "ealubem_name";
    // 条目是否正在播放
    public final static String EXTRA_IS_PLAYING = "is_playing";
    // 进度
    public final static String EXTRA_PROGRESS = "progress";

    // 命令
    public static final String EXTRA_COMMAND = "command";
    // 动态
    public static final String EXTRA_DYNAMIC = "dynamic";

    // 商家
    public static final String EXTRA_BUSINESS = "business";
    /**
     * Distinct from EXTRA_BUSINESS, so a single business and a list of businesses can be stored
     * side by side without one overwriting the other.
     */
    public static final String EXTRA_BUSINESS_LIST = "business_list";
    // 选择银行卡
    public static final String EXTRA_BANK_CARD = "bankcard";
    // 选择优惠券
    public static final String EXTRA_COUPON = "coupon";

    // 视频地址
    public static final String EXTRA_VIDEO_PATH = "video_path";
    // 视频封面地址
    public static final String EXTRA_VIDEO_COVER_PATH = "video_cover_path";
    // 图片列表
    public static final String EXTRA_PICTURE_LIST = "picture_list";
    // 图片地址
    public static final String EXTRA_PICTURE_PATH = "picture_path";
    // 单个相册
    public static final String EXTRA_EALUBEM = "ealbum";
    // 单个相册图片
    public static final String EXTRA_EALBUM_PICTURE = "ealbum_picture";
    // 单个相册图片列表
    public static final String EXTRA_EALBUM_PICTURE_LIST = "ealbum_picture_list";
    // 返回相册图片ID
    public static final String EXTRA_BACK_EALBUM_PICTURE_ID = "ealbum_picture_id";
    // 返回选中位置
    public static final String EXTRA_BACK_POSITION = "back_position";
    // 显示的相册图片ID
    public static final String EXTRA_SHOW_EALBUM_PICTURE_ID = "show_ealbum_picture_id";
    // 位置
    public static final String EXTRA_POSITION = "position";
    // 类型
    public static final String EXTRA_TYPE = "type";
    // 总数
    public static final String EXTRA_TOTAL_NUM = "total_num";
    // 当前数量
    public static final String EXTRA_CURRENT_NUM = "currentNum";
    // 是否显示删除按钮
    public static final String EXTRA_SHOW_DELETE = "show_delete";
    // 收藏文章
    public static final String EXTRA_COLLECT_ARTICLE = "collect_article";
    // 来自商家购物车
    public static final String EXTRA_FROM_SHOP_CART = "from_shop_cart";
    // 返回页码
    public static final String EXTRA_BACK_PAGE = "back_page";
    // 当前页码
    public static final String EXTRA_CURRENT_PAGE = "current_page";
    // 公告
    public static final String EXTRA_NOTEEAN = "noteBean";
    // 操作类型
    public static final String EXTRA_OPERATE_TYPE = "operate_type";
    // 商品信息
    public static final String EXTRA_PRODUCT = "product";
    // 订单实体
    public static final String EXTRA_ORDER = "order_bean";
    // 所属订单
    public static final String EXTRA_ORDER_BELONG = "order_belong";
    // 订单状态
    public static final String EXTRA_ORDER_STATUS = "order_status";
    // 当前页面
    public static final String EXTRA_CURRENT_ITEM = "current_item";
    // 订单类型
    public static final String EXTRA_ORDER_TYPE = "order_type";
    // 购买的商品
    public static final String EXTRA_BUY_PRODUCT_LIST = "buy_product_list";
    // 退款类型
    public static final String EXTRA_REFUND_TYPE = "refund_type";
    // 申请ID
    public static final String EXTRA_APPLY_ID = "apply_id";
    // 申请类型
    public static final String EXTRA_APPLY_TYPE = "apply_type";
    // webView详情
    public static final String EXTRA_WEBVIEW_DETAIL = "webview_detail";
    // webView类型
    public static final String EXTRA_WEBVIEW_TYPE = "webview_type";
    // 广告对象
    public static final String EXTRA_ADVERTISEMENT = "advertisement";
    // 链接
    public static final String EXTRA_URL = "url";
    // 商品列表
    public static final String EXTRA_PRODUCT_LIST = "product_list";

    // 确认订单准备数据
    public static final String EXTRA_CONFIRM_ORDER_PREPARE_DATA = "confirm_order_prepare_data";
    // 提现类型
    public static final String EXTRA_WITHDRAW_TYPE = "withdraw_type";
    // 提现数目
    public static final String EXTRA_WITHDRAW_PRICE = "withdraw_price";
    /**
     * Key for a receiving address; like most keys here, its text is the constant name in
     * lowercase, receive_address.
     */
    public static final String EXTRA_RECEIVE_ADDRESS = "receive_address";
    /**
     * The text of this key is camel-case, withdrawBean, so a reader guessing withdraw_bean would
     * find nothing; use the constant on both sides.
     */
    public static final String EXTRA_WITHDRAWBEAN = "withdrawBean";
    /**
     * Key for a search type; its text, search_type, differs from EXTRA_TYPE's plain type, so both
     * can be used together.
     */
    public static final String EXTRA_SEARCH_TYPE = "search_type";
    /**
     * The constant is named SELECT_POI but its stored text is search_poi; a lookup must match the
     * text, which is why the constant should be used on both ends.
     */
    public static final String EXTRA_SELECT_POI = "search_poi";
    /**
     * ORDER_NO and ORDER_TOTAL_MONEY lack the EXTRA_ prefix but work as keys in the same way;
     * their texts order_no and order_total_money must match on both ends.
     */
    public static final String ORDER_NO = "order_no";
    public static final String ORDER_TOTAL_MONEY = "order_total_money";
    // 待支付价格
    public final static String EXTRA_PAY_PRICE = "pay_price";
    /**
     * Separate from EXTRA_PAY_PRICE above: the texts need_pay_money and pay_price differ, so a
     * value put under one key cannot be read under the other.
     */
    public static final String NEED_PAY_MONEY = "need_pay_money";
    //二维码id
    public static final String EXTRA_TWO_DIM_CODE_ID = "two_dim_code_od";

    // 音乐ID
    public final static String EXTRA_MUSIC_ID = "music_id";

    // 第三方绑定ID
    public static final String EXTRA_THIRD_PART_ID = "third_part_id";
    /**
     * The three third-party keys share the third_part_ prefix so an id, avatar and name can be
     * passed together without clashing.
     */
    public static final String EXTRA_THIRD_PART_AVATAR = "third_part_avatar";
    public static final String EXTRA_THIRD_PART_NAME = "third_part_name";

    // 分享类型
    public static final String EXTRA_SHARE_TYPE = "share_type";
    // 分享图片
    public static final String EXTRA_SHARE_IMAGE = "share_image";
    // 分享标题
    public static final String EXTRA_SHARE_TITLE = "share_title";
    // 分享对象ID
    public static final String EXTRA_SHARE_OBJECT_ID = "share_object_id";

    // 商家ID
    public static final String EXTRA_SHOP_ID = "shop_id";



}
