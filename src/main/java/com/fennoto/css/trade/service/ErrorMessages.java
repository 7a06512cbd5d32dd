/*
 * Holds login and session values in static fields shared across the app, together with a table
 * that maps numeric back-end error codes, stored as strings such as "-22", to readable messages.
 * The table starts empty and is filled only by initErrorMessages, which picks one of two Chinese
 * text sets from GlobalUtil.language; callers then look messages up by code string. Because every
 * field is static, a value written in one place, such as loginStatus set during login, is visible
 * everywhere without passing an instance around.
 */
package com.fennoto.css.trade.service;

import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.css.trade.model.OrderRecord;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Final with only static members, so it acts as a global holder and cannot be subclassed.
 */
public final class ErrorMessages {
    public static OrderRecord userInfo;
    /**
     * Keyed by the error code as a string, for example "-18". Codes not listed below, such as
     * "-45" or "-99", have no entry, so HashMap.get returns null for them and callers must handle
     * that. Codes -13 and -21 map to the same text, as do -32, -70 and -71.
     */
    public static HashMap<String, String> errorMessages = new HashMap<String, String>();

    public static String sessionKey;
    /**
     * Written by MarketTradeLoginImpl.execLogin with the code from the back-end login record,
     * which can be null because execHandleMessage treats a null code as a connection failure.
     */
    public static String loginStatus;
    public static String accountNo;
    public static ArrayList items;

    public static HashMap messageCache = new HashMap();
    public static String sessionToken;
    public static boolean enabled = true;

    public static int counter;
    public static int lastErrorCode = 0;

