/*
 * Logs the user out through the login library, using the context of the drawer menu passed in.
 */
package com.zenrono.bookstore.util;

import android.view.View;

import com.zenrono.loginlibrary.common.LoginLibUtils;

class LogoutClickListener implements View.OnClickListener 
{
	final RecommendedCourseDrawerMenu drawerMenu;
	LogoutClickListener(RecommendedCourseDrawerMenu drawerMenu)
	{
		this.drawerMenu = drawerMenu;
	}
	@Override
	public void onClick(View v) 
	{
		LoginLibUtils.logout(drawerMenu.context);
	}
	
}
