/*
 * Holds the server endpoint URLs the app requests, as public static strings that callers read
 * directly. Most are prefix followed by a query of the form g=discount&m=<module>&a=<action>,
 * joined once when the class is initialised. Because the joining happens at class load, assigning
 * a new value to prefix later leaves every derived field on the old value. The fields are not
 * final, so any code can also reassign a single endpoint.
 */
package com.fenranex.xyapp.bean;

public class ServerApi {

	/**
	 * Base of every derived endpoint. It ends in "?", so each field only appends its query
	 * parameters; for example, player_login is this value followed by
	 * g=discount&m=public&a=player_login.
	 */
	public static String prefix = "https://sdk.appvendor.example/sdk.php?";

    public static String login = "";
    public static String logout = "";

    /**
     * These four home-page endpoints are the only fields here that use m=front.
     */
    public static String get_home_recommend_platform = prefix
            + "g=discount&m=front&a=home_recommend_platform";

    public static String get_home_hot_games = prefix
            + "g=discount&m=front&a=home_hot_game";

    public static String get_home_new_games = prefix
            + "g=discount&m=front&a=home_new_game";

    public static String get_home_rec_plat_games = prefix
            + "g=discount&m=front&a=home_rec_plat_games";

    /**
     * player_login is under m=public and player_logout is under m=account, so the paired names are
     * served by different modules.
     */
    public static String player_login = prefix
            + "g=discount&m=public&a=player_login";

    public static String player_logout = prefix
            + "g=discount&m=account&a=logout";

    /**
     * The server sees only a=charge under m=pay; nothing in the query names the payment method
     * that the field name mentions.
     */
    public static String buy_djq_with_alipay = prefix
            + "g=discount&m=pay&a=charge";

    /**
     * Uses m=game with a=getInfo, which makes it a different request from getGameInfo, which uses
     * m=public.
     */
    public static String getGameInfoCharge = prefix
            + "g=discount&m=game&a=getInfo";

    // 进入充值页面根据gpgid来获取游戏信息
    public static String getInfoByGpgid = prefix
            + "g=discount&m=game&a=getInfoByGpgid";
    // 进入充值页面根据gpgid来获取游戏信息 并且包含余额
    public static String getInfoByGpgidV2 = prefix
            + "g=discount&m=game&a=getInfoByGpgidV2";
    // 请求联系客服
    public static String contact_cs = prefix
            + "g=discount&m=public&a=contact_cs";

    // 使用平台币购买折扣券
    public static String payWithJb = prefix
            + "g=discount&m=JbPay&a=charge";

    /**
     * Sits under m=pay, while payWithJb above uses the separate m=JbPay module.
     */
    public static String getJbPayInfo = prefix
            + "g=discount&m=pay&a=getJbPayInfo";

    // 获取平台币支付渠道
    public static String getJbpaySettings = prefix
            + "g=discount&m=Settings&a=jb_pay_channels";
    // 获取游戏支付渠道
    public static String getGamepaySettings = prefix
            + "g=discount&m=Settings&a=game_pay_channels";


    // 获取单个游戏的所有折扣信息
    public static String getPgpg = prefix
            + "g=discount&m=game&a=getPgpg";

    // 获取当前折扣信息
    public static String getCurrentDiscountInfo = prefix
            + "g=discount&m=pay&a=getCurrentDiscountInfo";


    /*
     * *
     * 游戏中心
     */
    // 获取我玩过的游戏
    public static String getMyGame = prefix
            + "g=discount&m=game&a=getMyGame";

    // 获取app内投放的单个图片广告
    public static String getGildAppAdImage = prefix
            + "g=discount&m=public&a=getGildAppAdImage";

    // 游戏中心获取新游戏
    public static String getNewGame = prefix
            + "g=discount&m=public&a=getGildNewGame";
    /**
     * The field names and actions differ here: getNewGame requests getGildNewGame and this field
     * requests getGildNewGameV2. Each version is its own endpoint, and the older ones stay
     * callable.
     */
    public static String getNewGameV2 = prefix
            + "g=discount&m=public&a=getGildNewGameV2";
    public static String getGildNewGameV3 = prefix
            + "g=discount&m=public&a=getGildNewGameV3";
    // 游戏中心 获取排行榜
    public static String getGildRankList = prefix
            + "g=discount&m=public&a=getGildRankList";

