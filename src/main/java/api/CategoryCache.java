/*
 * Keeps, in one shared instance, the home pages read from a stored XML file, and finds category
 * entries by id across all their sections. loadFromStorage must run first; before it runs, or when
 * loading finds nothing, both lookups return null.
 */
package api;

import android.util.Xml;

import app.emoji.bean.CategoryItem;
import app.emoji.bean.HomePage;

import java.util.ArrayList;

import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.xml.ChorusSongXmlHandler;

public class CategoryCache {

	private static CategoryCache instance;
	private ArrayList<HomePage> categories = null;
	private String[] tags = null;

	private CategoryCache() {
	}

	public static CategoryCache getInstance() {
		if (instance == null) {
			instance = new CategoryCache();
		}
		return instance;
	}

	/**
	 * The break leaves only the inner loop, so the scan goes on through later pages. When several
	 * pages hold the same id, the entry from the last of them is returned; the result is null when
	 * nothing matches or the id is empty.
	 */
	public CategoryItem findCategoryItem(String itemId) {
		CategoryItem cc = null;
		if (itemId != null && itemId.length() > 0 && getInstance().getCategories() != null && getInstance().getCategories().size() > 0) {
			for (int i = 0; i < getInstance().getCategories().size(); i++) {
				ArrayList<CategoryItem> infos = getInstance().getCategories().get(i).sections;
				for (int j = 0; j < infos.size(); j++) {
					if (infos.get(j).id.equals(itemId)) {
						cc = infos.get(j);
						break;
					}
				}
			}
		}
		return cc;
	}

	/**
	 * 搜索目录名称
	 * 
	 * @param categoryId
	 * @return
	 */
	public String findItemName(String categoryId) {
		// Same scan as findCategoryItem, returning the matched entry's name, so the last page
		// holding the id wins.
		String name = null;
		if (categoryId != null && categoryId.length() > 0 && getInstance().getCategories() != null && getInstance().getCategories().size() > 0) {
			for (int i = 0; i < getInstance().getCategories().size(); i++) {
				ArrayList<CategoryItem> infos = getInstance().getCategories().get(i).sections;
				for (int j = 0; j < infos.size(); j++) {
					if (infos.get(j).id.equals(categoryId)) {
						name = infos.get(j).name;
						break;
					}
				}
			}
		}
		return name;
	}

	public void loadFromStorage() {
		// 从存储空间加载目录
		String accInfo = DataCacheUtil.INSTANCE.readText(CacheKeys.AccountInfo.getSongInfoPath());
		if (accInfo != null && accInfo.length() > 0) {
			ChorusSongXmlHandler handler = new ChorusSongXmlHandler();
			try {
				Xml.parse(accInfo, handler);
			} catch (Exception e) {
				// If parsing throws, the stored file is deleted, yet whatever the handler
				// collected before the failure is still taken below.
				DataCacheUtil.INSTANCE.deleteFile(CacheKeys.AccountInfo.getSongInfoPath());
			}
			categories = handler.getChorusSongs();
			tags = handler.getTypeImages();
			if (categories == null || categories.size() <= 0) {
				DataCacheUtil.INSTANCE.deleteFile(CacheKeys.AccountInfo.getSongInfoPath());
			}
			AppUtils.debugFlagR = false;
		}
	}

	public ArrayList<HomePage> getCategories() {
		return categories;
	}
}
