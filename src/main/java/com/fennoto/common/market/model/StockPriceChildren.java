/*
 * Holds one security's full quote snapshot: the shared fields from BasePriceModel plus stock-only
 * figures and ten levels each of bid and ask price, volume and broker count. Level 1 uses the
 * unsuffixed names (buyPrice, buyVolume, buyBrokers and their sell counterparts), and levels 2 to
 * 10 carry a numeric suffix. The static copyBidAsk5Ext moves only the order-book levels from one
 * snapshot to another, so every other field keeps whatever the destination already held.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

/**
 * 股票分时
 *
 */
public class StockPriceChildren extends BasePriceModel implements Serializable {
	
	
	private static final long serialVersionUID = 1L;
	
	public int itemType;								//投资品种类型
	public int lotSize;									//最小单位标志	
	public float pe;									//市盈率	
	/**
	 * neiPan, waiPan and tickCount are not part of the order book and are never touched by
	 * copyBidAsk5Ext.
	 */
	public int neiPan;									//内盘	
	public int waiPan;									//外盘
	public int buyBrokers;								//买入席位(当前）
	public int sellBrokers;								//卖出席位(当前）
	public int tickCount;								//本次传送过去的笔数(当前)
	/**
	 * buyVolume and sellVolume are the level-1 volumes matching buyPrice and sellPrice; the depth
	 * fields below continue the same ladder from level 2.
	 */
	public float buyVolume;							    //买量
	public float sellVolume;						    //卖量
	public float buyPrice;							    //买一
	public float sellPrice;							    //卖一
	/**
	 * Bid depth for levels 2 to 10; copyBidAsk5Ext always copies levels 2 to 5 and copies 6 to 10
	 * only in ten-level mode.
	 */
	public float buyPrice2;						        //买二
	public float buyPrice3;						        //买三
	public float buyPrice4;						        //买四
	public float buyPrice5;						        //买五
	public float buyPrice6;							    //买六
	public float buyPrice7;							    //买七
	public float buyPrice8;							    //买八
	public float buyPrice9;							    //买九
	public float buyPrice10;						    //买十
	public float buyVolume2;						    //买量二
	public float buyVolume3;					        //买量三
	public float buyVolume4;					        //买量四
	public float buyVolume5;					        //买量五
	public float buyVolume6;						    //买量六
	public float buyVolume7;						    //买量七
	public float buyVolume8;						    //买量八
	public float buyVolume9;						    //买量九
	public float buyVolume10;						    //买量十
	public int buyBrokers2;						        //买入席位二
	public int buyBrokers3;						        //买入席位三
	public int buyBrokers4;						        //买入席位四
	public int buyBrokers5;						        //买入席位五
	public int buyBrokers6;							    //买入席位六
	public int buyBrokers7;							    //买入席位七
	public int buyBrokers8;							    //买入席位八
	public int buyBrokers9;							    //买入席位九
	public int buyBrokers10;						    //买入席位十
	/**
	 * Ask depth follows the same level-by-level layout as the bid fields.
	 */
	public float sellPrice2;						    //卖二
	public float sellPrice3;						    //卖三
	public float sellPrice4;						    //卖四
	public float sellPrice5;						    //卖五
	public float sellPrice6;						    //卖六
	public float sellPrice7;						    //卖七
	public float sellPrice8;						    //卖八
	public float sellPrice9;						    //卖九
	public float sellPrice10;						    //卖十
	public float sellVolume2;						    //卖量二
	public float sellVolume3;					        //卖量三
	public float sellVolume4;					        //卖量四
	public float sellVolume5;					        //卖量五
	public float sellVolume6;						    //卖量六
	public float sellVolume7;						    //卖量七
	public float sellVolume8;						    //卖量八
	public float sellVolume9;						    //卖量九
	public float sellVolume10;					        //卖量十
	public int sellBrokers2;						    //卖出席位二
	public int sellBrokers3;						    //卖出席位三
	public int sellBrokers4;						    //卖出席位四
	public int sellBrokers5;						    //卖出席位五
	public int sellBrokers6;						    //卖出席位六
	public int sellBrokers7;						    //卖出席位七
	public int sellBrokers8;						    //卖出席位八
	public int sellBrokers9;						    //卖出席位九
	public int sellBrokers10;						    //卖出席位十
	
	
	
	
	/**
	 * 不包含内外盘数据的静态copy(买卖1~10)对象值
	 * 任一对象为空则不复制
	 * @param dest 目标值
	 * @param source 原始数据
	 * @param is10 true:10档 false:5档
	 * @return 是否已复制
	 */
	public static boolean copyBidAsk5Ext(StockPriceChildren dest,
			StockPriceChildren source, boolean is10) {
		// Stays false unless both snapshots are present, so a false return means dest was left
		// exactly as it was.
		boolean blResult = false;
		if (dest != null && source != null) {
			// 买价
			dest.buyPrice = source.buyPrice;
			// Levels 1 to 5 are copied in every mode. In five-level mode, dest's levels 6 to 10
			// keep their previous values and are not cleared.
			dest.buyPrice2 = source.buyPrice2;
			dest.buyPrice3 = source.buyPrice3;
			dest.buyPrice4 = source.buyPrice4;
			dest.buyPrice5 = source.buyPrice5;
			// Each of the six groups (bid price, bid volume, ask price, ask volume, bid brokers,
			// ask brokers) repeats this pattern: with is10 false, 5 fields per group are copied,
			// 30 in total; with is10 true, 10 per group are copied, 60 in total.
			if (is10) {
				dest.buyPrice6 = source.buyPrice6;
				dest.buyPrice7 = source.buyPrice7;
				dest.buyPrice8 = source.buyPrice8;
				dest.buyPrice9 = source.buyPrice9;
				dest.buyPrice10 = source.buyPrice10;
			}
			// 买量
			dest.buyVolume = source.buyVolume;
			dest.buyVolume2 = source.buyVolume2;
			dest.buyVolume3 = source.buyVolume3;
			dest.buyVolume4 = source.buyVolume4;
			dest.buyVolume5 = source.buyVolume5;
			if (is10) {
				dest.buyVolume6 = source.buyVolume6;
				dest.buyVolume7 = source.buyVolume7;
				dest.buyVolume8 = source.buyVolume8;
				dest.buyVolume9 = source.buyVolume9;
				dest.buyVolume10 = source.buyVolume10;
			}
			// 卖价
			dest.sellPrice = source.sellPrice;
			dest.sellPrice2 = source.sellPrice2;
			dest.sellPrice3 = source.sellPrice3;
			dest.sellPrice4 = source.sellPrice4;
			dest.sellPrice5 = source.sellPrice5;
			if (is10) {
				dest.sellPrice6 = source.sellPrice6;
				dest.sellPrice7 = source.sellPrice7;
				dest.sellPrice8 = source.sellPrice8;
				dest.sellPrice9 = source.sellPrice9;
				dest.sellPrice10 = source.sellPrice10;
			}
			// 卖量
			dest.sellVolume = source.sellVolume;
			dest.sellVolume2 = source.sellVolume2;
			dest.sellVolume3 = source.sellVolume3;
			dest.sellVolume4 = source.sellVolume4;
			dest.sellVolume5 = source.sellVolume5;
			if (is10) {
				dest.sellVolume6 = source.sellVolume6;
				dest.sellVolume7 = source.sellVolume7;
				dest.sellVolume8 = source.sellVolume8;
				dest.sellVolume9 = source.sellVolume9;
				dest.sellVolume10 = source.sellVolume10;
			}

			// 买券商
			dest.buyBrokers = source.buyBrokers;
			// Broker counts follow the same five- or ten-level split, starting from the unsuffixed
			// level-1 field.
			dest.buyBrokers2 = source.buyBrokers2;
			dest.buyBrokers3 = source.buyBrokers3;
			dest.buyBrokers4 = source.buyBrokers4;
			dest.buyBrokers5 = source.buyBrokers5;
			if (is10) {
				dest.buyBrokers6 = source.buyBrokers6;
				dest.buyBrokers7 = source.buyBrokers7;
				dest.buyBrokers8 = source.buyBrokers8;
				dest.buyBrokers9 = source.buyBrokers9;
				dest.buyBrokers10 = source.buyBrokers10;
			}
			// 卖券商
			dest.sellBrokers = source.sellBrokers;
			dest.sellBrokers2 = source.sellBrokers2;
			dest.sellBrokers3 = source.sellBrokers3;
			dest.sellBrokers4 = source.sellBrokers4;
			dest.sellBrokers5 = source.sellBrokers5;
			if (is10) {
				dest.sellBrokers6 = source.sellBrokers6;
				dest.sellBrokers7 = source.sellBrokers7;
				dest.sellBrokers8 = source.sellBrokers8;
				dest.sellBrokers9 = source.sellBrokers9;
				dest.sellBrokers10 = source.sellBrokers10;
			}
			// Reached only after every assignment above, so true means the whole requested depth
			// was copied.
			blResult = true;
		}
		return blResult;
	}
}