    /**
     * Adds entries to errorMessages without clearing it first. Both language branches write the
     * same 57 keys, so calling again after GlobalUtil.language changes replaces every message with
     * the other script's text. A language value other than 0, 1 or 2 adds nothing and leaves the
     * map as it was, which is empty if it was never filled.
     */
    public static void initErrorMessages() {
        switch (GlobalUtil.language) {
            // Value 2 selects the traditional-script messages.
            case 2:
                errorMessages.put("-4", "系統無法連接後臺交易系統");
                errorMessages.put("-6", "傳入的參數錯誤");
                errorMessages.put("-1", "系統暫時無法提供服務");
                errorMessages.put("-3", "無法連接所有後臺服務");
                errorMessages.put("-2", "Session超時");
                errorMessages.put("-5", "無法連接後臺報價服務");
                errorMessages.put("-7", "報價參數錯誤");
                errorMessages.put("-8", "ES參數錯誤");
                errorMessages.put("-9", "無法連接後臺ES服務");
                errorMessages.put("-10", "無效的請求數據包(包的長度錯誤)");
                errorMessages.put("-11", "CoCreateInstance失敗");
                errorMessages.put("-12", "通訊故障");
                errorMessages.put("-13", "客戶不存在");
                errorMessages.put("-14", "應答XML格式錯誤,無效的節點名稱");
                errorMessages.put("-15", "尚未收到互聯網/IVR電話委託系統買賣密碼確認通知");
                errorMessages.put("-16", "B股股東代碼數據錯誤");
                errorMessages.put("-17", "應答XML格式錯誤,無效數據");
                errorMessages.put("-18", "資金可用數不足");
                errorMessages.put("-19", "股份可用數不足");
                errorMessages.put("-20", "用戶沒有授權");
                errorMessages.put("-21", "客戶不存在");
                errorMessages.put("-22", "密碼錯誤");
                errorMessages.put("-23", "客戶狀態無效！請聯絡Example Securities客戶服務部－電話：(852) 00000000");
                errorMessages.put("-24", "沒有生成密碼");
                errorMessages.put("-25", "無效登錄次數過多");
                errorMessages.put("-26", "該帳戶已經處於登錄狀態，尚未註銷");
                errorMessages.put("-27", "口令無效");
                errorMessages.put("-28", "密碼過期");
                errorMessages.put("-29", "未知錯誤");
                errorMessages.put("-30", "週末時間系統不接受委託");
                errorMessages.put("-31", "當前時間系統不接受委託");
                errorMessages.put("-32", "沒有數據");
                errorMessages.put("-33", "沒有歷史委託數據");
                errorMessages.put("-34", "沒有當日成交數據");
                errorMessages.put("-35", "沒有股份數據");
                errorMessages.put("-36", "沒有歷史成交數據");
                errorMessages.put("-37", "沒有股份變動數據");
                errorMessages.put("-38", "沒有歷史資金變動數據");
                errorMessages.put("-39", "沒有月結數據");
                errorMessages.put("-40", "行情庫沒有記錄");
                errorMessages.put("-41", "證券代碼錯誤");
                errorMessages.put("-51", "沒有開通轉賬或銀行帳號不存在");
                errorMessages.put("-52", "沒有開通轉賬銀行");
                errorMessages.put("-53", "原密碼錯誤");
                errorMessages.put("-54", "新密碼位數過多");
                errorMessages.put("-55", "密碼非法");
                errorMessages.put("-56", "股數非法");
                errorMessages.put("-57", "價格非法");
                errorMessages.put("-60", "沒有開通該市場網上交易服務");
                errorMessages.put("-70", "沒有數據");
                errorMessages.put("-71", "沒有數據");
                errorMessages.put("-72", "加載xml失敗");
                errorMessages.put("-73", "港股委託價格不能少於0.01元");
                errorMessages.put("-74", "委託股數必須為整數");
                errorMessages.put("-100", "轉賬金額小於輸入金額");
                errorMessages.put("-101", "轉賬金額大於輸入金額");
                // Code -64 is added last, out of numeric order; a HashMap keeps no insertion
                // order, so this has no effect on lookups.
                errorMessages.put("-64", "請求響應超時");

                break;
            // Values 0 and 1 fall through to the same simplified-script messages.
            case 0:
            case 1:
                errorMessages.put("-4", "系统无法连接后台交易系统");
                errorMessages.put("-6", "传入的参数错误");
                errorMessages.put("-1", "系统暂时无法提供服务");
                errorMessages.put("-3", "无法连接所有后台服务");
                errorMessages.put("-2", "Session超时");
                errorMessages.put("-5", "无法连接后台报价服务");
                errorMessages.put("-7", "报价参数错误");
                errorMessages.put("-8", "ES参数错误");
                errorMessages.put("-9", "无法连接后台ES服务");
                errorMessages.put("-10", "无效的请求数据包(包的长度错误)");
                errorMessages.put("-11", "CoCreateInstance失败");
                errorMessages.put("-12", "通讯故障");
                errorMessages.put("-13", "客户不存在");
                errorMessages.put("-14", "应答XML格式错误,无效的节点名称");
                errorMessages.put("-15", "尚未收到互联网/IVR电话委托系统买卖密码确认通知");
                errorMessages.put("-16", "B股股东代码数据错误");
                errorMessages.put("-17", "应答XML格式错误,无效数据");
                errorMessages.put("-18", "资金可用数不足");
                errorMessages.put("-19", "股份可用数不足");
                errorMessages.put("-20", "用户没有授权");
                errorMessages.put("-21", "客户不存在");
                errorMessages.put("-22", "密码错误");
                errorMessages.put("-23", "客户状态无效！请联络Example Securities客户服务部－电话：(852) 00000000");
                errorMessages.put("-24", "没有生成密码");
                errorMessages.put("-25", "无效登录次数过多");
                errorMessages.put("-26", "该账户已经处于登录状态,尚未注销");
                errorMessages.put("-27", "口令无效");
                errorMessages.put("-28", "密码过期");
                errorMessages.put("-29", "未知错误");
                errorMessages.put("-30", "周末时间系统不接受委托");
                errorMessages.put("-31", "当前时间系统不接受委托");
                errorMessages.put("-32", "没有数据");
                errorMessages.put("-33", "没有历史委托数据");
                errorMessages.put("-34", "没有当日成交数据");
                errorMessages.put("-35", "没有股份数据");
                errorMessages.put("-36", "没有历史成交数据");
                errorMessages.put("-37", "没有股份变动数据");
                errorMessages.put("-38", "没有历史资金变动数据");
                errorMessages.put("-39", "没有月结数据");
                errorMessages.put("-40", "行情库没有记录");
                errorMessages.put("-41", "证券代码错误");
                errorMessages.put("-51", "没有开通转账或者银行账号不存在");
                errorMessages.put("-52", "没有开通转账银行");
                errorMessages.put("-53", "原密码错误");
                errorMessages.put("-54", "新密码位数过多");
                errorMessages.put("-55", "密码非法");
                errorMessages.put("-56", "股数非法");
                errorMessages.put("-57", "价格非法");
                errorMessages.put("-60", "没有开通该市场网上交易服务");
                errorMessages.put("-70", "没有数据");
                errorMessages.put("-71", "没有数据");
                errorMessages.put("-72", "加载xml失败");
                errorMessages.put("-73", "港股委托价格不能少于0.01元");
                errorMessages.put("-74", "委托股数必须为整数");
                errorMessages.put("-100", "转账金额小于输入金额");
                errorMessages.put("-101", "转账金额大于输入金额");
                errorMessages.put("-64", "请求响应超时");
                break;
            // Any other value adds no messages, so lookups return null unless an earlier call
            // filled the map.
            default:
                break;

        }
    }
}
