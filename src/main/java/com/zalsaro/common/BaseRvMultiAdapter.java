/*
 * Generic list adapter whose items are JsonObject records, each shown with a layout chosen from
 * its show_type string. The multi-type delegate turns show_type into an int through
 * UIShowType.parseType, the registered table maps that int to a layout, and binding of every row
 * is handed to the UIResolveItem singleton along with that same type.
 */
package com.zalsaro.common;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.UIResolveItem;
import com.zalsaro.util.UIShowType;

import java.util.List;

/**
 * Description :
 * 基类以及通用的Adapter
 */

public class BaseRvMultiAdapter extends BaseQuickAdapter {
	public BaseRvMultiAdapter(List data) {
		super(data);

		// Several type ints share one layout, such as the common and course layouts, so the int
		// rather than the layout tells UIResolveItem how to fill a row; type -1 gets
		// item_none_view.
		setMultiTypeDelegate(new MultiTypeDelegate<JsonObject>() {
			@Override
			protected int getItemType(JsonObject entity) {
				//实体类匹配规则
				return getShowType(entity);
			}

			/**
			 * 获取到展示的类型
			 *
			 * @param entity
			 * @return
			 */
			protected int getShowType(JsonObject entity) {
				// The type comes only from the show_type field; no other field of the record
				// affects the layout choice.
				String show_type = entity.getString("show_type");
				return UIShowType.parseType(show_type);
			}
		});


		//展示类型
		getMultiTypeDelegate()
			.registerItemType(-1, R.layout.item_none_view)
			.registerItemType(35, R.layout.show_type_search)
			.registerItemType(37, R.layout.show_type_ad_round)
			.registerItemType(2, R.layout.show_type_course)
			.registerItemType(3, R.layout.show_type_banner)
			.registerItemType(4, R.layout.show_type_topic_item)
			.registerItemType(5, R.layout.show_type_common)
			.registerItemType(6, R.layout.show_type_common)
			.registerItemType(7, R.layout.show_type_list_discover)
			.registerItemType(8, R.layout.show_type_common)
			.registerItemType(9, R.layout.show_type_common)
			.registerItemType(16, R.layout.show_type_common)
			.registerItemType(17, R.layout.show_type_texts)
			.registerItemType(18, R.layout.show_type_common)
			.registerItemType(19, R.layout.show_type_marquee)
			.registerItemType(20, R.layout.show_type_across)
			.registerItemType(22, R.layout.show_type_course)
			.registerItemType(23, R.layout.show_type_course)

			.registerItemType(24, R.layout.show_type_attach)

			.registerItemType(25, R.layout.show_type_material)
			.registerItemType(32, R.layout.show_type_news_item)
			.registerItemType(33, R.layout.show_type_manage)
			.registerItemType(34, R.layout.show_type_common)
			.registerItemType(36, R.layout.show_type_list_teacher)
			.registerItemType(37, R.layout.show_type_ad_round)
			.registerItemType(38, R.layout.show_type_ad_square)
			.registerItemType(39, R.layout.show_type_video)
			.registerItemType(40, R.layout.show_type_order_list)
			.registerItemType(41, R.layout.show_type_ad_corner)
			.registerItemType(48, R.layout.show_type_word)
			.registerItemType(49, R.layout.show_type_item_chart)
			.registerItemType(21, R.layout.show_type_course)
			.registerItemType(51, R.layout.item_topic_pic_content)
			.registerItemType(50, R.layout.show_type_account);
	}

	/**
	 * 将数据设置给Adapter
	 *
	 * @param helper helper
	 * @param entity entity
	 */
	protected void convertItem(BaseViewHolder helper, JsonObject entity) {
		// The type is read back from the holder's adapter position rather than from the entity, so
		// it matches the layout the row was created with.
		UIResolveItem.getInstance().bindItem(mContext, getItemViewType(helper.getAdapterPosition()), helper, entity);
	}

	@Override
	protected void convert(BaseViewHolder helper, Object item) {
		// Items are cast without a check, so the data list must hold only JsonObject.
		convertItem(helper, (JsonObject) item);
	}
}