    // 获取区服列表
    public static String getServerList = prefix
            + "g=discount&m=public&a=getServerList";

    // 获取游戏详情信息
    public static String getGameInfoPage = prefix
            + "g=discount&m=public&a=getGameInfoPage";
    /**
     * A separate action from getServerList, not a replacement for it; both remain defined.
     */
    public static String getServerListV2 = prefix
            + "g=discount&m=public&a=getServerListV2";

    // 获取预约游戏
    public static String getPreGame = prefix
            + "g=discount&m=public&a=getPreGame";
    /**
     * Coexists with getPreGame; a caller picks the version by choosing the field.
     */
    public static String getPreGameV2 = prefix
            + "g=discount&m=public&a=getPreGameV2";
    // 获取我预约的游戏
    public static String getMyPreOrderGame = prefix
            + "g=discount&m=public&a=getMyPreOrderGame";

    // 获取新增折扣的游戏
    public static String getNewSellGame = prefix
            + "g=discount&m=public&a=getNewSellGame";

    // 获取新增折扣的折扣
    public static String getNewSellGpg = prefix
            + "g=discount&m=public&a=getNewSellGpg";


    // 获取手机验证码
    public static String getSmsCode = prefix
            + "g=discount&m=public&a=getSmsCode";

    // 获取我的代金券
    public static String getMyDjqList = prefix
            + "g=discount&m=public&a=getMyDjqList";

    // 获取我的系统消息
    public static String getMyMessage = prefix
            + "g=discount&m=message&a=getMyMessage";

    // 获取消息内容
    public static String getMyMessageItem = prefix
            + "g=discount&m=message&a=getMyMessageItem";

    // 获取我的消息（所有消息）
    public static String getMyMessageListV2 = prefix
            + "g=discount&m=message&a=getMyMessageListV2";

    // 验证我的消息（所有消息）
    public static String checkMyMessageListV2 = prefix
            + "g=discount&m=message&a=checkMyMessageListV2";

    /**
     * The action sent is a=search, not a=searchGame.
     */
    public static String searchGame = prefix
            + "g=discount&m=public&a=search";

    public static String searchGpg = prefix
            + "g=discount&m=public&a=searchGpg";

    /**
     * searchGpg and searchGpgV2 are distinct actions, and both stay reachable.
     */
    public static String searchGpgV2 = prefix
            + "g=discount&m=public&a=searchGpgV2";

    public static String getOfficialContact = prefix
            + "g=discount&m=public&a=getOfficialContact";


    public static String getGpgOfGList = prefix
            + "g=discount&m=public&a=getGpgOfGList";

    public static String getSearchHotKeywords = prefix
            + "g=discount&m=public&a=getSearchHotKeywords";

    // 根据关键词搜索游戏列表
    public static String GameCenterSearch = prefix
            + "g=discount&m=public&a=GameCenterSearch";

    // 根据关键词搜索游戏列表 返回gpg
    public static String GameCenterSearchGpg = prefix
            + "g=discount&m=public&a=GameCenterSearchGpg";

    /**
     * The action requested is getCsCenterPage, which is longer than the field name suggests.
     */
    public static String getCsCenter = prefix
            + "g=discount&m=public&a=getCsCenterPage";


    public static String addFeedback = prefix
            + "g=discount&m=public&a=addFeedback";


    /**
     * The action name is sent exactly as written, so it must match the server's spelling character
     * for character.
     */
    public static String getBuyJbAcitivityContent = prefix + "g=discount&m=public&a=getBuyJbAcitivityContent";

    public static String djq_activity = prefix + "g=discount&m=public&a=djq_activity";

    /**
     * The only field here that uses m=PayNotify.
     */
    public static String checkOrderStatus = prefix + "g=discount&m=PayNotify&a=checkOrderStatus";


