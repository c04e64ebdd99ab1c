package com.prilano.argus;

import android.view.View;

import java.util.ArrayList;

public interface AppLauncherViewListener {
	//Callback to reload views for app launcher view
	public void onViewReload();
	
	//Return the number of sections for the app launching view.
	public int getNumSection();
	
	//Return a banner view
	public View getBannerView();
	
	//Return the view list for a given section index
	public ArrayList<View> getViewList(int sectionIndex);
	
	//Return the title for a section
	public String getSectionTitle(int sectionIndex);
	
	//Callback when pressing View More button associated with a section
	public void onViewMoreClicked(int sectionIndex);
}
