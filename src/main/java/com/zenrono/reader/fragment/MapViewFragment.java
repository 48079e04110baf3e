package com.zenrono.reader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.category.view.MapView;

import java.util.ArrayList;

/**
 * One page of the category map pager: the book map (MapView) of one category. Arguments
 * "projectsArray", "subjectName" and "ownedBooks".
 */
public class MapViewFragment extends Fragment {

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		ArrayList<StoreBook> projects = (ArrayList<StoreBook>) bundle.getSerializable("projectsArray");
		String subjectName = (String) bundle.getSerializable("subjectName");
		ArrayList<StoreBook> ownedBooks = (ArrayList<StoreBook>) bundle.getSerializable("ownedBooks");
		return new MapView(getActivity(), projects, subjectName, ownedBooks);
	}
}
