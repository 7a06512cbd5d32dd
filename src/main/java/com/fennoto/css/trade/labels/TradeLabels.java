/*
 * Turns trade codes for markets, order sides, order statuses and offer types into display labels.
 * The labels come from Android string-array resources whose entries read code:label. Each lookup
 * lazily builds a map for the device locale, with Taiwan kept apart from every other locale, and
 * caches it in a static field for the life of the process. It then chooses which map to read by
 * GlobalUtil.language rather than by locale, so a map that was never loaded yields the caller's
 * default. Market codes and names are cached as arrays in the same lazy way.
 */
package com.fennoto.css.trade.labels;

import android.content.res.Resources;

import com.fennoto.common.market.service.GlobalUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TradeLabels {
	
	/**
	 * Each pair is filled at most once: the Tw map when the device locale is Locale.TAIWAN, and
	 * the En map otherwise. Neither map is ever cleared.
	 */
	private static Map marketLabelsEn;
	private static Map marketLabelsTw;
	private static Map sideLabelsEn;
	private static Map sideLabelsTw;
	private static Map statusLabelsEn;
	private static Map statusLabelsTw;
	private static Map offerTypeLabelsEn;
	private static Map offerTypeLabelsTw;
	/**
	 * Built from the css_trade_market_list entries. Names have one cache per locale branch, while
	 * codes have a single cache for all locales.
	 */
	private static String[] marketNames;
	private static String[] marketNamesTw;
	private static String[] marketCodes;

	/**
	 * Returns the label for marketCode, or defaultValue when the chosen map is null, lacks the
	 * code or holds an empty label. Example: on a first call under the Taiwan locale,
	 * marketLabelsTw is filled; if GlobalUtil.language is 0, the En map is read instead, and if it
	 * was never loaded the default comes back.
	 */
	public static String getMarketLabel(Resources res, String marketCode, String defaultValue) {
		Locale locale = res.getConfiguration().locale;
		Map marketLabels;
		String marketArrayId;
		// Both branches name the same resource, and Android resolves it against the current
		// configuration. The device locale therefore decides which translation lands in which
		// cache.
		if (Locale.TAIWAN.equals(locale)) {
			if (marketLabelsTw == null) {
				marketLabels = new HashMap();
				marketLabelsTw = marketLabels;
				marketArrayId = "trade_market_list";
			} else {
				marketLabels = marketLabelsTw;
				marketArrayId = null;
			}
		} else {
			if (marketLabelsEn == null) {
				marketLabels = new HashMap();
				marketLabelsEn = marketLabels;
				marketArrayId = "trade_market_list";
			} else {
				marketLabels = marketLabelsEn;
				marketArrayId = null;
			}
		}
		// A non-null array name means the map was just created and must be filled now. An existing
		// map is reused without reading resources again.
		if (marketArrayId != null) {
			String[] marketArray = res.getStringArray(GlobalUtil.getResourcesID(res, marketArrayId, "array"));
			for (int i = 0; i < marketArray.length; i++) {
				// Each entry needs a colon, or oneLine[1] throws. Text after a second colon is
				// dropped, and a later duplicate code overwrites the earlier label.
				String[] oneLine = marketArray[i].split(":");
				marketLabels.put(oneLine[0], oneLine[1]);
			}
		}

		// Language 2 selects the Taiwan map; 0, 1 and every other value select the English one,
		// whichever map was loaded above.
		switch (GlobalUtil.language) {
		case 0:
		case 1:
			marketLabels = marketLabelsEn;
			break;
		case 2:
			marketLabels = marketLabelsTw;
			break;
		default:
			marketLabels = marketLabelsEn;
			break;
		}
		
		// Null when the selected map has never been loaded for its locale.
		if (marketLabels != null) {
			String labelName = (String) marketLabels.get(marketCode);
			if (labelName != null && !"".equals(labelName)) {
				defaultValue = labelName;
			}
		}
		return defaultValue;
	}

	/**
	 * Same steps as getMarketLabel, applied to css_trade_orderside_list and the side caches.
	 */
	public static String getSideLabel(Resources res, String sideCode, String defaultValue) {
		Locale locale = res.getConfiguration().locale;
		Map sideLabels;
		String sideArrayId;
		if (Locale.TAIWAN.equals(locale)) {
			if (sideLabelsTw == null) {
				sideLabels = new HashMap();
				sideLabelsTw = sideLabels;
				sideArrayId = "css_trade_orderside_list";
			} else {
				sideLabels = sideLabelsTw;
				sideArrayId = null;
			}
		} else {
			if (sideLabelsEn == null) {
				sideLabels = new HashMap();
				sideLabelsEn = sideLabels;
				sideArrayId = "css_trade_orderside_list";
			} else {
				sideLabels = sideLabelsEn;
				sideArrayId = null;
			}
		}
		if (sideArrayId != null) {
			String[] sideArray = res.getStringArray(GlobalUtil.getResourcesID(res, sideArrayId, "array"));
			for (int i = 0; i < sideArray.length; i++) {
				String[] oneLine = sideArray[i].split(":");
				sideLabels.put(oneLine[0], oneLine[1]);
			}
		}
		
		switch (GlobalUtil.language) {
		case 0:
		case 1:
			sideLabels = sideLabelsEn;
			break;
		case 2:
			sideLabels = sideLabelsTw;
			break;
		default:
			sideLabels = sideLabelsEn;
			break;
		}
		
		if (sideLabels != null) {
			String labelName = (String) sideLabels.get(sideCode);
			if (labelName != null && !"".equals(labelName)) {
				defaultValue = labelName;
			}
		}
		return defaultValue;
	}

	/**
	 * Same steps as getMarketLabel, applied to css_trade_orderstatus_list and the status caches.
	 */
	public static String getStatusLabel(Resources res, String statusCode, String defaultValue) {
		Locale locale = res.getConfiguration().locale;
		Map statusLabels;
		String statusArrayId;
		if (Locale.TAIWAN.equals(locale)) {
			if (statusLabelsTw == null) {
				statusLabels = new HashMap();
				statusLabelsTw = statusLabels;
				statusArrayId = "css_trade_orderstatus_list";
			} else {
				statusLabels = statusLabelsTw;
				statusArrayId = null;
			}
		} else {
			if (statusLabelsEn == null) {
				statusLabels = new HashMap();
				statusLabelsEn = statusLabels;
				statusArrayId = "css_trade_orderstatus_list";
			} else {
				statusLabels = statusLabelsEn;
				statusArrayId = null;
			}
		}
		if (statusArrayId != null) {
			String[] statusArray = res.getStringArray(GlobalUtil.getResourcesID(res, statusArrayId, "array"));
			for (int i = 0; i < statusArray.length; i++) {
				String[] oneLine = statusArray[i].split(":");
				statusLabels.put(oneLine[0], oneLine[1]);
			}
		}
		
		switch (GlobalUtil.language) {
		case 0:
		case 1:
			statusLabels = statusLabelsEn;
			break;
		case 2:
			statusLabels = statusLabelsTw;
			break;
		default:
			statusLabels = statusLabelsEn;
			break;
		}
		
		if (statusLabels != null) {
			String labelName = (String) statusLabels.get(statusCode);
			if (labelName != null && !"".equals(labelName)) {
				defaultValue = labelName;
			}
		}
		return defaultValue;
	}

	/**
	 * Same steps as getMarketLabel, applied to trade_offertype_list and the offer-type caches.
	 */
	public static String getOfferTypeLabel(Resources res, String offerTypeCode, String defaultValue) {
		Locale locale = res.getConfiguration().locale;
		Map offerTypeLabels;
		String offerTypeArrayId;
		if (Locale.TAIWAN.equals(locale)) {
			if (offerTypeLabelsTw == null) {
				offerTypeLabels = new HashMap();
				offerTypeLabelsTw = offerTypeLabels;
				offerTypeArrayId = "trade_offertype_list";
			} else {
				offerTypeLabels = offerTypeLabelsTw;
				offerTypeArrayId = null;
			}
		} else {
			if (offerTypeLabelsEn == null) {
				offerTypeLabels = new HashMap();
				offerTypeLabelsEn = offerTypeLabels;
				offerTypeArrayId = "trade_offertype_list";
			} else {
				offerTypeLabels = offerTypeLabelsEn;
				offerTypeArrayId = null;
			}
		}
		if (offerTypeArrayId != null) {
			String[] offerTypeArray = res.getStringArray(GlobalUtil.getResourcesID(res, offerTypeArrayId, "array"));
			for (int i = 0; i < offerTypeArray.length; i++) {
				String[] oneLine = offerTypeArray[i].split(":");
				offerTypeLabels.put(oneLine[0], oneLine[1]);
			}
		}
		
		switch (GlobalUtil.language) {
		case 0:
		case 1:
			offerTypeLabels = offerTypeLabelsEn;
			break;
		case 2:
			offerTypeLabels = offerTypeLabelsTw;
			break;
		default:
			offerTypeLabels = offerTypeLabelsEn;
			break;
		}
		
		if (offerTypeLabels != null) {
			String labelName = (String) offerTypeLabels.get(offerTypeCode);
			if (labelName != null && !"".equals(labelName)) {
				defaultValue = labelName;
			}
		}
		return defaultValue;
	}

	/**
	 * Takes the text before the first colon of each css_trade_market_list entry, read on the first
	 * call under whatever locale is current then. The cached array itself is returned, so writing
	 * into it changes it for every later caller.
	 */
	public static String[] getMarketCodes(Resources res) {
		if (marketCodes == null) {
			String[] marketArray = res.getStringArray(GlobalUtil.getResourcesID(res, "css_trade_market_list", "array"));
			marketCodes = new String[marketArray.length];
			for (int i = 0; i < marketArray.length; i++) {
				marketCodes[i] = marketArray[i].split(":")[0];
			}
		}
		return marketCodes;
	}

	public static String[] getMarketNames(Resources res) {
		Locale locale = res.getConfiguration().locale;
		// The resource array is read on every call, even when a cached name array is returned
		// below.
		String[] marketArray = res.getStringArray(GlobalUtil.getResourcesID(res, "css_trade_market_list", "array"));
		String[] names;
		if (Locale.TAIWAN.equals(locale)) {
			if (marketNamesTw == null) {
				marketNamesTw = new String[marketArray.length];
				names = marketNamesTw;
			} else {
				return marketNamesTw;
			}
		} else {
			if (marketNames == null) {
				marketNames = new String[marketArray.length];
				names = marketNames;
			} else {
				return marketNames;
			}
		}
		// Fills the new cache with the text after the first colon of each entry; an entry without
		// a colon throws here.
		for (int i = 0; i < marketArray.length; i++) {
			names[i] = marketArray[i].split(":")[1];
		}
		return names;
	}

}
