package com.miribex.screenlocker.model.collage;

import android.net.Uri;

/**
 * Holds a photo's URI, index and selection flag. A new instance is unselected with index 0.
 */
public class PhotoInfo {
	  private int index;
	  boolean selected;
	  private Uri uri;
	  
	  public PhotoInfo()
	  {
	    this.selected = false;
	    this.index = 0;
	  }
	  
	  public void setIndex(int index)
	  {
	    this.index = index;
	  }
	  
	  public void setUri(Uri uri)
	  {
	    this.uri = uri;
	  }
	  
	  public void setSelected(boolean selected)
	  {
	    this.selected = selected;
	  }
}
