package com.zenrono.reader.manager;

import com.zenrono.commonlibrary.objects.InteractiveObject;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants.Type;
import com.zenrono.commonlibrary.page.data.JsonPageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the interactive objects of one book page by kind.
 */
public class JsonPageDataManager {

	private JsonPageData jsonPageData;

	public JsonPageDataManager(JsonPageData jsonPageData) {
		this.jsonPageData = jsonPageData;
	}

	/**
	 * The page's objects of the given kind. JsonPageData carries no interactive objects, so the
	 * list is always empty.
	 */
	public List<InteractiveObject> getInteractiveObjects(Type type) {
		return new ArrayList<InteractiveObject>();
	}
}
