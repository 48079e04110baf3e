/*
 * Runs two LoginLibUtils calls off the main thread once executed: trackEvent with the application
 * context, then publishOpenGraph with the context given to the constructor.
 */
package com.zenrono.loginlibrary.publishopengraph;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibUtils;

@SuppressWarnings("unused")
public class PublishOpenGraphTask extends AsyncTask<Void, Integer, Void> {
	private Context context;

	public PublishOpenGraphTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The event is tracked before publishing, so it is recorded even if publishOpenGraph
		// throws.
		LoginLibUtils.trackEvent(context.getApplicationContext(), "Open graph", "Publish", "App opened", 1L);
		LoginLibUtils.publishOpenGraph(context);
		return null;
	}

}
