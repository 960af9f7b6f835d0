/*
 * Holds an image resource id with a title and optional info text. info is null when the
 * two-argument constructor is used, and only info can change afterwards.
 */
package mmi.android.timetable.object;

public class ImageWithText
{
	private int image;
	private String title;
	private String info;

	public ImageWithText(int image, String title)
	{
		this(image, title, null);
	}

	public ImageWithText(int image, String title, String info)
	{
		this.image = image;
		this.title = title;
		this.info = info;
	}

	public int getImage()
	{
		return image;
	}

	public String getTitle()
	{
		return title;
	}

	public String getInfo()
	{
		return info;
	}

	public void setInfo(String info)
	{
		this.info = info;
	}
}