    /**
     * The charge actions are capitalised differently: a=Charge here and a=charge under YouyangPay.
     * Each string is sent as written.
     */
    public static String jubaoCharge = prefix + "g=discount&m=JubaoPay&a=Charge";
    public static String youyangCharge = prefix + "g=discount&m=YouyangPay&a=charge";
    /**
     * Shares m=YouyangPay with youyangCharge and differs only in the action, charge_alipay.
     */
    public static String youyangChargeAlipay = prefix + "g=discount&m=YouyangPay&a=charge_alipay";

    // 使用有秧支付接口购买平台币
    public static String BuyJBWithYouyang = prefix + "g=discount&m=YouyangPay&a=BuyJBWithYouyang";
    /**
     * Lives in the same m=JubaoPay module as jubaoCharge.
     */
    public static String jubaoBuyJbPreInfo = prefix + "g=discount&m=JubaoPay&a=jubaoBuyJbPreInfo";

    // 使用支付宝购买平台币
    public static String BuyJbWithAlipay = prefix + "g=discount&m=pay&a=BuyJbWithAlipay";


    // 根据面值来获取现金券或打折券
    public static String getCouponPriceInfo = prefix + "g=discount&m=pay&a=getCouponPriceInfo";

    // 获取带优惠券的游戏支付信息
    public static String getGamePayInfoV5 = prefix + "g=discount&m=pay&a=getGamePayInfoWithCouponV5";

    // 微付通支付
    public static String wftCharge = prefix + "g=discount&m=wftPay&a=charge";
    /**
     * Same module as wftCharge, with action charge_jb.
     */
    public static String wftChargeJb = prefix + "g=discount&m=wftPay&a=charge_jb";


    /**
     * These informational pages are all under m=public and differ only in the a value.
     */
    public static String aboutDiscount = prefix + "g=discount&m=public&a=aboutDiscount";
    public static String aboutRebate = prefix + "g=discount&m=public&a=aboutRebate";
    public static String aboutDjq = prefix + "g=discount&m=public&a=aboutDjq";
    public static String how_to_get_more_jifen = prefix + "g=discount&m=public&a=how_to_get_more_jifen";
    public static String jifen_rule = prefix + "g=discount&m=public&a=jifen_rule";
    /**
     * Uses m=WftPay with a capital W, while wftCharge and wftChargeJb use m=wftPay.
     */
    public static String wftpay_h5_callback2 = prefix + "g=discount&m=WftPay&a=wftpay_h5_callback2";

    public static String jifen_rule_invite = prefix + "g=discount&m=public&a=jifen_rule_invite";

    public static String getCurrentVersion = prefix + "g=discount&m=public&a=getCurrentVersion";

    /**
     * The order lists all share m=public and differ only by action. Adding another list means
     * changing just the a value.
     */
    public static String getMyOrders = prefix + "g=discount&m=public&a=getMyOrders";
    public static String getMyJfOrders = prefix + "g=discount&m=public&a=getMyJfOrders";
    public static String getMyJbOrders = prefix + "g=discount&m=public&a=getMyJbOrders";
    public static String getMyExchangeOrders = prefix + "g=discount&m=public&a=getMyExchangeOrders";
    public static String getMyRebateOrders = prefix + "g=discount&m=public&a=getMyRebateOrders";

    /**
     * These endpoints use m=Account with a capital A, while player_logout uses m=account.
     */
    public static String getHistoryAcountList = prefix + "g=discount&m=Account&a=getHistoryAcountList";
    public static String rebate_request = prefix + "g=discount&m=Account&a=rebate_request";
    public static String MyRebateRequestOrders = prefix + "g=discount&m=Account&a=MyRebateRequestOrders";

    public static String MyWalletRecords = prefix + "g=discount&m=Account&a=MyWalletRecords";

