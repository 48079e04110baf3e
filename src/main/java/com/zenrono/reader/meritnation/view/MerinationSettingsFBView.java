/*
 * Builds a horizontal profile row from the saved login data: the user's profile picture in a
 * bordered square, a bold two-line label, and an edit icon. A logo sits over the picture's
 * bottom-right corner when the login result reports a social connection. The constructor reads the
 * login data and stores the scales first. It then calls setUpProfileLayout, which creates
 * userDetailLayout, and setUpEditImage, which appends to that layout. That order is required.
 * Every size is scaled by scaleX only.
 */
package com.zenrono.reader.meritnation.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.meritnation.MerinationLoginResult;
import com.zenrono.loginlibrary.util.BitmapCacheManager;

/*
 * All the view for the Image and text in Profile Layout are added here
 * 
 */
public class MerinationSettingsFBView extends LinearLayout {

	private Context context;
	private View profilePictureView;
	private ImageView editImage;
	private LinearLayout userDetailLayout;
	private MerinationLoginResult merinationLoginResult;
	private String name, profileId;
	float scaleX, scaleY;

	// constructor
	public MerinationSettingsFBView(Context context, float xScale, float yScale) {
		super(context);
		// Loaded first because name, profileId and the label text below all read from this result.
		merinationLoginResult = LoginLibUtils.getUserMeritnationData(context);
		this.context = context;
		this.scaleX = xScale;
		this.scaleY = yScale;
		name = merinationLoginResult.getName();
		profileId = merinationLoginResult.getFbUserId();
		
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.CENTER);
		// Creates userDetailLayout, so it must run before setUpEditImage and addView, which both
		// use it.
		setUpProfileLayout();
		// Appends the edit icon after the picture and name, so it ends up last in the row.
		setUpEditImage();
		this.addView(userDetailLayout);
	}
	
	/**
	 * 
	 * This method is used to set layout of Custom View.
	 * 
	 */
	private void setUpProfileLayout() {
		userDetailLayout = new LinearLayout(context);
		LinearLayout.LayoutParams userDetailLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The top margin also uses scaleX, so both margins grow with screen width, not height.
		userDetailLayoutParams.setMargins((int)(10 * scaleX),(int)(10 * scaleX), 0, 0);
		userDetailLayout.setLayoutParams(userDetailLayoutParams);
		userDetailLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Resolved by name at runtime. getIdentifier returns 0 when no drawable with that name
		// exists.
		int id = getResources().getIdentifier("drawable/meritnation_profile_pic_border", null, this.context.getPackageName());
		RelativeLayout relativeLayout = new RelativeLayout(context);
		
		// Every user's picture is the stored profile image; a social-login user's also gets the
		// logo below.
		createUserPorfilePic();
		// The same params object sizes both the picture and its RelativeLayout, so both are
		// squares of 250 * scaleX pixels (e.g. scaleX 1.35 gives 337).
		RelativeLayout.LayoutParams profilePicParams = new   RelativeLayout.LayoutParams((int)(250 * scaleX),(int)(250 * scaleX));
		profilePictureView.setBackgroundResource(id);
		profilePictureView.setLayoutParams(profilePicParams);
		relativeLayout.setLayoutParams(profilePicParams);

		TextView nameTxt = new TextView(context);
		LinearLayout.LayoutParams nameTxtParams = new LinearLayout.LayoutParams(
				(int)(300 * scaleX), LayoutParams.MATCH_PARENT);
		nameTxtParams.setMargins((int)(30 * scaleX), 0, 0, 0);
		nameTxt.setGravity(Gravity.CENTER_VERTICAL);
		// The text size is in inches: the library's inch scale divided by 2.5.
		nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, LoginLibUtils.getInchScaleX(context)/2.5f);
		
		nameTxt.setTypeface(null, Typeface.BOLD);
		nameTxt.setTextColor(Color.BLACK);
		nameTxt.setLayoutParams(nameTxtParams);
		// The first line is the name, the second "board - class". String concatenation prints a
		// null value as the text "null".
		nameTxt.setText(name +"\n"+merinationLoginResult.getUserBoard()+" - "+merinationLoginResult.getUserClass());
		// The picture is added before the logo, so the logo is drawn on top of it.
		relativeLayout.addView(profilePictureView);
		if (merinationLoginResult.isFBConnected()) {
		int fblogoId = getResources().getIdentifier("drawable/meritnation_fb_logo", null, this.context.getPackageName());
		ImageView fbLogoImageView = new ImageView(context);
		fbLogoImageView.setScaleType(ScaleType.FIT_END);
		// The logo is a square of 70 * scaleX, pinned to the frame's bottom-right corner. Padding
		// of 28 * scaleX pulls the image inward from that corner.
		RelativeLayout.LayoutParams fbLogoParams = new RelativeLayout.LayoutParams((int)(70 * scaleX), (int)(70 * scaleX));
		fbLogoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		fbLogoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		fbLogoImageView.setPadding(0, 0, (int)(28 * scaleX), (int)(28 * scaleX));
		fbLogoImageView.setImageResource(fblogoId);
		fbLogoImageView.setLayoutParams(fbLogoParams);
		relativeLayout.addView(fbLogoImageView);
		}
		userDetailLayout.addView(relativeLayout);
		userDetailLayout.addView(nameTxt);
	}

	/**
	 * 
	 * This method creates user profile picture.
	 */
	private void createUserPorfilePic() {
			profilePictureView = new ImageView(context);
			 ((ImageView)profilePictureView).setScaleType(ScaleType.FIT_XY);
			// Passes the stored image reference and the target view to the shared bitmap cache
			// manager, which fills the picture. The view is already set to stretch (FIT_XY).
			BitmapCacheManager.getInstance().loadBitmap(merinationLoginResult.getProfileImage(), 
					(ImageView)profilePictureView, 250, 250, null,true);		
	}

	// To set edit image
	public void setUpEditImage() {
		editImage = new ImageView(context);
		LinearLayout.LayoutParams editImageParams = new LinearLayout.LayoutParams(
				(int)(70 * scaleX), (int)(60 * scaleX));
		int id = getResources().getIdentifier("drawable/meritnation_edit_icon", null, this.context.getPackageName());
		editImage.setImageResource(id);
		editImage.setLayoutParams(editImageParams);
		editImage.setScaleType(ScaleType.FIT_END);
		editImage.setPadding(0, 0, (int)(20 * scaleX), (int)(10 * scaleX));

		userDetailLayout.addView(editImage);
	}
}
