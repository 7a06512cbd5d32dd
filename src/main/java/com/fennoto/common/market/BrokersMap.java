/*
 * Keeps one shared, lazily created cache of broker short and full names keyed by Integer code,
 * split into simplified (language 0 or 1) and traditional (language 2) tables. Every method picks
 * its table from GlobalUtil.language at the moment of the call. For any other language, writes are
 * ignored and reads give null, false or an empty set. Each name table has a companion "requested"
 * set, so callers can tell which codes were already asked for even before a name arrives.
 */
package com.fennoto.common.market;

import com.fennoto.common.market.service.GlobalUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BrokersMap implements Serializable {
	/**
	 * Single shared instance, created on the first getInstance call and kept for the process.
	 */
	private static BrokersMap brokersMap;
	private static final long serialVersionUID = 1L;

	private Set simpleRequestedCodeSet_zh_CN;
	private Set simpleRequestedCodeSet_zh_TW;

	private Set fullRequestedCodeSet_zh_CN;
	private Set fullRequestedCodeSet_zh_TW;
	private Map simpleBrokerMap_zh_CN;
	private Map simpleBrokerMap_zh_Tw;
	private Map fullNameSimpleChineseMap;
	private Map fullNameTraditionalChineseMap;

	private BrokersMap() {
		this.simpleRequestedCodeSet_zh_CN = new HashSet();
		this.simpleRequestedCodeSet_zh_TW = new HashSet();
		this.fullRequestedCodeSet_zh_CN = new HashSet();
		this.fullRequestedCodeSet_zh_TW = new HashSet();
		this.simpleBrokerMap_zh_CN = new HashMap();
		this.simpleBrokerMap_zh_Tw = new HashMap();

		this.fullNameSimpleChineseMap = new HashMap();
		this.fullNameTraditionalChineseMap = new HashMap();
	}

	public static BrokersMap getInstance() {
		if (brokersMap == null) {
			brokersMap = new BrokersMap();
		}
		return brokersMap;
	}

	/**
	 * Returns true only when the code was newly added for the current language; it is false when
	 * the code is already present or the language is unsupported.
	 */
	public boolean addFullRequestedCode(Integer brokerCode) {
		boolean reuslt = false;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
			reuslt = fullRequestedCodeSet_zh_CN.add(brokerCode);
			break;
		case 2:
			reuslt = fullRequestedCodeSet_zh_TW.add(brokerCode);
			break;
		default:
			break;
		}
		return reuslt;
	}

	public boolean addSimpleRequestedCode(Integer brokerCode) {
		boolean reuslt = false;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
			reuslt = simpleRequestedCodeSet_zh_CN.add(brokerCode);
			break;
		case 2:
			reuslt = simpleRequestedCodeSet_zh_TW.add(brokerCode);
			break;
		default:
			break;
		}
		return reuslt;

	}

	/**
	 * For languages 0 to 2 this returns the map's live key view, so it reflects later puts, and
	 * removing a key from it removes the entry. Other languages get a new empty set.
	 */
	public Set fullNameMapKeySet() {
		Set retSet = null;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
			retSet = fullNameSimpleChineseMap.keySet();
			break;
		case 2:
			retSet = fullNameTraditionalChineseMap.keySet();
			break;
		default:
			retSet = new HashSet();
			break;
		}
		return retSet;
	}

	/**
	 * Reads only the current language's table: a name stored under language 2 is null when read
	 * under language 0.
	 */
	public String getFullName(Integer brokerCode) {
		String retString = null;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
			retString = (String) fullNameSimpleChineseMap.get(brokerCode);
			break;
		case 2:
			retString = (String) fullNameTraditionalChineseMap.get(brokerCode);
			break;
		default:
			break;
		}
		return retString;
	}

	public String getSimpleName(Integer brokerCode) {
		String retString = null;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
			retString = (String) simpleBrokerMap_zh_CN.get(brokerCode);
			break;
		case 2:
			retString = (String) simpleBrokerMap_zh_Tw.get(brokerCode);
			break;
		default:
			break;
		}
		return retString;
	}

	/**
	 * Can be true before any name exists, because addFullRequestedCode marks a code without
	 * storing a name.
	 */
	public boolean isFullRequested(Integer brokerCode) {
		boolean reuslt = false;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
			reuslt = fullRequestedCodeSet_zh_CN.contains(brokerCode);
			break;
		case 2:
			reuslt = fullRequestedCodeSet_zh_TW.contains(brokerCode);
			break;
		default:
			break;
		}
		return reuslt;
	}

	public boolean isSimpleRequested(Integer brokerCode) {
		boolean reuslt = false;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
			reuslt = simpleRequestedCodeSet_zh_CN.contains(brokerCode);
			break;
		case 2:
			reuslt = simpleRequestedCodeSet_zh_TW.contains(brokerCode);
			break;
		default:
			break;
		}
		return reuslt;
	}

	/**
	 * Also marks the code as full-requested in the same language, so isFullRequested is true
	 * afterwards. Returns the replaced name or null.
	 */
	public String putFullName(Integer brokerCode, String fullName) {
		String retString = null;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
			retString = (String) fullNameSimpleChineseMap.put(brokerCode,
					fullName);
			fullRequestedCodeSet_zh_CN.add(brokerCode);
			break;
		case 2:
			retString = (String) fullNameTraditionalChineseMap.put(brokerCode,
					fullName);
			fullRequestedCodeSet_zh_TW.add(brokerCode);
			break;
		default:
			break;
		}
		return retString;
	}

	/**
	 * Like putFullName, this records the code in the simple-requested set of the active language.
	 */
	public String putSimpleName(Integer brokerCode, String simpleName) {
		String retString = null;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
			retString = (String) simpleBrokerMap_zh_CN
					.put(brokerCode, simpleName);
			simpleRequestedCodeSet_zh_CN.add(brokerCode);
			break;
		case 2:
			retString = (String) simpleBrokerMap_zh_Tw.put(brokerCode,
					simpleName);
			simpleRequestedCodeSet_zh_TW.add(brokerCode);
			break;
		default:
			break;
		}
		return retString;
	}

	/**
	 * Same rules as fullNameMapKeySet: a live key view for languages 0 to 2, otherwise a new empty
	 * set.
	 */
	public Set simpleNameMapKeySet() {
		Set keySet;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
			keySet = simpleBrokerMap_zh_CN.keySet();
			break;
		case 2:
			keySet = simpleBrokerMap_zh_Tw.keySet();
			break;
		default:
			keySet = new HashSet();
			break;
		}
		return keySet;
	}
}