    public static String getMyBalance = prefix + "g=discount&m=Account&a=getMyBalance";
    /**
     * A separate action from getMyBalance; the two return whatever their respective server actions
     * produce.
     */
    public static String getMyBalanceRaw = prefix + "g=discount&m=Account&a=getMyBalanceRaw";
    public static String exchangeJf = prefix + "g=discount&m=Account&a=exchangeJf";
    public static String wallet_withdraw = prefix + "g=discount&m=Account&a=wallet_withdraw";

    /**
     * Uses m=Game with a capital G, unlike the game endpoints that use m=game.
     */
    public static String check_baidu_account_belong = prefix + "g=discount&m=Game&a=check_baidu_account_belong";

    /**
     * 我的邀请码 信息
     */
    public static String getMyInviteData = prefix + "g=discount&m=Account&a=getMyInviteData";
    /**
     * 设置消息的已读状态
     */
    public static String setMessageRead = prefix + "g=discount&m=message&a=setMessageRead";
    /**
     * 添加我的预约订单
     */
    public static String addMyPreOrder = prefix + "g=discount&m=game&a=addMyPreOrder";

    /**
     * 签到奖励记录
     */
    public static String myRewardRecord = prefix + "g=discount&m=Public&a=myRewardRecord";

    /**
     * 获取购买平台币应付金额
     */
    public static String getBuyJbShouldPay = prefix + "g=discount&m=Public&a=getBuyJbShouldPay";

    /**
     * 获取分享app的下载路径
     */
    public static String getShareApkDownloadPath = prefix + "g=discount&m=public&a=getShareApkDownloadPath";

    /**
     * 获取首页跑马灯字符串
     */
    public static String getAppHomeMarquee = prefix + "g=discount&m=public&a=getAppHomeMarquee";

    /**
     * Does not build on prefix and points at a different host. It ends in an underscore rather
     * than a file name.
     */
    public static String apkFpPrev = "https://sub.appvendor.example/apk/appvendor_";

    public static String addGame = prefix + "g=discount&m=game&a=addGame";

    /**
     * addGame, addGamePrev and addGpgPrev are three distinct actions under m=game.
     */
    public static String addGamePrev = prefix + "g=discount&m=game&a=addGamePrev";

    public static String addGpgPrev = prefix + "g=discount&m=game&a=addGpgPrev";

    public static String setMyGameItem = prefix + "g=discount&m=game&a=setMyGameItem";
    /**
     * Paired with setMyGameItem; both are under m=game and differ only in the action.
     */
    public static String addMyGameItem = prefix + "g=discount&m=game&a=addMyGameItem";

    // 验证邀请码
    public static String inviteReg = prefix + "g=discount&m=public&a=inviteReg";



    // 获取某一页的广告信息
    public static String getGildHomeAds = prefix + "g=discount&m=public&a=getGildHomeAds";
    // 获取首页活动状态
    public static String getHomeAdStatus = prefix + "g=discount&m=Activity&a=getHomeAdStatus";

    // 根据ID获取游戏详情
    public static String getGameInfo = prefix + "g=discount&m=public&a=getGameInfo";
    /**
     * Under m=public, so it is a different request from getInfoByGpgid, which uses m=game.
     */
    public static String getGameInfoByGpgid = prefix + "g=discount&m=public&a=getGameInfoByGpgid";

    // 获取启动页图片
    public static String getSplash = prefix + "g=discount&m=public&a=getSplash";

    //根据GPGID获取礼包列表
    public static String getGiftListByGpgid = prefix + "g=discount&m=public&a=getGiftListByGpgidV2";
    //领取礼包
    public static String getGiftCode = prefix + "g=discount&m=public&a=getGiftCode";

    //我的礼包码
    public static String myGiftCodes = prefix + "g=discount&m=public&a=myGiftCodes";

    //邀请状态
    public static String myInviteStatus = prefix + "g=discount&m=public&a=myInviteStatus";


    /**
     * Shares m=Activity with getHomeAdStatus.
     */
    public static String amountOffActivity = prefix + "g=discount&m=Activity&a=amountOff";


    /**
     * 获取游戏分类
     */
    public static String getAllGameCategories = prefix + "g=discount&m=public&a=getAllGameCategories";

}
