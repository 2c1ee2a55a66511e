/*
 * Supplies the orchid choices: the selection labels, the flower images for each label's position,
 * and one grass image, each call building a fresh Image array with ARGB_4444 bitmaps.
 */
package com.fenrovo.orchids;

import android.graphics.Bitmap;

import com.fenrovo.flowers.Helper;
import com.fenrovo.opengl.Image;

public class OrchidHelper extends Helper
{
	@Override
	public String[] getFlowerStrings()
	{
		return new String[] {
				"All Flowers",
				"Pink & White",
				"Red & Yellow",
				"Pink"
		};
	}
	
	@Override
	public Image[] getFlowerImages(int index)
	{
		// The index matches the label's position in getFlowerStrings: 0 gives all four orchids, 1
		// gives orchids 2 and 4, 2 gives orchids 1 and 3, and 3 gives orchid 2 alone.
		if(index == 0)
		{
			return new Image[]{
					new Image(R.drawable.orchid1, 1, 1, Bitmap.Config.ARGB_4444),
					new Image(R.drawable.orchid2, 1, 1, Bitmap.Config.ARGB_4444),
					new Image(R.drawable.orchid3, 1, 1, Bitmap.Config.ARGB_4444),
					new Image(R.drawable.orchid4, 1, 1, Bitmap.Config.ARGB_4444),
			};
		}
		else if(index == 1)
		{
			return new Image[]{
				new Image(R.drawable.orchid2, 1, 1, Bitmap.Config.ARGB_4444),
				new Image(R.drawable.orchid4, 1, 1, Bitmap.Config.ARGB_4444),
			};
		}
		else if(index == 2)
		{
			return new Image[]{
					new Image(R.drawable.orchid1, 1, 1, Bitmap.Config.ARGB_4444),
					new Image(R.drawable.orchid3, 1, 1, Bitmap.Config.ARGB_4444),
				};
		}
		else if(index == 3)
		{
			return new Image[]{
					new Image(R.drawable.orchid2, 1, 1, Bitmap.Config.ARGB_4444)
				};
		}
		// Any index outside 0 to 3, negatives included, yields null rather than an empty array.
		return null;
	}
	
	@Override
	public Image[] getGrassImages()
	{
		return new Image[]{
				new Image(R.drawable.grassplane, 1.5f, 0.1875f, Bitmap.Config.ARGB_4444)
		};
	}
}
