/*
 * Maps toolbar taps on a detail template. The tab whose id equals getButtonTextId() reloads
 * through onDataLoaded, and menu_prev and menu_next page with showPrevious and showNext. The
 * button id is tested first, so it wins if it ever equals a paging id.
 */
package com.fennoto.css.trade;

import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.market.service.GlobalUtil;

final class DetailTabListener implements OnTabClickListener {

	final AbstractDetailTemplate template;

	DetailTabListener(AbstractDetailTemplate template) {
		this.template = template;
	}

	@Override
	public void onTabClick(int resourceId) {

		if (resourceId == this.template.getButtonTextId()) {
			this.template.onDataLoaded();
		} else if (resourceId == GlobalUtil.getResourcesID(
				this.template.res, "menu_prev", "string")) {
			this.template.showPrevious();
		} else if (resourceId == GlobalUtil.getResourcesID(
				this.template.res, "menu_next", "string")) {
			this.template.showNext();
		}
	}

}
