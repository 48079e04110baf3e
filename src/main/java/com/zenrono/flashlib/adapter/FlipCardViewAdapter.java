/*
 * Supplies one FlipCardViewFragment per pager page. Pages 0 to size-1 each carry their Question
 * under the "question" argument. One extra final page carries only its int position under
 * "position".
 */
package com.zenrono.flashlib.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.fragment.FlipCardViewFragment;

import java.util.List;

/**
 * Pages through the flip cards; the page after the last question gets only its position.
 */
public class FlipCardViewAdapter extends FragmentStatePagerAdapter {

	private int storeBookClicked;
	private List<Question> questions; 
	
	public FlipCardViewAdapter(FragmentManager fm, int storeBookId, Context ctx, List<Question> questions) {
		super(fm);
		this.storeBookClicked = storeBookId;
		this.questions = questions;
	}

	@Override
	public Fragment getItem(int pos) {

		FlipCardViewFragment card = new FlipCardViewFragment();
		Bundle bundle = new Bundle();
		if (pos < questions.size()) {
			bundle.putSerializable("question" , questions.get(pos));
		} else {
			bundle.putSerializable("position", pos);
		} 
		card.setArguments(bundle); 
		return card; 
	}

	@Override
	public int getCount() {
		// The +1 is the extra final page, so 3 questions give 4 pages and position 3 falls into
		// the "position" branch of getItem. A null list gives no pages at all.
		return questions != null ?  questions.size() + 1 : 0;
	}
}
